/*
 * Holds the numeric codes that identify messages. The int MCMSG_ codes travel with XML through
 * NativeFunc.handleMsg, as ConferenceService does with MCMSG_JOIN_CONF, MCMSG_LEAVE_CONF and
 * MCMSG_ACTION_MIC. The byte constants form separate groups (IM_, USERDATA_, PT_) whose values
 * overlap across groups, so a value only has meaning inside its own group.
 */
package com.ixvetia.vmall.sdk.android.huawei.conference.mtg;

/**
 * Final with a private constructor, so it is used only through its static constants and never
 * instantiated.
 */
public final class MsgType {
	/**
	 * Codes in the 0x1000 range are ones the client sends. For example MCMSG_JOIN_CONF is 0x1001,
	 * or 4097, and is passed with the join XML.
	 */
	public static final int MCMSG_JOIN_CONF = 0x1001; //用户加入会议
	public static final int MCMSG_LEAVE_CONF = 0x1002; //用户离开会议
	public static final int MCMSG_SEND_CHAT_MSG = 0x1006; //发送聊天信息
	/**
	 * The 0x1000 codes are not in numeric order here (0x1020 comes before 0x1014), so check the
	 * whole class for clashes when adding one.
	 */
	public static final int MCMSG_SET_RAISEHAND = 0x1020; //修改用户举手状态
	public static final int MCMSG_ACTION_MIC = 0x1014; //打开或关闭麦克风
	public static final int MCMSG_ACTION_VIDEO = 0x1012; //打开或关闭摄像头
	public static final int MCMSG_SET_HOST = 0x1021; //修改主持人
	public static final int MCMSG_SET_PRES = 0x1010;
	public static final int MCMSG_USER_EJECT = 0x1013;
	public static final int MCMSG_TERMINAL_CONF = 0x1022;
	/**
	 * The 0x3000 range groups the document-sharing codes; MCMSG_TAG_START is 0x3000 plus 13.
	 */
	public static final int MCMSG_PS_START = 0x3001; //开始演示文档.
	public static final int MCMSG_PS_NEWDOC = 0x3002; //演示新的共享文档数据
	public static final int MCMSG_PS_DELDOC = 0x3003; //共享的文档被删除
	public final static int MCMSG_PS_LASERPOINT_SHOW =	0x3004;//开启共享激光笔
	public final static int MCMSG_PS_LASERPOINT_HIDE =	0x3005;//关闭共享激光笔
	public final static int MCMSG_PS_LASERPOINT_MOVE =	0x3006;//更改激光笔坐标
	public final static int MCMSG_PS_DRAW	=			0x3007;//绘制数据
	public final static int MCMSG_PS_REDRAW	=			0x3008;//重绘数据
	public final static int MCMSG_TAG_START	=			0x300d;//标注功能开启
	public final static int MCMSG_TAG_END =				0x300e;//标注功能结束

	/**
	 * The 0x2000 range holds codes whose comments describe results and notifications coming back,
	 * such as the join result and user join or leave.
	 */
	public static final int MCMSG_JOIN_RESULT = 0x2001; //用来返回用户加入会议的结果
	public static final int MCMSG_RECV_CHAT_MSG = 0x2002; //用来返回聊天信息
	public static final int MCMSG_SHARE_INFO = 0x2005;
	public static final int MCMSG_VA_STATUS = 0x2006; //当前会议哪些用户在说话/没有说话
	public static final int MCMSG_CONF_TERMINATE = 0x2007; //会议结束
	public static final int MCMSG_HOST_INFO = 0x2008; //主持人参数
	public static final int MCMSG_PRESENTER_INFO = 0x2009; //演示者信息
	public static final int MCMSG_USER_JOIN = 0x2012; //用户加入会议
	public static final int MCMSG_USER_LEAVE = 0x2013; //用户离开会议
	public static final int MCMSG_NET_BROKEN = 0x2014; //网络断开
	public static final int MCMSG_VEDIO_DATA = 0x2015;
	public static final int MCMSG_STATUS_CHANGE = 0x2016;
	public static final int MCMSG_STOP_SHARING = 0x2018; //停止共享
	public static final int MCMSG_ME_EJECTED = 0x2019; //被踢出
	public static final int MCMSG_MIC_STATUS = 0x2020;
	public static final int MCMSG_CONF_MODE = 0x2021;
	/**
	 * Listed out of order: 0x2004 falls between MCMSG_RECV_CHAT_MSG and MCMSG_SHARE_INFO by value.
	 */
	public static final int MCMSG_RECV_SHARED_DATA = 0x2004;
	/**
	 * Its value is in the 0x1000 range even though it sits among the 0x2000 codes.
	 */
	public final static int MSG_NOTIFYVIDEOINFO = 0x1018;//通知c++摄像头数据
	
