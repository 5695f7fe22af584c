/*
 * Builds the XML text of a message that asks to open or close one user's microphone. The
 * constructor turns a boolean into the device-action code, and the setters can replace the node ID
 * or that raw code. buildXML writes an MSG element whose five children always come in the order
 * len, version, reserved, userNodeID, deviceAction. The len, version and reserved values start as
 * "0".
 */
package com.ixvetia.vmall.sdk.android.huawei.conference.service.msg;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class MtgOpenMicMsg {
	private String TAG_root = "MSG";
	private String TAG_len = "len";
	private String TAG_version = "version";
	private String TAG_reserved = "reserved";
	private String TAG_userNodeID = "userNodeID";
	private String TAG_deviceAction = "deviceAction";

	/**
	 * These are package-visible, so code in the same package can change them before buildXML runs.
	 */
	String len = "0";
	String version = "0";
	String resvered = "0";
	private String userNodeID;
	private String deviceAction;
	
	public MtgOpenMicMsg(String userNodeID, boolean isOpen) { 
		this.userNodeID=userNodeID; 
		// "0" opens the microphone, "1" closes it
		this.deviceAction=isOpen? "0":"1"; 
	}

	public void setUserNodeID(String userNodeID){
		this.userNodeID = userNodeID; 
	}
	
	public String getUserNodeID(){
		return userNodeID; 
	}
	
	/**
	 * Takes the raw code, "0" to open or "1" to close, instead of the boolean the constructor
	 * maps.
	 */
	public void setDeviceAction(String deviceAction){
		this.deviceAction = deviceAction; 
	}
	
	public String getDeviceAction(){
		return deviceAction; 
	}

	public String buildXML(){
		XmlSerializer serializer = Xml.newSerializer();
		OutputStream outputStream = new ByteArrayOutputStream();
		try {
			serializer.setOutput(outputStream, "utf-8");
			// Writes the XML declaration with encoding utf-8 and standalone set to yes.
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, TAG_root);
			// The quote characters are part of the attribute value, so the serializer escapes them
			// and the output reads type="&quot;OpenMicMsg&quot;".
			serializer.attribute(null, "type", "\"OpenMicMsg\""); 
		
			serializer.startTag(null, TAG_len);
			serializer.text(len);
			serializer.endTag(null, TAG_len);
			
			serializer.startTag(null, TAG_version);
			serializer.text(version);
			serializer.endTag(null, TAG_version);
			
			serializer.startTag(null, TAG_reserved);
			serializer.text(resvered);
			serializer.endTag(null, TAG_reserved);
			
			serializer.startTag(null, TAG_userNodeID);
			serializer.text(userNodeID);
			serializer.endTag(null, TAG_userNodeID);

			serializer.startTag(null, TAG_deviceAction);
			serializer.text(deviceAction);
			serializer.endTag(null, TAG_deviceAction);

			serializer.endTag(null, TAG_root);
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If a serializer call throws, the exception is only printed, and whatever was written up
		// to that point is returned.
		return outputStream.toString();
	}
}
