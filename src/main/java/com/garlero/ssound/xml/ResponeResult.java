/*
 * Extracts code and desc from a response string into a Respone during construction. Any exception
 * from the helpers propagates out of the constructor.
 */
package com.garlero.ssound.xml;

import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;

public class ResponeResult extends GeneralParseXml {
	private String ResponseXml = "";
	private Respone respone = null;
	public ResponeResult(String xml)throws Exception  {
		init(xml);
	}
	
	
    private void init(String xml) throws  Exception{
    	ResponseXml = xml;
    	if(PreferencesConfig.LOG_ENABLE)
		Log.v("xx",ResponseXml);
    	respone = new Respone();
    	 // Unlike the check-code and send-code parsers, this searches for code in the full
    	 // response rather than in getresult's output.
    	 respone.setCode(strToInt(getRegexParameter(ResponseXml, "code")));
         respone.setDesc(getRegexParameter(ResponseXml, "desc"));
        
    	
	}
    
    public String asString() {
		return this.ResponseXml;
		}
    
    
    public Respone getRsp() {
		return respone;
	}
}
