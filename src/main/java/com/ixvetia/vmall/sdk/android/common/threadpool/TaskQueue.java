package com.ixvetia.vmall.sdk.android.common.threadpool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 任务队列：最多 maxThreads 个工作线程按先进先出顺序执行任务
 */
public class TaskQueue {
  private final int maxThreads;
  private final LinkedList<TaskHandleImpl> waitingTasks = new LinkedList<TaskHandleImpl>();
  private final List<Thread> workers = new ArrayList<Thread>();
  private int idleCount = 0;
  private boolean terminated = false;

  public TaskQueue(int maxThreads) {
    // A limit of zero or less becomes one worker, so queued tasks always get run.
    this.maxThreads = maxThreads < 1 ? 1 : maxThreads;
  }

  /**
   * Number of tasks still waiting for a worker.
   */
  public synchronized int getQueueSize() {
    return waitingTasks.size();
  }

  /**
   * Number of workers waiting for a task.
   */
  public synchronized int getIdleCount() {
    return idleCount;
  }

  /**
   * Queues the task behind those already waiting, and starts a worker when none is idle and the
   * limit allows it.
   */
  public TaskHandle addTask(TaskObject task) {
    TaskHandleImpl handle = new TaskHandleImpl(this, task);
    // The timeout task is attached before the task is queued; its timer starts only after the lock
    // is released.
    task.setTimeoutTask(new TimeoutTask(this, handle));
    synchronized (this) {
      handle.setState(TaskHandle.TASK_STATE_WAITING);
      waitingTasks.addLast(handle);
      // A worker starts only when no idle worker would take the task. For example, with no idle
      // worker and 2 of 3 running, a third starts; with 3 of 3 running, the task waits.
      if (idleCount == 0 && workers.size() < maxThreads) {
        Thread worker = new Worker();
        workers.add(worker);
        worker.start();
      }
      // This wakes one idle worker. A worker started just above finds the task without the wakeup.
      notify();
    }
    task.startTimeoutTimer();
    return handle;
  }

  /**
   * Takes a waiting task out of the queue; it will not run. Returns false if it was not waiting.
   */
  public synchronized boolean removeTask(TaskHandleImpl taskHandle) {
    // A task a worker has already taken is no longer in the list, so this returns false for it.
    if (waitingTasks.remove(taskHandle)) {
      taskHandle.setState(TaskHandle.TASK_STATE_CANCEL);
      return true;
    }
    return false;
  }

  /**
   * Marks a running task as cancelled and interrupts its worker; the worker then goes on with the
   * next task without reporting this one.
   */
  public synchronized void terminateTaskRunning(Thread thread, TaskHandleImpl taskHandle) {
    if (taskHandle.getState() == TaskHandle.TASK_STATE_RUNNING
        || taskHandle.getState() == TaskHandle.TASK_STATE_CANCELRUNNING) {
      // With CANCEL, rather than RUNNING or CANCELRUNNING, the worker makes neither callback when
      // runTask returns.
      taskHandle.setState(TaskHandle.TASK_STATE_CANCEL);
    }
    if (thread != null) {
      thread.interrupt();
    }
  }

  /**
   * Drops the waiting tasks and stops every worker once its current task returns.
   */
  public synchronized void terminateAllThread() {
    // Workers check this flag before taking a task, so a worker that finishes its task exits
    // instead of taking another.
    terminated = true;
    for (TaskHandleImpl handle : waitingTasks) {
      handle.setState(TaskHandle.TASK_STATE_CANCEL);
    }
    waitingTasks.clear();
    for (Thread worker : workers) {
      // The interrupt also reaches a task that is inside runTask.
      worker.interrupt();
    }
    notifyAll();
  }

  private class Worker extends Thread {
    Worker() {
      super("TaskQueue-worker");
      setDaemon(true);
    }

    @Override
    public void run() {
      while (true) {
        TaskHandleImpl handle;
        synchronized (TaskQueue.this) {
          // The loop re-checks after every wakeup, because another worker may have taken the task
          // or the wakeup may be spurious.
          while (!terminated && waitingTasks.isEmpty()) {
            idleCount++;
            try {
              TaskQueue.this.wait();
            } catch (InterruptedException e) {
              // terminated or a stale cancel: the loop decides
            } finally {
              // In finally, so idleCount stays correct when an interrupt ends the wait.
              idleCount--;
            }
          }
          if (terminated) {
            // Leaving the list keeps workers.size() equal to the number of live workers that
            // addTask compares with the limit.
            workers.remove(this);
            return;
          }
          handle = waitingTasks.removeFirst();
          // State and thread are set under the same lock that cancel takes, so cancel sees either
          // WAITING with the task in the queue, or RUNNING with the thread to interrupt.
          handle.setState(TaskHandle.TASK_STATE_RUNNING);
          handle.setTaskThread(this);
        }
        TaskObject task = handle.getTaskObject();
        try {
          task.runTask();
        } catch (InterruptedException e) {
          // cancelled while running
        } catch (RuntimeException e) {
          // The worker survives a runtime exception. The state is still RUNNING, so the task is
          // then reported with RESPONSE_SUCCESS.
          e.printStackTrace();
        }
        task.stopTimeoutTimer();
        int state;
        synchronized (TaskQueue.this) {
          // A cancel that came after runTask returned must not interrupt the next wait.
          Thread.interrupted();
          // The state is read and replaced in one locked step, so a cancel arriving later sees
          // FINISHED or CANCEL and returns false.
          handle.setTaskThread(null);
          state = handle.getState();
          handle.setState(state == TaskHandle.TASK_STATE_RUNNING
              ? TaskHandle.TASK_STATE_FINISHED : TaskHandle.TASK_STATE_CANCEL);
        }
        // Callbacks run outside the lock. A task set to CANCEL by terminateTaskRunning gets
        // neither callback.
        if (state == TaskHandle.TASK_STATE_RUNNING) {
          task.onTaskResponse(TaskObject.RESPONSE_SUCCESS);
        } else if (state == TaskHandle.TASK_STATE_CANCELRUNNING) {
          task.onCancelTask();
        }
      }
    }
  }
}
