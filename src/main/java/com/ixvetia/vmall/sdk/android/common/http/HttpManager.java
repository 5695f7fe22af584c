/*
 * Queues an HTTP request, with its client and callback, as a ConnectionTask on the shared thread
 * pool.
 */
package com.ixvetia.vmall.sdk.android.common.http;

import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpManager {
    /**
     * Fetched when the class loads, so if no pool exists yet it is built with the default three
     * threads.
     */
    private static ThreadPoolManager mTPM = ThreadPoolManager.getThreadPoolManager();
    public static synchronized void addHttpUriRequest(HttpClient client, HttpUriRequest hur, ServiceCallback sCallback) {
        
        // If any argument is null the request is dropped without calling the callback.
        if( client != null && hur != null && sCallback != null){
            
            ConnectionTask ct = initConnectionTask(client, hur, sCallback);
            mTPM.addTask(ct); 
        }
        
    }
    
    private static ConnectionTask initConnectionTask(HttpClient client, HttpUriRequest hur, ServiceCallback sCallback){
        
        return new ConnectionTask(client, hur, sCallback);
    }
}
