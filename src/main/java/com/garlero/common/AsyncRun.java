/*
 * Runs an AsyncRunner's bgRun on a background thread, then its onEnd on the UI thread once bgRun
 * returns; task parameters are ignored and the result is always null.
 */
package com.garlero.common;

import android.os.AsyncTask;

public class AsyncRun extends AsyncTask<Integer, Integer, String> {
	private AsyncRunner runner;

	public AsyncRun(AsyncRunner runner) {
		this.runner = runner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Integer... params) {
		runner.bgRun();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		runner.onEnd();
		super.onPostExecute(result);
	}

}
