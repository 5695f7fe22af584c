package com.ixvetia.vmall.sdk.android.huawei.conference.common;

import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.McChatContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：加会用户信息
 */
public class MtgUserInfo {
	public static final int DEVICE_TYPE_PC = 1;
	public static final int DEVICE_TYPE_PAD = 2;
	public static final int DEVICE_TYPE_PHONE = 3;

	public static final int MEMBER_TAG_NORMAL = 0;
	public static final int MEMBER_TAG_MYSELF = 1;
	public static final int MEMBER_TAG_HOST = 2;
	public static final int MEMBER_TAG_PRESENTER = 3;

	/**
	 * Status flags are kept twice, as strings (hasMic, hasCamera) and as booleans (micStatus,
	 * cameraStatus). Each pair has to be kept in step by whoever updates it.
	 */
	public String userNodeID; // 成员ID
	public String userName; // 成员名字
	public String hasMic; // 麦克风状态
	public String hasCamera; // 摄像头状态
	public String isLocalUser; // 是否我方成员？
	public int deviceType; // 设备类型
	public boolean handsUp; // 是否举手了？
	public boolean cameraStatus; // 摄像头状态
	public boolean micStatus = false; // 麦克风状态
	/**
	 * A new member starts with no unread chat, so newMsgCount is 0 and hasRead is true.
	 */
	public boolean hasRead = true; // 最新消息是否已读
	public int newMsgCount = 0; // 新消息的条数
	/**
	 * Takes the MEMBER_TAG_* constants, and deviceType takes the DEVICE_TYPE_* constants.
	 */
	public int memberTag; //成员标识  0，正常参与者 1，操作用户自己 2，主持人 3，演示者

	//会议中的聊天信息
	public List<McChatContent> mtgChat = new ArrayList<McChatContent>();
}
