// Stand-in for background_downloader's one-shot result slot (a CompletableDeferred in the plugin), under the name its
// callers use: complete = set the value and wake the waiter.
package async;

import java.util.concurrent.CountDownLatch;

public class ResultSlot {
    private final CountDownLatch done = new CountDownLatch(1);
    public volatile Object value;

    public void complete(Object value) {
        this.value = value;
        done.countDown();
    }

    public Object await() throws InterruptedException {
        done.await();
        return value;
    }
}
