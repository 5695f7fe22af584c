/*
 * Base for request senders. Subclasses implement loadHttpRequest to send a ServiceRequest and
 * report through a ServiceCallback. mRequest keeps the last request set.
 */
package com.ixvetia.vmall.sdk.android.common.adapter;

import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

public abstract class ServiceAdapater {
	
	protected ServiceRequest mRequest;
	
	protected ServiceAdapater(ServiceRequest sRequest) {
		mRequest = sRequest;
	}
	
	public ServiceAdapater() {
	}

	public ServiceRequest getsRequest() {
		return mRequest;
	}

	public void setsRequest(ServiceRequest sRequest) {
		this.mRequest = sRequest;
	}

	public abstract void loadHttpRequest(ServiceRequest sRequest,ServiceCallback sCallback);
	
}
