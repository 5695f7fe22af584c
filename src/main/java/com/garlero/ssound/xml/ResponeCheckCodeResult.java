/*
 * Builds a CheckCodeRsp once, in the constructor, using the inherited regex helpers. The raw
 * response string stays available through asString.
 */
package com.garlero.ssound.xml;

import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;

public class ResponeCheckCodeResult extends GeneralParseXml {
	private String ResponseXml = "";
	private CheckCodeRsp checkCodeResult = null;

	public ResponeCheckCodeResult(String xmlstr) throws Exception {
		init(xmlstr);
	}
	
	private void init(String xmlstr) throws Exception {
		ResponseXml = xmlstr; 
		if(PreferencesConfig.LOG_ENABLE)
			Log.v("xx", ResponseXml);
		checkCodeResult = new CheckCodeRsp();
		// The code is searched only within what getresult returns and converted by strToInt. Desc
		// is searched in the whole response.
		checkCodeResult.setResult(strToInt(getRegexParameter(getresult(ResponseXml),"code")));
		checkCodeResult.setDesc(getRegexParameter(ResponseXml,"desc"));
   }

	public String asString() {
		return this.ResponseXml;
		}
	
	 public CheckCodeRsp getcheckCodeRsp() {
			return checkCodeResult;
		}
}
