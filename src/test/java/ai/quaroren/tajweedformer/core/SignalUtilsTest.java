package ai.quaroren.tajweedformer.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The greedy decode and the resampling the NPU/CPU timing runs on. */
@RunWith(RobolectricTestRunner.class)
public class SignalUtilsTest {

    @Test
    public void collapsesRepeatsAndBlanksAndResamples() {
        // Frames (3 classes): 2, 2, 0, 2, 1, ties go to the lower class; 1 trailing value is ignored.
        float[] logits = {0, 0, 5, 0, 1, 5, 9, 0, 0, 0, 0, 3, 0, 7, 7, 4};
        assertArrayEquals(new int[]{2, 2, 1}, SignalUtils.collapseArgmax(logits, 3));

        float[] x = new float[48000];
        for (int i = 0; i < x.length; i++) x[i] = i;
        float[] y = SignalUtils.resample(x, 48000, 16000);
        assertEquals(16000, y.length);
        assertEquals(3f, y[1], 0f);
        assertSame(x, SignalUtils.resample(x, 16000, 16000));
    }
}
