package com.ixvetia.vmall.sdk.android.common.log;

import android.util.Log;

/**
 * 本地日志打印实现，默认打印等级<b>ALL</b>
 *
 */
public class Logger {
  /**
   * 日志TAG前缀
   */
  private static final String TAG = "huawei_imax_sdk_android->";
  /**
   * 日志打印等级，默认<b>ALL</b>
   */
  private static LogLevel logLevel = LogLevel.ALL;

  public static LogLevel getLogLevel() {
    return logLevel;
  }

  public static void setLogLevel(LogLevel logLevel) {
    Logger.logLevel = logLevel;
  }

  /**
   * 错误日志
   *
   * @param curTag
   *            日志TAG
   * @param msg
   *            日志信息
   */
  public static void error(String curTag, String msg) {
    // A level passes when its ordinal is at or below the configured one, so OFF (ordinal 0) blocks
    // everything and ALL (ordinal 4) lets every call through.
    if (logLevel.ordinal() >= LogLevel.ERROR.ordinal()) {
      // Every level is written with Log.v, so logcat shows all of them as verbose; the level only
      // decides whether the line is written.
      Log.v(TAG + curTag, msg);
    }
  }

  /**
   * 警告日志
   *
   * @param curTag   日志TAG
   * @param msg      日志信息
   */
  @SuppressWarnings({ "unused", "static-access" })
  public static void warning(String curTag, String msg) {
    if (logLevel.ordinal() >= LogLevel.WARNING.ordinal()) {
      Log.v(TAG + curTag, msg);
    }
  }

  /**
   * 信息提示日志
   * @param curTag    日志TAG
   * @param msg       日志信息
   */
  @SuppressWarnings({ "unused", "static-access" })
  public static void info(String curTag, String msg) {
    if (logLevel.ordinal() >= LogLevel.INFO.ordinal()) {
      Log.v(TAG + curTag, msg);
    }
  }

  /**
   *  自定义日志信息
   *
   * @param level   设定日志打印等级
   * @param curTag  日志TAG
   * @param msg     日志信息
   */
  @SuppressWarnings({ "unused", "static-access" })
  public static void info(LogLevel level, String curTag, String msg) {
    // With a caller-given level, passing OFF always prints, because every configured ordinal is at
    // least 0.
    if (logLevel.ordinal() >= level.ordinal()) {
      Log.v(TAG + curTag, msg);
    }
  }

  /**
   * 日志打印等级
   *
   */
  public enum LogLevel {
    /**
     * 关闭所有日志打印
     */
    OFF,
    /**
     * 只打印ERROR级日志
     */
    ERROR,
    /**
     * 打印ERROR、WARNING级日志
     */
    WARNING,
    /**
     * 打印ERROR、WARNING、INFO级日志
     */
    INFO,
    /**
     * 打印所有日志
     */
    ALL,
  }
}
