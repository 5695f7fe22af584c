/*
 * Runs one HTTP request as a pool task and turns the outcome into a ServiceCallback call: the
 * response body as a string on status 200, or an error message otherwise. runTask logs the request
 * URI and executes the request through the supplied HttpClient. On success it hands the response
 * to read, which unzips gzip bodies and buffers the whole body in memory. Every exception is
 * mapped to onError with its message, or with a fixed label when the message is null. The
 * remaining TaskObject hooks are empty.
 */
package com.ixvetia.vmall.sdk.android.common.http;

import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.log.LoggerUtil;
import com.ixvetia.vmall.sdk.android.common.threadpool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

public class ConnectionTask implements TaskObject {
    private HttpClient mClient;
    private HttpUriRequest mRequest;
    private ServiceCallback mCallback;

    public ConnectionTask(HttpClient client,
            HttpUriRequest request, ServiceCallback sCallback) {
        mClient = client;
        mRequest = request;
        mCallback = sCallback;
    }
    
    public void runTask() throws InterruptedException {
        try {
            
        	// the value of an imax_token in the query stays out of the logs
        	String uri = mRequest.getURI().toString().replaceAll("imax_token=[^&]*", "imax_token=***");
        	Logger.info("ConnectionTask",
        			"runTask   " + uri);
        	
        	LoggerUtil.getInstance().recordLog(
        			"runTask   " + uri);
            
        	// Blocks the pool thread until the response arrives or the client's own timeouts fire;
        	// this task arms no timer itself, since the timeout hooks below are empty.
        	HttpResponse response = mClient.execute(mRequest);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                // A failed body read throws, and the IOException catch below calls onError.
                String res = read(response);
                
                Logger.info("ConnectionTask", res);
                LoggerUtil.getInstance().recordLog(res);
                    
                // The callback runs on the pool thread. If onComplete itself throws a runtime
                // exception, the catch for Exception below also calls onError, so the caller sees
                // both.
                mCallback.onComplete(res);
            } else {
            	Logger.info("ConnectionTask",
            			"http error:" + status);
            	
            	LoggerUtil.getInstance().recordLog(
            			"http error:" + status);
            	
                mCallback.onError("http error:" + status);
            }
        } catch (ConnectTimeoutException e) {
            if (e.getMessage() != null) {
                mCallback.onError(e.getMessage());
            } else {
                mCallback.onError("ConnectTimeoutException");
            }
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            if (e.getMessage() != null) {
                mCallback.onError(e.getMessage());
            } else {
                mCallback.onError("SocketTimeoutException");
            }
            e.printStackTrace();
        } catch (SocketException e) {
            if (e.getMessage() != null) {
                mCallback.onError(e.getMessage());
            } else {
                mCallback.onError("SocketException");
            }
            e.printStackTrace();
        } catch (UnknownHostException e) {
            if (e.getMessage() != null) {
                mCallback.onError(e.getMessage());
            } else {
                mCallback.onError("UnknownHostException");
            }
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            if (e.getMessage() != null) {
                mCallback.onError(e.getMessage());
            } else {
                mCallback.onError("ClientProtocolException");
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (e.getMessage() != null) {
                mCallback.onError(e.getMessage());
            } else {
                mCallback.onError("IOException");
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                mCallback.onError(e.getMessage());
            } else {
                mCallback.onError("HTTP Unknown Exception");
            }
            e.printStackTrace();
        }
    }

    /**
     * Empty, so the pool's response, cancel and timeout hooks have no effect on this task.
     */
    public void onTaskResponse(int code) {
    }

    public void onCancelTask() {
    }

    public void setTimeoutTask(TimerTask timeoutTask) {
    }

    public void startTimeoutTimer() {
    }

    public void stopTimeoutTimer() {
    }
    
    /**
     * A null entity throws NullPointerException here, which is not caught locally and ends up as
     * onError in runTask; so does an IOException of the read (a dropped connection, a corrupt
     * gzip body).
     */
    private String read(HttpResponse response) throws IOException {
        String result = "";
        HttpEntity entity = response.getEntity();
        try {
            // For a non-repeatable entity a second getContent call throws IllegalStateException,
            // which the catch below logs and swallows.
            InputStream inputStream = entity.getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // Read response into a buffered stream
            Header header = response.getFirstHeader("Content-Encoding");
            // The match is case-insensitive and by substring, so values such as "GZIP" or "x-gzip"
            // are also unzipped.
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }
            
            int readBytes = 0;
            // Copies in 512-byte chunks, and the whole body is held in memory, so a 2 MB response
            // costs at least 2 MB of buffer plus the String built from it.
            byte[] sBuffer = new byte[512];
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }
            // Return result from buffered stream
            result = new String(content.toByteArray());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // Returns "" when the content was already consumed. The body is decoded with the platform
        // default charset, which is UTF-8 on Android.
        return result;
    }
    
}
