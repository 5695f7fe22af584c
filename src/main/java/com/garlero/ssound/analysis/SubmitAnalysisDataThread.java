/*
 * Posts a list of name-value pairs through WebRequester.postData on its own thread, with a flag
 * set to true only while that call runs.
 */
package com.garlero.ssound.analysis;

import java.util.List;

import org.apache.http.NameValuePair;

public class SubmitAnalysisDataThread extends Thread {

	private boolean running = false;

	List<NameValuePair> list;

	SubmitAnalysisDataThread(List<NameValuePair> valuePair) {
		list = valuePair;
	}

	public void halt() {
		running = false;
	}

	@Override
	public void run() {
		running = true;
		WebRequester.postData(list);
		running = false;
	}

}
