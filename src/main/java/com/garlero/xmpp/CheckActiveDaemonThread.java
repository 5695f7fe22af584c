/*
 * Runs a once-per-second watchdog that pings the XMPP host. Once pings go unanswered or the
 * adapter reports a broken link, it keeps disconnecting, reconnecting and re-logging in with a
 * growing pause. It shares state through XmppConfiguration's static lost-ping counter and ping id.
 * The loop ends on XmppManager.isLogout, halt() or an interrupted sleep, and resetReconnectWaiting
 * sends it back to pinging.
 */
package com.garlero.xmpp;

import android.util.Log;

import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.xmpp.ping.PingExtension;

public class CheckActiveDaemonThread extends Thread{

	private static final String LOGTAG = LogUtil
			.makeLogTag(CheckActiveDaemonThread.class);
	
	private final XmppManager xmppManager;
	private volatile int reconnectWaiting = 0;
	private int pingWaiting = 0;
	
	private volatile int count = 1;	
	private volatile boolean runing = false;
	
	/**
	 * Once set, it stays set, and the thread keeps reconnecting until resetReconnectWaiting clears
	 * it.
	 */
	private volatile boolean isConnectting = false; //ping超时后是否断开
	private int reconnectWaitingFlag = 0; //重连等待间隔时间标记
	
	CheckActiveDaemonThread(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		runing = false;
	}
	
	@Override
	public void run() {

		runing = true;
		
		try{
			while(runing){
				
				if(XmppConfiguration.debuggerEnabled)
					Log.e(LOGTAG, "CheckActiveDaemonThread run...");
				
				if(XmppManager.isLogout){
					runing = false;
					break;
				}

				checkConnectionValid();//检测底层连接情况
				
				// A broken link adds 3 in checkConnectionValid, so it alone reaches the limit of 3
				// and switches to reconnecting on the same pass.
				if(XmppConfiguration.lostPingPackegcount>=XmppConfiguration.MAX_LOST_PACKAGE_COUNT)
					isConnectting = true;
				
				if(isConnectting ){ //上次ping无返回，重新连接
					
					XmppConfiguration.setXmppStatus(XmppConfiguration.XMPP_STATUS_AWAY);

			    	ThreadLogic.getInstance().sendMessage(
							ThreadLogic.WHAT_XMPP_STATUE_CHANGED,
							new Integer(410));
			    	xmppManager.disconnect();
					
					if(xmppManager.connect()){
						xmppManager.reLogin();
					}
					
					reconnectWaiting++;
					if(XmppConfiguration.debuggerEnabled)
						Log.e("reconnectWaiting", "" + reconnectWaiting);
					Thread.sleep(reconnectWaiting() * 1000);
				}else{
					//后续处理(持续监测)
					
					if( (count%(pingWaiting(XmppConfiguration.lostPingPackegcount))) == 0 ){
						// pingWaiting gives 30 ticks when no ping is outstanding and 5 once one is
						// unanswered. For example, pings go out on tick 30 (lost 1), tick 35 (lost
						// 2) and tick 40 (lost 3), and the next pass reconnects.
						sendPingPongPacket();
					}
					
					count++;
					if(XmppConfiguration.debuggerEnabled)
						Log.e("count", "" + count);
					
					Thread.sleep(1000);
				}
					
			}
		}catch (InterruptedException e) {
			Log.d(LOGTAG, "Trying to reconnect err");
			e.printStackTrace();
		}
		runing = false;
	}
	
	/**
	 * Attempts 1-7 sleep 20 s, 8-13 sleep 30 s, 14-20 sleep 50 s, and attempt 21 onward sleeps 100
	 * s.
	 */
	private int reconnectWaiting() {
		int seconds = 20;

		if(reconnectWaiting>20){
			seconds=100; //1min40s
		}else if(reconnectWaiting>13){
			seconds=50; //50s
		}else if(reconnectWaiting>7){
			seconds=30; //30s
		}
		
		return seconds;
	}
	
	/**
	 * Called while the thread runs, from another thread; the fields the loop reads are volatile, so
	 * it sees the reset.
	 */
	public void resetReconnectWaiting() {
		reconnectWaiting = 0;
		reconnectWaitingFlag = 0;
		isConnectting = false;
		count = 1;
	}

	private int pingWaiting(int lostPingCount) {

		return lostPingCount>=1?(XmppConfiguration.PING_PERIOD/6):XmppConfiguration.PING_PERIOD;
		
    }
	
	/**
	 * Counts the ping as lost before sending it and records its packet id in pingMsgId. When there
	 * is no connected XMPPConnection, nothing is sent, but the count still rises.
	 */
	private void sendPingPongPacket() {
		PingExtension ping = new PingExtension();
	    ping.setFrom(XmppConfiguration.XMPP_USERNAME + "@" + XmppConfiguration.XMPP_HOST 
				+ "/" + XmppConfiguration.XMPP_RESOURCE_NAME);
	    ping.setTo(XmppConfiguration.XMPP_HOST);
	    XmppConfiguration.pingMsgId = ping.getPacketID();
	    XmppConfiguration.lostPingPackegcount ++;
		if ((xmppManager.getConnectionAdapter().getXMPPConnection() != null) 
			&& (xmppManager.getConnectionAdapter().getXMPPConnection().isConnected()) ){
   			xmppManager.getConnectionAdapter().getXMPPConnection().sendPacket(ping);
		}

	}
	
	private void checkConnectionValid(){
		if(xmppManager.getConnectionAdapter() == null){
			XmppConfiguration.lostPingPackegcount += 3;//底层无连接
		}else{
			if(!xmppManager.getConnectionAdapter().isConnectionValid()){
				XmppConfiguration.lostPingPackegcount += 3;//底层无连接
			}
		}
	}
	public void halt() {
		// runing is volatile, so the loop sees this write from the manager's thread.
		runing = false;
	}


}
