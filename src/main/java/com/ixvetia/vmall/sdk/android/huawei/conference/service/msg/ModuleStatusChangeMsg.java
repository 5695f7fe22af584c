/*
 * Carries a conference module status change: the module's numeric ID, its name and its new status,
 * all as public fields. It also defines the module ID constants as public static values.
 */
package com.ixvetia.vmall.sdk.android.huawei.conference.service.msg;

/**
 * 会议所有模块ID号的定义
 * */
// 模块变化消息体
public class ModuleStatusChangeMsg {
	    
	   public int moduleID;//<模块ID
	   public String moduleName;
	   public int newStatus;//<0 启用；1 关闭
	   /**
	    * Package-private, with no accessor, so only classes in this package can read or set it.
	    */
	   int len;

	 	/**
	 	 * The IDs are sparse and not all declared in numeric order (VIDEO 21 comes after
	 	 * REMOTEVIDEO 22), so they cannot serve as contiguous array indices. ALL is -1, outside
	 	 * the range of the others.
	 	 */
	 	public final static int CENWAVE_IID_ALL        = -1;
	    public final static int CENWAVE_IID_CLASSMGR   = 0;
	    public final static int CENWAVE_IID_PRESENTATION = 1;
	    public final static int CENWAVE_IID_COURSE = 6;
	    public final static int CENWAVE_IID_DOCUMENT = 11;
	    public final static int CENWAVE_IID_WHITEBOARD = 12;
	    public final static int CENWAVE_IID_WEB = 16;
	    public final static int CENWAVE_IID_MOV = 17;
	    public final static int CENWAVE_IID_REMOTEVIDEO = 22;
	    public final static int CENWAVE_IID_VIDEO      = 21;
	    public final static int CENWAVE_IID_AUDIO      = 26;
	    public final static int CENWAVE_IID_SCREENSHARING = 31;
	    public final static int CENWAVE_IID_CHAT       = 36;
	    public final static int CENWAVE_IID_QA         = 41;
	    public final static int CENWAVE_IID_TEST       = 46;
	    public final static int CENWAVE_IID_ATTENDEE   = 51;
	    public final static int CENWAVE_IID_CLASSINFO  = 52;
	    public final static int CENWAVE_IID_FILETRASFER= 53;
	    public final static int CENWAVE_IID_POLL       = 54;
	    public final static int CENWAVE_IID_BULLETIN   = 55;
	    public final static int CENWAVE_IID_PHONE      = 56;
	    public final static int CENWAVE_IID_AUDIOGATEWAY   = 59;
	    public final static int CENWAVE_IID_AUDIOWIZARD    = 60;

}
