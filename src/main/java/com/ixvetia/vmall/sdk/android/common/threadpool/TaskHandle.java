package com.ixvetia.vmall.sdk.android.common.threadpool;

/**
 * 任务控制接口
 *
 */
public interface TaskHandle {
  /**
   * 任务初始化状态
   */
  public static final int TASK_STATE_INITIALIZE = 0;
  /**
   * 任务等待状态
   */
  public static final int TASK_STATE_WAITING = 1;
  /**
   * 任务运行状态
   */
  public static final int TASK_STATE_RUNNING = 2;
  /**
   * 任务结束状态
   */
  public static final int TASK_STATE_FINISHED = 3;
  /**
   * 任务取消状态
   */
  public static final int TASK_STATE_CANCEL = 4;
  /**
   * 任务取消运行中状态
   */
  public static final int TASK_STATE_CANCELRUNNING = 5;

  /**
   * 获取当前任务状态
   * @return 任务状态值
   */
  abstract int getState();

  /**
   * 取消当前任务的执行
   * @return boolean 是否成功取消任务执行
   */
  abstract boolean cancel();

  /**
   *  获取任务
   * @return 任务对象
   */
  abstract TaskObject getTaskObject();
}
