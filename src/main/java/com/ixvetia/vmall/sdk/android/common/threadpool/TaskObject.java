package com.ixvetia.vmall.sdk.android.common.threadpool;

import java.util.TimerTask;

/**
 * 任务执行接口
 *
 */
public interface TaskObject {
  /**
   * 任务执行成功
   */
  public static final int RESPONSE_SUCCESS = 0;
  /**
   * 任务在等待状态超时
   */
  public static final int RESPONSE_TIMEOUT_ONRUN = 1;
  /**
   * 任务在执行状态超时
   */
  public static final int RESPONSE_TIMEOUT_RUNNING = 2;

  /**
   *  执行任务
   * @throws InterruptedException 任务取消中异常
   */
  abstract void runTask() throws InterruptedException;

  /**
   * 任务返回值
   * @param responseCode 返回值信息
   */
  abstract void onTaskResponse(int responseCode);

  /**
   * 任务取消
   */
  abstract void onCancelTask();

  /**
   * @param taskTimer 任务超时管理设定
   */
  abstract void setTimeoutTask(TimerTask taskTimer);

  /**
  * 开启任务超时管理
  */
  abstract void startTimeoutTimer();

  /**
   * 关闭任务超时管理
   */
  abstract void stopTimeoutTimer();
}
