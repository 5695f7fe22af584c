/*
 * Parses a send-code response in the constructor into a SendCodeRsp. It holds the result and desc,
 * plus sendNum, countNum and sendId, which are kept as strings.
 */
package com.garlero.ssound.xml;

import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;

public class ResponeSendCodeResult extends GeneralParseXml {
	private String ResponseXml = "";
	private SendCodeRsp sendCodeResult = null;

	public ResponeSendCodeResult(String xmlstr) throws Exception {
		init(xmlstr);
	}
private void init(String xmlstr) throws Exception {
		ResponseXml = xmlstr; 
		// The raw response is logged only when LOG_ENABLE is set.
		if(PreferencesConfig.LOG_ENABLE)
			Log.v("xx", ResponseXml);
		sendCodeResult = new SendCodeRsp();
		// As in the check-code parser, code comes from getresult's extract. The remaining fields
		// come from the whole response.
		sendCodeResult.setResult(strToInt(getRegexParameter(getresult(ResponseXml),"code")));
		sendCodeResult.setDesc(getRegexParameter(ResponseXml,"desc"));
		sendCodeResult.setSendNum(getRegexParameter(ResponseXml,"sendNum"));
		sendCodeResult.setCountNum(getRegexParameter(ResponseXml,"countNum"));
		sendCodeResult.setSendId(getRegexParameter(ResponseXml,"sendId"));
	}
public String asString() {
	return this.ResponseXml;
	}

public SendCodeRsp getSendCodeRsp() {
	return sendCodeResult;
}
   
}
