package com.ixvetia.vmall.sdk.android.common.threadpool;

/**
 * 任务控制实现：一个排队或运行中的任务及其状态
 */
public class TaskHandleImpl implements TaskHandle {
  private final TaskQueue taskQueue;
  private final TaskObject taskObject;
  private volatile int state = TASK_STATE_INITIALIZE;
  /**
   * The worker running the task; null while it waits or after it ends.
   */
  private volatile Thread taskThread = null;

  protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject) {
    this.taskQueue = taskQueue;
    this.taskObject = taskObject;
  }

  public int getState() {
    return state;
  }

  void setState(int state) {
    this.state = state;
  }

  /**
   * A waiting task leaves the queue and is told at once; a running one is interrupted and told
   * when its runTask returns. A finished or cancelled task cannot be cancelled.
   */
  public boolean cancel() {
    // Holding the queue's lock makes the state check and the queue removal one step with a worker
    // taking the task, so a task is either removed here or already running.
    synchronized (taskQueue) {
      if (state == TASK_STATE_RUNNING) {
        // The worker sees CANCELRUNNING after runTask returns and calls onCancelTask then, so the
        // cancel callback is not made here.
        state = TASK_STATE_CANCELRUNNING;
        if (taskThread != null) {
          taskThread.interrupt();
        }
        return true;
      }
      if (state != TASK_STATE_WAITING || !taskQueue.removeTask(this)) {
        return false;
      }
    }
    // This runs after the lock is released, and only for a task that actually left the queue.
    taskObject.onCancelTask();
    return true;
  }

  public TaskObject getTaskObject() {
    return taskObject;
  }

  public Thread getTaskThread() {
    return taskThread;
  }

  void setTaskThread(Thread taskThread) {
    this.taskThread = taskThread;
  }
}
