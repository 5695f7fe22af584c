package com.ixvetia.vmall.sdk.android.common.utils;

import static org.junit.Assert.assertEquals;

import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringOperateTest {

    @Test
    public void encodesParametersAndSendsANullTokenEmpty() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("mtg_name", "周会 a&b");
        params.put("imax_token", null);
        ServiceRequest request = new ServiceRequest();
        request.setParams(params);

        assertEquals("mtg_name=%E5%91%A8%E4%BC%9A+a%26b&imax_token=", StringOperate.urlEncode(request));
    }
}
