/*
 * Runs a once-per-second loop that sends a ping every PING_PERIOD ticks. Once the shared lost-ping
 * counter reaches MAX_LOST_PACKAGE_COUNT, it marks the status away, disconnects, starts
 * XmppManager's reconnection thread and ends. It hands over to that thread instead of retrying the
 * connection itself.
 */
package com.garlero.xmpp;

import android.util.Log;

import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.xmpp.ping.PingExtension;

public class PingPongThread extends Thread{

	private static final String LOGTAG = LogUtil
			.makeLogTag(PingPongThread.class);
	
	private final XmppManager xmppManager;
	
	private int count = 1;
	
	private volatile boolean runing = false;
	
	PingPongThread(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		runing = false;
		count = 1;
	}
	
	@Override
	public void run() {

		runing = true;
		while(runing){
			if(XmppManager.isLogout){
				runing = false;
				break;
			}
			
			// Adds 3 for a broken link, which on its own meets the limit of 3 and triggers the
			// hand-over on this pass.
			if(!xmppManager.getConnectionAdapter().isConnectionValid()){
				XmppConfiguration.lostPingPackegcount += 3;//底层无连接
			}
			
			if(XmppConfiguration.lostPingPackegcount >= XmppConfiguration.MAX_LOST_PACKAGE_COUNT){
				if(XmppConfiguration.debuggerEnabled){
					Log.e(LOGTAG, "XMPP Ping Packet has lost" + XmppConfiguration.lostPingPackegcount);
				}
				
				//先发消息更新界面，因为后续逻辑有堵塞(connect)情况
				if(XmppConfiguration.debuggerEnabled)
					Log.e(LOGTAG, "Ready to reconnect XMPP Server");
				XmppConfiguration.setXmppStatus(XmppConfiguration.XMPP_STATUS_AWAY);
				ThreadLogic.getInstance().sendMessage(
						ThreadLogic.WHAT_XMPP_STATUE_CHANGED,
				        new Integer(410));
				
				xmppManager.disconnect();
				
				if(XmppConfiguration.debuggerEnabled)
					Log.d(LOGTAG, "after xmppManager.disconnect()...");
				
		    	xmppManager.startReconnectionThread();
		    	
				break;
			}else{
	    		if((count%(XmppConfiguration.PING_PERIOD)) == 0){
	    			PingExtension ping = new PingExtension();
	    		    ping.setFrom(XmppConfiguration.XMPP_USERNAME + "@" + XmppConfiguration.XMPP_HOST 
	    					+ "/" + XmppConfiguration.XMPP_RESOURCE_NAME);
	    		    ping.setTo(XmppConfiguration.XMPP_HOST);
	    		    XmppConfiguration.pingMsgId = ping.getPacketID();
	    		    // Each ping counts as lost when sent, so three pings 30 ticks apart, with no
	    		    // reset in between, trigger the hand-over.
	    		    XmppConfiguration.lostPingPackegcount ++;
	    			if ((xmppManager.getConnectionAdapter().getXMPPConnection() != null) 
	    				&& (xmppManager.getConnectionAdapter().getXMPPConnection().isConnected()) ){
	    	   			xmppManager.getConnectionAdapter().getXMPPConnection().sendPacket(ping);
	    			}
	    		}
				
				// count advances only after a full sleep; an interrupt is swallowed and the loop
				// continues on the same tick.
				try {
					Thread.sleep(1000);
					count ++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
		}
		runing = false;
	}
	/**
	 * Besides stopping the loop, it clears the shared lost-ping counter and ping id, which
	 * CheckActiveDaemonThread also uses.
	 */
	public void halt() {
		runing = false;
		count = 1;
		XmppConfiguration.lostPingPackegcount = 0;
		XmppConfiguration.pingMsgId = "";
	}
}
