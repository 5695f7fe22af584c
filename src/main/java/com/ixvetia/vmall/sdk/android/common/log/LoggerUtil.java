/*
 * Appends timestamped text entries to a single log file under the device's external storage,
 * through one instance created when the class initializes. The constructor fixes the shared
 * directory path and creates it, then recordLog builds each entry, empties the file once it passes
 * the size cap, and appends.
 */
package com.ixvetia.vmall.sdk.android.common.log;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerUtil {
  protected static String LOG_PATH;
  protected static String LOG_REPORTER_EXTENSION = ".log";
  private static final LoggerUtil loggerUtil = new LoggerUtil();
  private SimpleDateFormat formatter;
  private Date curDate;
  private String sysTime;

  /**
   * Runs once, so the path is fixed as the external storage root followed by
   * Android/data/meeting_sdk/logs/. The trailing slash lets a file name be appended directly.
   */
  private LoggerUtil() {
    // 日志文件保持路径定义
    StringBuffer LogPath = new StringBuffer();
    LogPath.append(Environment.getExternalStorageDirectory());
    LogPath.append("/Android/data/");
    LogPath.append("meeting_sdk").append("/");
    LogPath.append("logs").append("/");
    LOG_PATH = LogPath.toString();
    // 日志文件保持目录建立
    File dir = new File(LOG_PATH);
    if (!dir.exists()) {
      dir.mkdirs();
    }
  }

  public static LoggerUtil getInstance() {
    return loggerUtil;
  }

  public void recordLog(String logStr) {
    StringBuffer sb = new StringBuffer();
    // 获取当前时间
    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    curDate = new Date(System.currentTimeMillis());
    sysTime = formatter.format(curDate);
    // 格式化文件记录写入
    sb.append(sysTime + "\r\n");
    sb.append(logStr + "\r\n");
    // 文件名定义
    String fileName = "user_join_log" + LOG_REPORTER_EXTENSION;
    // 存在SD卡则进行文件记录写入
    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      try {
        // 建立日志文件
        File logFile = new File(LOG_PATH + fileName);
        if (!logFile.exists()) {
          logFile.createNewFile();
        }
        // 检查文件大小
        if (checkFileMaxSize(logFile.toString())) {
          logFile.delete();
          logFile.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(logFile, true);
        try {
          fos.write(sb.toString().getBytes());
        } finally {
          fos.close();
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private boolean checkFileMaxSize(String file) {
    // 1024 * 1024 * 1.5 gives 1572864.0, which is cast to 1572864 bytes.
    final long FILE_MAX_SIZE = (long) (1024 * 1024 * 1.5);
    File sizefile = new File(file);
    if (sizefile.exists() && sizefile.length() > FILE_MAX_SIZE) {
      return true;
    }
    return false;
  }

}
