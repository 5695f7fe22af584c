package com.ixvetia.vmall.sdk.android.huawei.conference.common;

/**
 * 
 * 类描述：会议信息
 * 
 */
public class MtgInfo {
	/**
	 * All fields are package-private, so only classes in this package can read or set them.
	 */
	String mtgName; // 会议名称
	String startTime; // 开始时间
	String duration; // 会议持续时间
	String confId; // mc会议id
	/**
	 * Passwords start out as empty strings rather than null.
	 */
	String mtgPwd = ""; // 用户密码
	String hostKey = ""; // 主持人密码
	String maxUserNum; // 最大参会人数
	String mstate; // 会议状态
	String hostId; // 会议主持人ID
	String presId; // 演示人ID

	String emails; // 参会人的账号
	String userAccounts; // 参会人员user_account:password列表

	String siteId; // 服务器分配的站点标示
	String cryptKey; // 加密密钥
	String serverIPs; // 服务器IP或域名，MC地址
}
