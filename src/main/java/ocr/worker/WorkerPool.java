package ocr.worker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Holds a work queue together with a thread pool executor.
 */
public final class WorkerPool {
    /** Work queue. */
    public BlockingQueue<Runnable> queue;

    /** Underlying thread pool executor instance. */
    public ThreadPoolExecutor executor;
}
