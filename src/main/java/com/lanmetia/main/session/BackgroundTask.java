/*
 * Runs doInBackground once on an executor and delivers the result or cancellation to callbacks
 * through a shared Handler. executeOnExecutor moves status from PENDING to RUNNING, calls
 * onPreExecute on the calling thread and queues the FutureTask. The worker posts its result as
 * message 1, and the future's done hook posts null only when the worker never started, such as a
 * task cancelled while still queued. finish then picks onPostExecute or onCancelledWithResult and
 * marks the task FINISHED.
 */
package com.lanmetia.main.session;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import timber.log.Timber;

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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One-shot task modelled on AsyncTask. doInBackground runs on the executor, and the result and
 * cancel callbacks arrive through the static handler.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

  /**
   * Handler() binds to the looper of the thread that first initialises this class, so callbacks
   * run on that thread, which must have a looper.
   */
  private static final InternalHandler sHandler = new InternalHandler();


  private static final ThreadFactory sThreadFactory = new ThreadFactory()
  {
    private final AtomicInteger mCount = new AtomicInteger(1);

    public Thread newThread(Runnable r)
    {
      return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
    }
  };

  /**
   * Holds at most 10 waiting tasks: ThreadPoolExecutor adds threads beyond the 5 core ones only
   * when this queue is full, and rejects work once 128 threads are busy and the queue is full.
   */
  private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);


  public static final Executor THREAD_POOL_EXECUTOR
          = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
          sPoolWorkQueue, sThreadFactory);

  private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;

  private final WorkerRunnable<Params, Result> worker = new WorkerRunnable<Params, Result>()
  {
    public Result call()
    {
      // Marks that the body started, so done() knows the result was already posted and does not
      // post it a second time.
      taskInvoked.set(true);

      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      Result result = doInBackground(params);
      // Posts from the pool thread itself; the returned value also becomes the future's result.
      return postResult(result);
    }
  };

  private final FutureTask<Result> future = new FutureTask<Result>(worker)
  {
    protected void done()
    {
      try
      {
        final Result result = get();
        handleResult(result);
      }
      catch (InterruptedException e)
      {
        Timber.tag("AsyncTask").w(e, "");
      }
      catch (ExecutionException e)
      {
        // Exceptions from doInBackground are rethrown on the pool thread and never reach the
        // handler.
        throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
      }
      catch (CancellationException e)
      {
        // A cancelled future still reports through handleResult, which posts null only if the
        // worker never ran.
        handleResult(null);
      }
      catch (Throwable t)
      {
        throw new RuntimeException("An error occured while executing doInBackground()", t);
      }
    }
  };

  private final AtomicBoolean taskInvoked = new AtomicBoolean();

  private volatile Status status = Status.PENDING;

  public enum Status
  {
    PENDING,
    RUNNING,
    FINISHED
  }

  private void handleResult(Result result)
  {
    // Posts only when the worker did not start; otherwise the worker has already posted.
    if (!taskInvoked.get())
    {
      postResult(result);
    }

  }

  //
  // Basic operations, similar to AsyncTask
  //

  private Result postResult(Result result)
  {
    @SuppressWarnings("unchecked")
    Message message = sHandler.obtainMessage(1, new TaskResult<Result>(this, result));
    // sendToTarget queues the message on sHandler's looper, so finish runs there rather than on
    // the pool thread.
    message.sendToTarget();
    return result;
  }

  protected void onPreExecute()
  {
  }


  protected void onPostExecute(Result result)
  {
  }

  protected void onProgressUpdate(Progress... values)
  {
  }


  /**
   * By default delegates to the no-argument onCancelled, so subclasses may override either one.
   */
  protected void onCancelledWithResult(Result result)
  {
    onCancelled();
  }

  protected void onCancelled()
  {
  }

  protected abstract Result doInBackground(Params... params);


  public final boolean isCancelled()
  {
    return future.isCancelled();
  }


  public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params)
  {
    // A task runs at most once: a second call throws whether it is still running or already
    // finished.
    if (status != Status.PENDING)
    {
      switch (status)
      {
        case RUNNING:
          throw new IllegalStateException("Cannot execute task:"
                  + " the task is already running.");
        case FINISHED:
          throw new IllegalStateException("Cannot execute task:"
                  + " the task has already been executed "
                  + "(a task can be executed only once)");
        default:
          break;
      }
    }
    status = Status.RUNNING;

    // Runs synchronously on the caller's thread before any background work is queued.
    onPreExecute();

    // Set before execute so the worker reads these params; the executor hand-off makes the write
    // visible to the pool thread.
    worker.params = params;

    exec.execute(future);

    return this;
  }

  private void finish(Result data)
  {
    // Decided when the message is handled, so a result from a completed doInBackground still goes
    // to onCancelledWithResult if the future was cancelled meanwhile.
    if (isCancelled())
    {
      onCancelledWithResult(data);
    }
    else
    {
      onPostExecute(data);
    }
    status = Status.FINISHED;
  }

  private abstract static class WorkerRunnable<Params, Result> implements Callable<Result>
  {
    Params[] params;
  }

  private static class InternalHandler extends Handler
  {
    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    @Override
    public void handleMessage(Message msg)
    {
      TaskResult result = (TaskResult) msg.obj;
      switch (msg.what)
      {
        case 1:
          // There is only one result
          result.task.finish(result.data[0]);
          break;
        case 2:
          // Message 2 passes the whole data array as the progress values.
          result.task.onProgressUpdate(result.data);
          break;
      }
    }
  }

  @SuppressWarnings("RawUseOfParameterizedType")
  private static class TaskResult<Data>
  {
    final BackgroundTask task;
    final Data[] data;

    /**
     * Varargs wrap postResult's single value in an array, which handleMessage reads back as
     * data[0].
     */
    TaskResult(BackgroundTask task, Data... data)
    {
      this.task = task;
      this.data = data;
    }
  }
}
