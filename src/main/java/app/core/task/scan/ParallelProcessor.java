/*
 * Runs an abstract per-item step over a list on a new pool of five threads, one contiguous slice
 * per thread, and blocks the caller until every slice ends. Each processAll call first cancels and
 * drains any earlier run, then calls the subclass clear hook so accumulated results can be reset.
 * Workers stop early when this processor or an attached TaskRunner reports cancellation, or the
 * thread is interrupted.
 */
package app.core.task.scan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.loader.delay.TaskRunner;

public abstract class ParallelProcessor<T> {
    public List<T> items;
    public ExecutorService executor;
    public CountDownLatch latch;
    /**
     * Workers read this before each item; processAll sets it to stop an earlier run, then resets
     * it before starting new workers.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public TaskRunner taskRunner;

    public ParallelProcessor(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public void setItems(T[] items) {
        this.items = Arrays.asList(items);
    }

    public abstract void clear();

    public void setTaskRunner(TaskRunner runner) {
        taskRunner = runner;
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void cancel() {
        cancelled.set(true);
    }

    public class RangeWorker implements Runnable {
        public final int start;
        public final int end;
        public final CountDownLatch latch;

        public RangeWorker(int start, int end, CountDownLatch latch) {
            this.start = start;
            this.end = end;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                // All conditions are rechecked before each item, so cancellation takes effect
                // between items, not inside processItem; Thread.interrupted also clears the
                // interrupt flag.
                for (int j = start; j < end
                        && (getTaskRunner(ParallelProcessor.this) == null
                        || !getTaskRunner(ParallelProcessor.this).isCancelled()) && !isCancelled()
                        && !Thread.interrupted(); ++j) {
                    T item = getItems(ParallelProcessor.this).get(j);
                    processItem(item);
                }
            } finally {
                // Counting down in finally lets the await in processAll return even if processItem
                // throws.
                latch.countDown();
            }
        }
    }

    public abstract void processItem(T item);

    public static TaskRunner getTaskRunner(ParallelProcessor<?> processor) {
        return processor.taskRunner;
    }

    public static <E> List<E> getItems(ParallelProcessor<E> processor) {
        return processor.items;
    }

    public final void processAll() {
        int range;
        int nThreads = 5;
        int remainder;
        int i;
        int start;
        int end;
        cancel();

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }

        if (latch != null) {
            long count = latch.getCount();
            if (count > 0) {
                try {
                    // Waits for workers of an earlier run, which stop at their next check because
                    // cancel was called above.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        clear();

        executor = Executors.newFixedThreadPool(nThreads);
        cancelled.set(false);
        latch = new CountDownLatch(nThreads);

        // For example, 12 items give range 2 and slices [0,2) [2,4) [4,6) [6,8) [8,12); with 3
        // items range is 0, so the last worker takes all three, and an empty list makes every
        // worker count down at once.
        range = items.size() / nThreads;
        int[] ranges = new int[nThreads];
        for (i = 0; i < nThreads; ++i) {
            ranges[i] = range;
        }
        ranges[nThreads - 1] += items.size() % nThreads; // 调整最后一个线程的任务范围以覆盖剩余的元素

        start = 0;
        for (i = 0; i < nThreads; ++i) {
            end = start + ranges[i]; // 计算当前线程的任务范围
            executor.execute(new RangeWorker(start, end, latch));
            start = end;
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }
}
