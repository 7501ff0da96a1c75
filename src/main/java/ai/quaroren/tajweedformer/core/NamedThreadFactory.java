/*
 * Creates daemon threads, so none of them keep the JVM alive. The name, and sometimes a lowered
 * priority, depend on kind. Any kind outside 0 to 6 falls to the default name.
 */
package ai.quaroren.tajweedformer.core;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public final int kind;

    @Override
    public final Thread newThread(Runnable target){
        switch (kind){
case 0:
    Thread threadf = new Thread(target, "tajweedformer-lease");
    threadf.setDaemon(true);
    return threadf;
// Kinds 1, 3 and 4 run at Thread.MIN_PRIORITY (1) for background work.
case 1:
    Thread indexing = new Thread(target, "examplecorp-uploads");
    indexing.setDaemon(true);
    indexing.setPriority(Thread.MIN_PRIORITY);
    return indexing;
case 2:
    Thread thread = new Thread(target, "tajweedformer-connect");
    thread.setDaemon(true);
    return thread;
case 3:
    Thread segmentation = new Thread(target, "tajweedformer-errors");
    segmentation.setDaemon(true);
    segmentation.setPriority(Thread.MIN_PRIORITY);
    return segmentation;
case 4:
    Thread e = new Thread(target, "tajweedformer-recited");
    e.setDaemon(true);
    e.setPriority(Thread.MIN_PRIORITY);
    return e;
case 5:
    Thread f = new Thread(target, "tj-share");
    f.setDaemon(true);
    // NORM_PRIORITY - 1 is 4, just below normal threads.
    f.setPriority(Thread.NORM_PRIORITY - 1);
    return f;
case 6:
    Thread q = new Thread(target, "tj-share-join");
    q.setDaemon(true);
    return q;
default:
    Thread q1 = new Thread(target, "tj-share-ask");
    q1.setDaemon(true);
    return q1;
        }
    }

    public NamedThreadFactory(int kind){
        this.kind = kind;
    }
}
