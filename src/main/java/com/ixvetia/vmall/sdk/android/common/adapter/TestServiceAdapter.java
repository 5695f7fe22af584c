/*
 * Answers each request at once through onComplete with the request's toString, so Capability.setSa
 * can swap it in without network access.
 */
package com.ixvetia.vmall.sdk.android.common.adapter;

import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

/**
 * 测试用适配器：不发请求，直接把请求参数作为返回数据
 */
public class TestServiceAdapter extends ServiceAdapater {

	public static TestServiceAdapter getTestServiceAdapterInstance() {
		return new TestServiceAdapter();
	}

	@Override
	public void loadHttpRequest(ServiceRequest sRequest,ServiceCallback sCallback) {
		sCallback.onComplete(sRequest.toString());
	}

}