	/**
	 * At -1 this is below every other IM_ value, so it cannot collide with any of them.
	 */
	public static final byte IM_INVALID                    =  -1;

	/**
	 * Byte constants must fit in -128 to 127. A new value above 127 would not compile without a
	 * cast, and IM_P2PDATA at 105 is the highest used.
	 */
	public static final byte IM_HEARTBEAT                  =   0;    /* 心跳 */
	public static final byte IM_HELLO                      =   1;    /* 建链请求 */
	/**
	 * Each acknowledgement shown in this group is its request value plus one, as with IM_HELLO 1
	 * and IM_HELLOACK 2, or IM_LOGOUT 8 and IM_LOGOUTACK 9.
	 */
	public static final byte IM_HELLOACK                   =   2;    /* 建链应答 */
	public static final byte IM_LOGIN                      =   3;    /* 登录请求 */
	public static final byte IM_LOGINACK                   =   4;    /* 登录应答 */
	public static final byte IM_CHAT                       =   5;    /* 聊天 */
	public static final byte IM_CHATSTATE                  =   6;    /* 聊天状态 */
	public static final byte IM_USERSTATE                  =   7;    /* 用户状态 */
	public static final byte IM_LOGOUT                     =   8;    /* 退出请求 */
	public static final byte IM_LOGOUTACK                  =   9;    /* 退出应答 */
	/**
	 * IM_USERDATA is 21, the same value as USERDATA_TRANSFERGROUP and PT_OPT_MTG, so the
	 * surrounding message type decides which group applies.
	 */
	public static final byte IM_USERDATA                   =  21;    /* 用户数据查询 */
	/**
	 * At 67 this is out of sequence with its neighbours and does not clash with any other IM_
	 * value.
	 */
	public static final byte IM_PT                         =  67;    /* 定制 */
	/**
	 * 23 is also USERDATA_STAFFQUERY and PT_QUE_MTGLST; the overlap is fine only because the
	 * groups are separate namespaces.
	 */
	public static final byte IM_P2PCONTROL				   =  23;	  /*视频连接控制*/
	public static final byte IM_P2PCONTROLACK			   =  24;
	public static final byte IM_JOINGROUP                  =  25;    /* 加入会话组*/
	public static final byte IM_JOINGROUPACK               =  26;
	public static final byte IM_LEAVEGROUP                 =  27;    /* 退出会话组*/
	public static final byte IM_LEAVEGROUPACK              =  28;
	public static final byte IM_NOTIFYGROUP                =  29;	  /* 通知组状态 */
	public static final byte IM_TEMPGROUP                  =  30;    /* 临时组 */
	public static final byte IM_MANAGEGROUP                =  31;	  /*会话组创建删除*/
	public static final byte IM_FRIEND                     =  32;
	public static final byte IM_FRIENDACK                  =  33;
	public static final byte IM_KICKOUT                    =  34;
	public static final byte IM_GETSYSURL                  =  37;
	public static final byte IM_GETUSERNUM                 =  43;
	public static final byte IM_GETUSERNUMACK              =  44;
	public static final byte IM_NOTIFY                     =  45;
	public static final byte IM_GROUP                      =  46;	  /* 会话组管理 */
	public static final byte IM_GROUPACK                   =  47;

