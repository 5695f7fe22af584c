/*
 * Holds one lazily created TaskQueue whose worker count is fixed when the queue is built.
 */
package com.ixvetia.vmall.sdk.android.common.http;

import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.threadpool.TaskObject;
import com.ixvetia.vmall.sdk.android.common.threadpool.TaskQueue;

public class ThreadPoolManager {
    private static ThreadPoolManager mTPM;
    
    private TaskQueue tq;
    
    private static int mMaxThreadCount = 3;
    
    private ThreadPoolManager(){
        tq = new TaskQueue(mMaxThreadCount);
    }
    
    /**
     * The count is applied only when this call creates the instance; otherwise it is ignored.
     */
    public static ThreadPoolManager getThreadPoolManager(int maxThreadCount){
        if(mTPM == null){
            mMaxThreadCount = maxThreadCount;
            mTPM = new ThreadPoolManager();
        }
        return mTPM;
    }
    
    public static ThreadPoolManager getThreadPoolManager(){
        if(mTPM == null){
            mTPM = new ThreadPoolManager();
        }
        return mTPM;
    }
    
    public void addTask(TaskObject task){ 
        // After destoryThreadPool, HttpManager still holds the old instance, so its next addTask
        // reaches this point with tq null and builds a fresh queue.
        if(tq == null){
            tq = new TaskQueue(mMaxThreadCount);
        }
        Logger.info("ThreadPoolManager","Queue size = "+tq.getQueueSize());
        Logger.info("ThreadPoolManager","Idle thread size = "+tq.getIdleCount());
        tq.addTask(task);
        
    }
    
    public static void setMaxThreadCount(int count){
        // Only lowers the limit: from 3, a call with 5 is ignored and a call with 2 is kept. The
        // new limit affects only queues created afterwards.
        if(count <= mMaxThreadCount){
            mMaxThreadCount = count;
        }
    }
    
    public static void destoryThreadPool(){
        // If no instance exists, this creates one just to terminate it.
        ThreadPoolManager tpm = getThreadPoolManager();
        tpm.tq.terminateAllThread();
        mTPM = null;
        tpm.tq = null;
    }
    
}
