/*
 * Installs itself as the process-wide default uncaught-exception handler, writes each crash as a
 * text file in a "crash" folder under the app's private files, then passes the exception on to the
 * handler that was installed before. init must run first: its context supplies that folder, and
 * checkUnsendReport returns at once without it. checkUnsendReport later uploads the saved files in
 * name order on a worker thread through PanInterfaceController, deleting only those the service
 * answers with code 0, so the rest are tried again on a later call.
 */
package com.garlero.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.http.PanInterfaceController;
import com.garlero.ssound.xml.ResponeResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Saves a report of every uncaught exception into the app's files, and sends the saved reports
 * to the web service at the next start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final String REPORT_DIR = "crash";
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		context = ctx;
		// Without this check, a second init would store this handler as its own predecessor, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while writing the report is only logged, so the chained default handler below
		// still runs.
		try {
			saveReport(thread, ex);
		} catch (Throwable e) {
			Log.e(TAG, "saving the crash report failed", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private File getReportDir() {
		File dir = new File(context.getFilesDir(), REPORT_DIR);
		dir.mkdirs();
		return dir;
	}

	private void saveReport(Thread thread, Throwable ex) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pw.println("version: " + PreferencesConfig.getVersion());
		pw.println("user: " + PreferencesConfig.getUserPhone());
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
				+ Build.VERSION.RELEASE);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		// The millisecond timestamp gives every name the same length, so the name sort in
		// checkUnsendReport sends the oldest reports first.
		FileOutputStream out = new FileOutputStream(new File(getReportDir(), "crash-"
				+ System.currentTimeMillis() + ".log"));
		out.write(sw.toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Sends the saved reports on a background thread; each one the service accepts is deleted.
	 */
	public void checkUnsendReport() {
		if (context == null) {
			return;
		}
		final File[] files = getReportDir().listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		Arrays.sort(files);
		new Thread() {
			@Override
			public void run() {
				for (File file : files) {
					try {
						byte[] data = new byte[(int) file.length()];
						FileInputStream in = new FileInputStream(file);
						int n = 0;
						// Stops when the array is full or the stream ends; n counts the bytes
						// actually read, and only those are decoded.
						while (n < data.length) {
							int r = in.read(data, n, data.length - n);
							if (r < 0) {
								break;
							}
							n += r;
						}
						in.close();
						String answer = PanInterfaceController.getInstance()
								.sendBugReportInterface(new String(data, 0, n, "UTF-8"), "");
						if (new ResponeResult(answer).getRsp().getCode() == 0) {
							file.delete();
						}
					} catch (Exception e) {
						Log.e(TAG, "sending " + file.getName() + " failed", e);
					}
				}
			}
		}.start();
	}
}