	public static final byte IM_PEEK_USERSTATE             =  48;    /* 查看用户状态*/
	public static final byte IM_PEEK_USERSTATE_ACK         =  49;
	public static final byte IM_PEEK_OFFLINE_MESSAGE       =  50;    /* 获取离线消息*/
	public static final byte IM_PEEK_OFFLINE_MESSAGE_ACK   =  51;
	/**
	 * Listed before IM_REGISTER_STATE_MESSAGE though its value is higher (62 against 59), so order
	 * in the file does not follow value.
	 */
	public static final byte IM_SET_USER_STATE       	   =  62;    /* 用户状态设置*/
	public static final byte IM_SET_USER_STATE_ACK       =  63;
	public static final byte IM_REGISTER_STATE_MESSAGE  		=  59;    /* 用户状态注册 */
	public static final byte IM_REGISTER_STATE_MESSAGE_ACK 		=  60;

	public static final byte IM_P2PDATA                  = 105;    /*IM P2P 传输*/


	/**
	 * Every USERDATA_ request in this class has an odd value and its ACK is one higher. For
	 * example USERDATA_GETIMAGE is 35 and USERDATA_GETIMAGEACK is 36.
	 */
	public static final byte USERDATA_USERPROFILE            =   1;

	public static final byte USERDATA_USERPROFILEACK         =   2;
	public static final byte USERDATA_SERVICEPROFILE         =   3;
	public static final byte USERDATA_SERVICEPROFILEACK      =   4;
	public static final byte USERDATA_MODIFYPWD              =   5;

	public static final byte USERDATA_MODIFYPWDACK           =   6;
	public static final byte USERDATA_REFRESHIMAGES          =   7;    /* 刷新头像 */
	public static final byte USERDATA_REFRESHIMAGESACK       =   8;
	public static final byte USERDATA_GETFRIEND              =   9;    /* 获取好友信息 */
	public static final byte USERDATA_GETFRIENDACK           =  10;
	public static final byte USERDATA_SETFRIEND              =  11;    /* 插入好友信息 */
	public static final byte USERDATA_SETFRIENDACK           =  12;
	public static final byte USERDATA_GETCONTACT             =  13;    /* 获取联系人信息*/
	public static final byte USERDATA_GETCONTACTACK          =  14;

	public static final byte USERDATA_SETCONTACT             =  15;    /* 插入/删除联系人信息 */
	public static final byte USERDATA_SETCONTACTACK          =  16;
	public static final byte USERDATA_MODIFYUSERINFO         =  17;    /* 修改VM用户信息<USERINFO/> 密码和头像之外*/
	public static final byte USERDATA_MODIFYUSERINFOACK      =  18;
	public static final byte USERDATA_SETUSERGROUP           =  19;    /* 设置组信息 */
	public static final byte USERDATA_SETUSERGROUPACK        =  20;
	/**
	 * 21 and 22 here match IM_USERDATA and PT_OPT_ACK by value, but they belong to a different
	 * group.
	 */
	public static final byte USERDATA_TRANSFERGROUP          =  21;    /* 整组迁移 */
	public static final byte USERDATA_TRANSFERGROUPACK       =  22;
	public static final byte USERDATA_STAFFQUERY             =  23;    /* 获取员工信息 mboss接口*/
	public static final byte USERDATA_STAFFQUERYACK          =  24;
	public static final byte USERDATA_TEAMQUERY              =  25;    /* 获取团队信息 */
	public static final byte USERDATA_TEAMQUERYACK           =  26;
	public static final byte USERDATA_TEAMMEMBERQUERY        =  27;    /* 获取团队成员信息 扩展mboss接口*/
	public static final byte USERDATA_TEAMMEMBERQUERYACK     =  28;
	public static final byte USERDATA_IMGROUPQUERY           =  29;    /* 获取会话组列表 */
	public static final byte USERDATA_IMGROUPQUERYACK        =  30;
	public static final byte USERDATA_GETIMGROUPINFO         =  31;    /* 获取会话组信息 */
	public static final byte USERDATA_GETIMGROUPINFOACK      =  32;
	public static final byte USERDATA_GETIMGROUPMEMBERS      =  33;    /* 获取会话组成员列表 */
	public static final byte USERDATA_GETIMGROUPMEMBERSACK   =  34;
	public static final byte USERDATA_GETIMAGE               =  35;    /* 获取头像 */
	public static final byte USERDATA_GETIMAGEACK            =  36;    /* 获取头像*/
	public static final byte USERDATA_SETIMAGE               =  37;    /* 设置头像 */
	public static final byte USERDATA_SETIMAGEACK            =  38;    /* 设置头像 */
	public static final byte USERDATA_GETUSERINFO            =  39;    /* 获取VM用户信息 */
	public static final byte USERDATA_GETUSERINFOACK         =  40;
	public static final byte USERDATA_DEPTMEMQUERY           =  41;    /* 获取部门下成员列表 */
	public static final byte USERDATA_DEPTMEMQUERYACK        =  42;

