/*
 * Timer callback that acts on one task handle when its timeout fires, choosing what to do from the
 * handle's current state.
 */
package com.ixvetia.vmall.sdk.android.common.threadpool;

import java.util.TimerTask;

/**
 * 任务超时处理
 */
public class TimeoutTask extends TimerTask {
  private TaskQueue taskQueue = null;
  private TaskHandleImpl taskHandle = null;

  protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl taskHandle) {
    this.taskQueue = taskQueue;
    this.taskHandle = taskHandle;
  }

  @Override
  public void run() {
    if(taskHandle == null || taskQueue == null){
      return;
    }
    // A waiting task is removed from the queue, and a running one has its thread terminated
    // through the queue. Each then reports its own timeout code, and any other state is ignored.
    switch (taskHandle.getState()) {
    case TaskHandle.TASK_STATE_WAITING:
      taskQueue.removeTask(taskHandle);
      taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_ONRUN);
      break;
    case TaskHandle.TASK_STATE_RUNNING:
      taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);
      taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_RUNNING);
      break;
    default:
      break;
    }
  }
}
