/*
 * Runs doInBackground on pool threads and delivers pre-execute, progress and result callbacks on
 * the main thread through one shared Handler. Each task wraps its work in a TaskWorker inside a
 * TaskFuture. executeOnExecutor hands the future to an executor, by default SERIAL_EXECUTOR, which
 * passes queued futures one at a time to THREAD_POOL_EXECUTOR. The worker posts its result when it
 * ends, and the future's done() posts null only when the worker never started. finish then runs
 * onCancelled or onPostExecute on the main thread and marks the task FINISHED.
 */
package com.netease.loginapi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
    private static final String LOG_TAG = "AsyncTask";
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    private static final ThreadFactory sThreadFactory = new TaskThreadFactory();
    /**
     * Holds up to 10 waiting runnables; once it is full the pool adds threads up to
     * MAXIMUM_POOL_SIZE, and after that it rejects new work.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
    /**
     * The three core threads stay alive; threads above CORE_POOL_SIZE end after KEEP_ALIVE second
     * idle.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, (long)KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    public static final BoundedFifoExecutor FIFO_EXECUTOR = new BoundedFifoExecutor();

    /**
     * Runs runnables one at a time in submission order on THREAD_POOL_EXECUTOR; the static block
     * also makes it the starting default executor.
     */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * TaskMessageCallback matches these codes by their literal values 1, 2 and 4, so a change here
     * must be made there too.
     */
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    private static final int MESSAGE_PRE_EXECUTE = 4;

    /**
     * Bound to the main looper, so every callback it delivers runs on the main thread, whichever
     * thread posted it.
     */
    private static final Handler sHandler;
    /**
     * Volatile, so a later execute on another thread sees a value stored by setDefaultExecutor.
     */
    private static volatile Executor sDefaultExecutor;
    private final BackgroundTask.TaskWorker<Params, Result> mWorker;
    private final BackgroundTask.TaskFuture<Result> mFuture;
    private volatile BackgroundTask.TaskStatus mStatus;
    /**
     * Set when the worker starts; done() checks it so a task that already posted its own result
     * does not post a second one.
     */
    final AtomicBoolean mTaskInvoked;

    /**
     * Drops tasks waiting in the serial queue and in the pool queue, except the serial executor's
     * active runnable. They never run, and no result or cancel callback is delivered for them.
     */
    public static void clearQueue() {
        // Holding the serial executor's lock stops scheduleNext from moving a queued task into the
        // pool while both queues are cleared.
        BackgroundTask.SerialExecutor serial = (BackgroundTask.SerialExecutor)SERIAL_EXECUTOR;
        synchronized (serial) {
            serial.queue.clear();
            // LinkedBlockingQueue iterators are weakly consistent, so removing entries during the
            // loop does not throw.
            for (Runnable r : sPoolWorkQueue) {
                // The active runnable is kept because its finally block calls scheduleNext; if it
                // never ran, active would stay set and the serial executor would never start
                // another task.
                if (r != serial.active) {
                    sPoolWorkQueue.remove(r);
                }
            }
        }
    }

    /**
     * Runs a plain runnable on the default executor, with no task callbacks.
     */
    public static void execute(Runnable r) {
        sDefaultExecutor.execute(r);
    }

    /**
     * Its only effect is to make sure the static block has run, which creates sHandler.
     */
    public static void init() {
        sHandler.getLooper();
    }

    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    public BackgroundTask() {
        this.mStatus = BackgroundTask.TaskStatus.PENDING;
        this.mTaskInvoked = new AtomicBoolean();
        // The worker is built before the future because the future runs it; setTask gives the
        // future a link back to this task for BoundedFifoExecutor.
        this.mWorker = new TaskWorker<Params, Result>() {
           @Override
            public Result call() throws Exception {
                // Set before any work so done() knows the worker will post the result itself.
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(params);
                } catch (Throwable throwable) {
                    // Cancelling makes isCancelled true, so finish calls onCancelled; the
                    // exception is rethrown and the finally block posts the still-null result.
                    mFuture.cancel(true);
                    throw throwable;
                } finally {
                    postResult(result);
                }
                return result;
            }
        };
        this.mFuture = new TaskFuture<Result>(this.mWorker) {
            @Override
            protected void done() {
                try {
                    // done() runs after the worker returns, fails or is cancelled; get() does not
                    // block here because the future is already complete.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Trace.pStack(BackgroundTask.class, e);
                } catch (ExecutionException e) {
                    Trace.pStack(BackgroundTask.class, e);
                } catch (CancellationException e) {
                    // If the task was cancelled before the worker started, null is posted so
                    // onCancelled still fires; if the worker had started, it posts its own result.
                    postResultIfNotInvoked(null);
                }
            }
        };
        this.mFuture.setTask(this);
    }

    final void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }

    final Result postResult(Result result) {
        // The result is the only data element; the handler passes data[0] to finish.
        Message msg = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new BackgroundTask.TaskMessage(this, result));
        msg.sendToTarget();
        return result;
    }

    public final BackgroundTask.TaskStatus getStatus() {
        return this.mStatus;
    }

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }

    protected void onCancelled(Result result) {
        this.onCancelled();
    }

    public final boolean isCancelled() {
        return this.mFuture.isCancelled();
    }

    /**
     * Only marks the future; the callback still arrives through finish on the main thread.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return this.mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return this.mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.mFuture.get(timeout, unit);
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return this.executeOnExecutor(sDefaultExecutor, params);
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // Each task runs at most once: only PENDING passes, and RUNNING or FINISHED throws.
        if(this.mStatus != BackgroundTask.TaskStatus.PENDING) {
            switch(this.mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        this.mStatus = BackgroundTask.TaskStatus.RUNNING;
        // On the main thread onPreExecute runs at once; elsewhere it is posted as
        // MESSAGE_PRE_EXECUTE, and the 0 payload is never read.
        if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            this.onPreExecute();
        } else {
            Message msg = sHandler.obtainMessage(MESSAGE_PRE_EXECUTE,
                    new BackgroundTask.TaskMessage(this, 0));
            msg.sendToTarget();
        }

        // Params are stored before the future is submitted, so the worker sees them when call()
        // runs.
        this.mWorker.params = params;
        exec.execute(this.mFuture);
        return this;
    }

    protected final void publishProgress(Progress... values) {
        // Progress is dropped once the task is cancelled.
        if(!this.isCancelled()) {
            Message msg = sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new BackgroundTask.TaskMessage(this, values));
            msg.sendToTarget();
        }

    }

    /**
     * Called by the handler on the main thread; status becomes FINISHED only after the callback
     * returns.
     */
    final void finish(Result result) {
        if(this.isCancelled()) {
            this.onCancelled(result);
        } else {
            this.onPostExecute(result);
        }

        this.mStatus = BackgroundTask.TaskStatus.FINISHED;
    }

    static {
        // Passing the main looper explicitly lets the class be loaded on any thread.
        sHandler = new Handler(Looper.getMainLooper(), new TaskMessageCallback());
        sDefaultExecutor = SERIAL_EXECUTOR;
    }

    /**
     * Keeps a bounded queue of wrapped runnables and runs MAX_ACTIVE of them at a time on
     * THREAD_POOL_EXECUTOR.
     */
    public static class BoundedFifoExecutor implements Executor {
        private static final int MAX_QUEUE_SIZE = 48;
        private static final int MAX_ACTIVE = 1;
        final ArrayDeque<Runnable> queue = new ArrayDeque();
        Runnable active;

        public BoundedFifoExecutor() {
        }

        protected synchronized void scheduleNext() {
            for(int i = 0; i < MAX_ACTIVE; ++i) {
                // pollLast takes the most recently queued runnable. An empty queue leaves active
                // null, so the next execute schedules at once.
                this.active = this.queue.pollLast();
                if(this.active == null) {
                    break;
                }
                THREAD_POOL_EXECUTOR.execute(this.active);
            }

        }

        @Override
        public synchronized void execute(Runnable r) {
            // Size above 48 means 49 are waiting. The oldest entry is dropped if it wraps a
            // TaskFuture, and its task's onCancelled runs on the submitting thread. Otherwise the
            // entry goes back to the head, so the queue can grow past the limit.
            if(this.queue.size() > MAX_QUEUE_SIZE) {
                BoundedFifoExecutor.WrappedRunnable head = (BoundedFifoExecutor.WrappedRunnable)this.queue.remove();
                Runnable task = head.getWrapped();
                if(task instanceof BackgroundTask.TaskFuture) {
                    ((BackgroundTask.TaskFuture)task).getTask().onCancelled();
                } else {
                    this.queue.addFirst(head);
                }
            }

            this.queue.offer(new FifoRunnable(this, r));
            if(this.active == null) {
                this.scheduleNext();
            }

        }

        /**
         * Drops waiting runnables only; the active one keeps running.
         */
        public void clearPending() {
            this.queue.clear();
        }

        /**
         * An inner class, so each wrapper belongs to one executor instance; FifoRunnable supplies
         * run().
         */
        abstract class WrappedRunnable implements Runnable {
            public Runnable wrapped;

            public WrappedRunnable(Runnable run) {
                this.wrapped = run;
            }

            public Runnable getWrapped() {
                return this.wrapped;
            }
        }
    }

    public static enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED;

        private TaskStatus() {
        }
    }

    /**
     * Handles only the result and progress codes; sHandler uses TaskMessageCallback instead.
     */
    static class ResultHandler extends Handler {
        private ResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundTask.TaskMessage taskMsg = (BackgroundTask.TaskMessage)msg.obj;
            switch(msg.what) {
                case MESSAGE_POST_RESULT:
                    taskMsg.task.finish(taskMsg.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    taskMsg.task.onProgressUpdate(taskMsg.data);
            }

        }
    }

    static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> queue = new ArrayDeque();
        Runnable active;

        private SerialExecutor() {
        }

        protected synchronized void scheduleNext() {
            // active becomes null once the queue is empty, so the next execute starts right away.
            if((this.active = this.queue.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(this.active);
            }

        }

        @Override
        public synchronized void execute(final Runnable r) {
            // The wrapper calls scheduleNext in a finally block, so the chain continues even when
            // a task throws.
            this.queue.offer(new SerialRunnable(this, r));
            if(this.active == null) {
                this.scheduleNext();
            }

        }
    }



    abstract static class TaskWorker<Params, Result> implements Callable<Result> {
        Params[] params;

        TaskWorker() {
        }
    }

    /**
     * A result message carries one element in data, while a progress message carries the whole
     * values array.
     */
    static class TaskMessage<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * The task reference lets BoundedFifoExecutor call onCancelled when it drops this future.
     */
    public static class TaskFuture<T> extends FutureTask<T> {
        private BackgroundTask task;

        public TaskFuture(Callable<T> callable) {
            super(callable);
        }

        public TaskFuture(Runnable runnable, T result) {
            super(runnable, result);
        }

        public BackgroundTask getTask() {
            return this.task;
        }

        public void setTask(BackgroundTask task) {
            this.task = task;
        }
    }
}
