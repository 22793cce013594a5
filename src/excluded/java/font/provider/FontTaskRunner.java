/*
 * Runs font work off the calling thread. It builds the single-thread, priority-setting pool used
 * by FontLoader, and it either runs a task there and posts the result through a Handler, or
 * submits a task and blocks on it with a timeout. CallbackRunnable carries a task and its callback
 * to the worker and hands the value back. PriorityThreadFactory makes threads that apply the
 * requested priority once they start running.
 */
package font.provider;

import android.os.Handler;

import util.pool.ResultCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class FontTaskRunner {

    static ThreadPoolExecutor createThreadPool(String threadFactoryName,
                                               int threadPriority,
                                               int timeout) {
        PriorityThreadFactory threadFactory =
                new PriorityThreadFactory(threadFactoryName,
                        threadPriority);

        // With a core size of 0, a maximum of 1 and an unbounded queue, the pool never holds more
        // than one thread. Tasks therefore run one at a time in submission order, and the thread
        // ends after timeout ms idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                0 /* corePoolSize */, 1 /* maximumPoolSize */,
                timeout /* keepAliveTime */, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(),
                threadFactory);
        // allowCoreThreadTimeOut throws IllegalArgumentException unless keepAliveTime is positive,
        // so timeout must be greater than 0.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    static <T> void runOnExecutor(Executor executor,
                                  Callable<T> callable,
                                  ResultCallback<T> callbackWrapper) {
        // The handler is fetched on the calling thread before the task is queued. The callback
        // then runs on that handler's thread rather than on the pool thread.
        Handler callerThreadHandler = MainThreadHandler.get();
        executor.execute(new CallbackRunnable<T>(callerThreadHandler, callable,
                callbackWrapper));
    }

    /**
     * Turns TimeoutException into InterruptedException so callers catch one checked type. A
     * failure inside the task surfaces as an unchecked RuntimeException wrapping the
     * ExecutionException.
     */
    static <T> T submitAndWait(ExecutorService executor, Callable<T> callable,
                               int timeout)
            throws InterruptedException {
        try {
            Future<T> future = executor.submit(callable);
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }

    private static class CallbackRunnable<T> implements Runnable {
        private Callable<T> callable;
        private ResultCallback<T> callback;
        private Handler handler;

        /**
         * @param handler to post the result of the computation back to.
         */
        CallbackRunnable(Handler handler,
                         Callable<T> callable,
                         ResultCallback<T> reply) {
            this.callable = callable;
            this.callback = reply;
            this.handler = handler;
        }

        @Override
        public void run() {
            T result = null;
            try {
                // Only Exception is caught. An Error thrown by the task leaves run before the
                // post, so no callback is delivered for it.
                result = callable.call();
            } catch (Exception e) {
                // a failed call delivers null to the callback
            }
            final ResultCallback<T> callback = this.callback;
            // Final copies let the posted Runnable capture the result and the callback.
            final T value = result;
            handler.post(new Runnable() {
                public void run() {
                    callback.onResult(value);
                }
            });

        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        private String threadName;
        private int priority;

        PriorityThreadFactory(String tName, int priority) {
            this.threadName = tName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new PriorityThread(runnable,
                    threadName,
                    priority);
        }

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable runnable, String threadName, int priority) {
                super(runnable, threadName);
                this.priority = priority;
            }

            @Override
            public void run() {
                // setThreadPriority changes the thread that calls it. It has to run here, on the
                // new thread, not in the constructor, which runs on the thread that asked the
                // factory for a thread.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }
}
