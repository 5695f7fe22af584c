/*
 * Keeps one process-wide manager that holds at most one CheckActiveDaemonThread reference.
 * Starting while that thread is alive spawns nothing new; instead it zeroes the shared lost-ping
 * counter and resets the thread's backoff. Otherwise it builds a new thread for the XmppManager
 * singleton. All instance methods are synchronized, so start and halt calls are serialized.
 */
package com.garlero.xmpp;

public class CheckActiveDaemonManager {

	private static CheckActiveDaemonManager cactiveDaemonManager = null;
    private CheckActiveDaemonThread cactiveDaemonThread = null;
	
    private CheckActiveDaemonManager() {
    
    }
    public static synchronized CheckActiveDaemonManager getDaemonManager() {
        if (cactiveDaemonManager == null) {
        	cactiveDaemonManager = new CheckActiveDaemonManager();
        }
        return cactiveDaemonManager;
    }
    
    public synchronized void startCheckActiveDaemonThread() {
    	
    	if(cactiveDaemonThread != null && cactiveDaemonThread.isAlive()){
        	XmppConfiguration.lostPingPackegcount = 0;
            cactiveDaemonThread.resetReconnectWaiting();
    	}else{
	    	/*
	    	 * Here we should be sure that there is only one thread
	    	 * that checkActive at any given time. Therefore we will halt
	    	 * and drop the previous, no longer alive thread.
	    	 */
	    	if (cactiveDaemonThread != null) {
	    		cactiveDaemonThread.halt();
	    		cactiveDaemonThread = null;
	    	}
	    	
	    	XmppManager xmppManager = XmppManager.getXmppManager();
	    	cactiveDaemonThread = new CheckActiveDaemonThread(xmppManager);
	    	
			if(!cactiveDaemonThread.isAlive()){
		    	XmppConfiguration.lostPingPackegcount = 0;
				cactiveDaemonThread.setName("XmppCheckActiveDaemonThread");
				cactiveDaemonThread.start();	
			}	
    	}
    }
    
    /**
     * Only flags the loop and drops the reference; the thread may still be sleeping, for up to 100
     * seconds in its reconnect branch, before it exits.
     */
    public synchronized void haltCheckActiveDaemonThread(){
    	if (cactiveDaemonThread != null) {
    		cactiveDaemonThread.halt();
    		cactiveDaemonThread = null;
    	}	
    }
    
    public synchronized boolean isCheckActiveDaemonThreadRun(){
    	if(cactiveDaemonThread == null)
    		return false;
    	else{
    		return cactiveDaemonThread.isAlive();
    	}
    }

}
