// Stand-in for Play services' blocking listener used by Tasks.await (success, failure and cancel listener
// counting down one latch), under the name its callers use: s = the latch.
package b7;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;

public class i_2 implements OnSuccessListener, OnFailureListener, f8.c_2 {
    public final CountDownLatch s = new CountDownLatch(1);

    @Override
    public void onSuccess(Object result) {
        s.countDown();
    }

    @Override
    public void onFailure(Exception e) {
        s.countDown();
    }

    @Override
    public void c() {
        s.countDown();
    }
}