	public static final byte USERDATA_IMGROUPMEMQUERY        =  43;    /* 获取会话组成员状态列表 */
	public static final byte USERDATA_IMGROUPMEMQUERYACK     =  44;

	public static final byte USERDATA_GETDIRTYWORD           =  45;    /* 获取私信敏感词 */
	public static final byte USERDATA_GETDIRTYWORDACK        =  46;    /* 获取私信敏感词 */
	public static final byte USERDATA_GETREGIONCTRL          =  47;    /* 获取区域策略 */
	public static final byte USERDATA_GETREGIONCTRLACK       =  48;    /* 获取区域策略 */

	public static final byte USERDATA_DEPTQUERY              =  49;    /* 获取部门列表 */
	public static final byte USERDATA_DEPTQUERYACK           =  50;    /* 获取部门列表 */

	public static final byte USERDATA_MODIFYSOFTSWITCHADDRESS    =  51;    /* 修改软交换地址 */
	public static final byte USERDATA_MODIFYSOFTSWITCHADDRESSACK    =  52;    /* 修改软交换地址 */

	public static final byte USERDATA_SOFTCOAREA    	     =  53;    /* 获取是可视化软交换区域 */
	public static final byte USERDATA_SOFTCOAREAACK  		 =  54;    /* 获取是可视化软交换区域 */


	public static final byte USERDATA_SETUSERGROUPINDEX      =  55;
	public static final byte USERDATA_SETUSERGROUPINDEXACK   =  56;

	public static final byte USERDATA_SETGROUPMSGPOLICY      =  57;
	public static final byte USERDATA_SETGROUPMSGPOLICYACK   =  58;

	public static final byte USERDATA_SETFRIENDNOTIFY        =  59;
	public static final byte USERDATA_SETFRIENDNOTIFYACK     =  60;

	public static final byte USERDATA_SETNOTIFYPOLICY        =  61;
	public static final byte USERDATA_SETNOTIFYPOLICYACK     =  62;

	//WAPVM企业信息接口
	public static final byte USERDATA_CORPINFOQUERY          =  63;
	public static final byte USERDATA_CORPINFOQUERYACK       =  64;

	//定制
	public static final byte PT_OPT_MTG                      =  21;    /* 操作会议 */
	public static final byte PT_OPT_ACK                      =  22;
	public static final byte PT_QUE_MTGLST                   =  23;    /* 查询会议列表 */
	public static final byte PT_QUE_MTGLST_ACK               =  24;
	/**
	 * 25 has no ACK in this group, unlike the two PT_ requests above it.
	 */
	public static final byte PT_PUSH_MSG                     =  25;    /* 推送消息 */

	/**
	 * Blocks creating instances, since the class only carries constants.
	 */
	private MsgType() {}
}
