package ai.quaroren.tajweedformer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loading the JNI bridge and binding the core, on the stand-in core the build makes. */
@RunWith(RobolectricTestRunner.class)
public class NativeLoaderTest {

    @Test
    public void loadsAndBindsOrSaysWhyNot() {
        String library = System.getProperty("tajweedformer.library");
        assertNotNull("the build passes the stand-in's path", library);
        try {
            // A library that is not there: the load fails and the reason is kept.
            System.setProperty("tajweedformer.library", library + ".missing");
            assertEquals(false, NativeLoader.NATIVE_LOAD.invoke());
            assertTrue(NativeState.loadError, NativeState.loadError.contains(".missing"));
        } finally {
            System.setProperty("tajweedformer.library", library);
        }
        assertEquals(true, NativeState.nativeLoaded.getValue());
        assertEquals("1.0.0-standin", CoreNative.version());
    }
}
