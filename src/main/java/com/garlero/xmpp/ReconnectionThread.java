/*
 * Repeatedly disconnects, connects and re-logs in to the XMPP server, sleeping a growing interval
 * between attempts. A successful login does not end the loop; it stops only when
 * XmppManager.isLogout is set, halt() clears running, or the sleep is interrupted.
 */
package com.garlero.xmpp;

import android.util.Log;

/**
 * A thread class for reconnecting the XMPP server.
 * 
 */
public class ReconnectionThread extends Thread {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ReconnectionThread.class);

	private final XmppManager xmppManager;

	private int waiting;

	private volatile boolean running = false;

	ReconnectionThread(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.waiting = 0;
	}
	
	public void halt() {
		this.running = false;
		this.waiting = 0;
	}

	public boolean isRuning(){
		return running;
	}
	
	@Override
	public void run() {

		running = true;
		
		try {
			while (running) {
				if(XmppManager.isLogout){
					running = false;
					break;
				}
				
				if(XmppConfiguration.debuggerEnabled)
					Log.d(LOGTAG, "Ready to reconnect ");
				xmppManager.disconnect();
				if(xmppManager.connect()){
					xmppManager.reLogin();
				}

				waiting++;
				if(XmppConfiguration.debuggerEnabled)
					Log.d(LOGTAG, "Trying to reconnect in "
						+ waiting() + " seconds");
				Thread.sleep(waiting() * 1000);
			}
		} catch (InterruptedException e) {
			Log.d(LOGTAG, "Trying to reconnect err");
			e.printStackTrace();
		}
		running = false;
	}

	/**
	 * Attempts 1-7 wait 20 s, 8-13 wait 30 s, 14-20 wait 50 s, and later ones wait 100 s; for
	 * example, the 14th attempt sleeps 50 seconds.
	 */
	private int waiting() {

		int second = 0;
		if(waiting>20){
			second = 100; //1min40s
		}else if(waiting>13){
			second = 50; //50s
		}else if(waiting>7){
			return 30; //30s
		}else{
			return 20;
		}
		
		return second;
	}

}
