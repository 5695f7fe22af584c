package com.ixvetia.vmall.sdk.android.huawei.conference.common;

import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.MtgOpenMicMsg;

/**
 * 
 * 类描述：和会议有关的回调函数
 */
public interface IfConfCallBack {
	/** 加会结果通知 */
	public void mtgJoinResult(String confResult);

	/** 结束会议 */
	public void mtgTerminal();

	/** 有新的参会人员 */
	public void addToUserList(MtgUserInfo userInfo);

	/** 有人退出会议 */
	public void removeFromUserList(String userNodeID);

	/** 麦克风状态响应 */
	public void handelMicStatusMsg(MtgOpenMicMsg micStatus);

	/** 网络异常 */
	public void ntgNetBroken();
}
