/*
 * Runs conference operations over two channels. Management calls (create, end, state, params)
 * become GET requests to paths under mBaseUrl, carrying auth entries and ep_id, with results
 * passed to a ServiceCallback. In-meeting actions (join, leave, microphone) are built as XML and
 * handed to NativeFunc.handleMsg with a MsgType code. joinConf sets up the session that leaveConf
 * later reads: it initializes the native layer, stores the conference and user ids in
 * currentMtgInfo, then fetches the conference parameters and sends the join message.
 */
package com.ixvetia.vmall.sdk.android.huawei.conference;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.log.LoggerUtil;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;
import com.ixvetia.vmall.sdk.android.huawei.conference.common.CurrentMtgInfo;
import com.ixvetia.vmall.sdk.android.huawei.conference.common.IfConfCallBack;
import com.ixvetia.vmall.sdk.android.huawei.conference.mtg.MsgType;
import com.ixvetia.vmall.sdk.android.huawei.conference.mtg.NativeFunc;
import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.McCreate;
import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.McJoin;
import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.McQuit;
import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.MtgOpenMicMsg;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setEpID, getEpID, addAuthHeader, mBaseUrl, sa and HTTP_GET are not declared here, so they come
 * from Capability.
 */
public class ConferenceService extends Capability {

	private static final String TAG = "ConferenceService";

	// 创建会议
	public static final String CREATE_CONF_API_URL = "/conference/manage/create";
	// 结束会议
	public static final String END_CONF_API_URL = "/conference/manage/terminate";
	// 获取会议状态
	public static final String GET_CONF_STATE_API_URL = "/conference/manage/conf_state";
	// 获取会议参数
	public static final String GET_CONF_PARAMS_API_URL = "/conference/manage/params";
	// 默认的用户EPID
	private static final String DEFAULT_CONFERENCE_EPID = "default";

	/**
	 * Holds the most recently built XML message and is overwritten by the join callback, leaveConf
	 * and micSwitch.
	 */
	private String xmlStr;
	private NativeFunc nativeFunc;
	/**
	 * Per-instance session state: joinConf fills it, and leaveConf reads confID and username from
	 * it.
	 */
	private CurrentMtgInfo currentMtgInfo;

	private ConferenceService(String epId) {
		super.setEpID(epId);
		nativeFunc = new NativeFunc();
		currentMtgInfo = new CurrentMtgInfo();
	}

	/**
	 * 获取会议工具实例
	 */
	public static ConferenceService getConferenceServiceInstance() {
		// Each call creates a new instance with its own session state, so leaveConf on a different
		// instance does not see an earlier joinConf's conference.
		return new ConferenceService(DEFAULT_CONFERENCE_EPID);
	}

	/**
	 * 创建会议
	 * 
	 * @param create
	 *            创会实例
	 * @param sCallback
	 *            回调函数
	 */
	public synchronized void creatConf(McCreate create,
			ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		// Optional fields are added only when non-null, so an unset field is left out of the
		// request instead of being sent empty.
		if (create.getConfName() != null) {
			params.put("mtg_name", create.getConfName());
		}
		if (create.getHostKey() != null) {
			params.put("host_key", create.getHostKey());
		}
		if (create.getConfKey() != null) {
			params.put("mtg_pwd", create.getConfKey());
		}
		if (create.getDuration() != null) {
			params.put("duration", create.getDuration());
		}
		if (create.getMaxUserNum() != null) {
			params.put("max_user_num", create.getMaxUserNum());
		}
		addAuthHeader(params);
		params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + CREATE_CONF_API_URL);
		Logger.info("ConferenceService->creatConf", sr.toString());
		// The method returns at once, and the outcome is passed to sCallback.
		sa.loadHttpRequest(sr, sCallback);
	}

	/**
	 * 获取会议参数
	 * 
	 * @param conf_id
	 *            会议id
	 * @param sCallback
	 *            回调函数
	 */
	private synchronized void getConfParams(String conf_id,
			ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		params.put("conf_id", conf_id);
		addAuthHeader(params);
		params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_CONF_PARAMS_API_URL);
		Logger.info("ConferenceService->getConfParams", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

	public synchronized int joinConf(String confID, final String username,
			final String userID, final IfConfCallBack ifcallback)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Only a result of 1 is treated as success; with any other value nothing is stored or
		// requested, and that value is returned as is.
		int resultInit = nativeFunc.initConf(0, null, null, ifcallback);
		if (resultInit == 1) {
			Logger.info("ConferenceService->initConf", "会议初始化成功");
			// Stored before the params request so the callback can build the join message from the
			// session.
			currentMtgInfo.setConfID(confID);
			currentMtgInfo.setUsername(username);
			currentMtgInfo.setUserID(userID);

			getConfParams(confID, new ServiceCallback() {
				@Override
				public void onError(String error) {
					// Request errors forward the error text itself, while parse or ret failures
					// report "1".
					ifcallback.mtgJoinResult(error);
				}

				@Override
				public void onComplete(String response) {
					Logger.info("ConferenceService->getConfParams 返回参数", response);
					// If parsing fails, jsonObject stays null and the else branch reports failure.
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// ret must be the string "0"; optString yields "" for a missing key, so a
					// response without ret counts as failure.
					if (jsonObject != null && jsonObject.optString("ret").equals("0")) {
						// 把服务器返回的数据填入当前会议session结构中
						currentMtgInfo.setConfKey(jsonObject
								.optString("conf_key"));
						currentMtgInfo.setHostKey(jsonObject
								.optString("host_key"));
						currentMtgInfo
								.setSiteId(jsonObject.optString("site_id"));
						currentMtgInfo.setCryptKey(jsonObject
								.optString("crypt_key"));
						currentMtgInfo.setServerIP(jsonObject
								.optString("server_ip"));
						currentMtgInfo.setStartTime(jsonObject
								.optString("conf_start_time"));
						currentMtgInfo.setEndTime(jsonObject
								.optString("conf_end_time"));

						// The join message takes the session's crypt key as confkey, with fixed
						// len "10", version "0", reserved "0", flag "2" and an empty password and
						// end time.
						McJoin mcJoin = new McJoin();
						mcJoin.setConfID(currentMtgInfo.getConfID());
						mcJoin.setUsername(currentMtgInfo.getUsername());
						mcJoin.setLen("10");
						mcJoin.setVersion("0");
						mcJoin.setReserved("0");
						mcJoin.setFlag("2");
						mcJoin.setPasswd("");
						mcJoin.setUserID(currentMtgInfo.getUserID());
						mcJoin.setServerip(currentMtgInfo.getServerIP());
						mcJoin.setConfkey(currentMtgInfo.getCryptKey());
						mcJoin.setEndtime("");
						mcJoin.setSiteID(currentMtgInfo.getSiteId());
						mcJoin.addList(mcJoin);
						// 创建加会请求xml
						try {
							// buildXML exceptions are only printed here, and the handleMsg call
							// below still runs.
							xmlStr = mcJoin.buildXML();
							Logger.info("ConferenceService->joinConf", xmlStr);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						NativeFunc.handleMsg(MsgType.MCMSG_JOIN_CONF, xmlStr);
					} else {
						Logger.info("ConferenceService->getConfParams 返回参数：",
								"获取会议参数失败");
						ifcallback.mtgJoinResult("1");
					}
				}
			});
		} else
			Logger.info("ConferenceService->initConf", "会议初始化失败");

		// Reports only whether native init succeeded, and the join outcome is not reflected in
		// this value.
		return resultInit;
	}

	public synchronized int leaveConf() throws IllegalArgumentException,
			IllegalStateException, IOException {
		Logger.info("ConferenceService->leaveConf", "leave Conf");
		LoggerUtil.getInstance().recordLog("leave Conf");
		McQuit mcQuit = new McQuit();
		mcQuit.setLen("10");
		mcQuit.setVersion("0");
		mcQuit.setReserved("0");
		mcQuit.setConfID(currentMtgInfo.getConfID());
		mcQuit.setUsername(currentMtgInfo.getUsername());

		// Unlike in joinConf, a buildXML exception propagates here, so neither the leave message
		// nor mcFinish runs.
		xmlStr = mcQuit.buildXML();
		Logger.info("ConferenceService->leaveConf", xmlStr);
		NativeFunc.handleMsg(MsgType.MCMSG_LEAVE_CONF, xmlStr);

		// The leave message goes out before the native layer is finished, and mcFinish's result is
		// returned.
		return nativeFunc.mcFinish();
	}

	public synchronized void micSwitch(String nodeID, boolean turnOnOff)
			throws IllegalArgumentException, IllegalStateException, IOException {
		MtgOpenMicMsg mtgOpenMicMsg = new MtgOpenMicMsg(nodeID, turnOnOff);
		xmlStr = mtgOpenMicMsg.buildXML();
		Logger.info("ConferenceService->micSwitch", xmlStr);
		// No session state is read here; the target node comes only from nodeID.
		NativeFunc.handleMsg(MsgType.MCMSG_ACTION_MIC, xmlStr);
	}

	/**
	 * 结束会议
	 * 
	 * @param conf_id
	 *            会议id
	 * @param sCallback
	 *            回调函数
	 */
	public synchronized void endConf(String conf_id, ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		params.put("conf_id", conf_id);
		addAuthHeader(params);
		params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + END_CONF_API_URL);
		Logger.info("ConferenceService->endConf", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

	/**
	 * 获取会议状态
	 * 
	 * @param conf_id
	 *            会议id
	 * @param sCallback
	 *            回调函数
	 */
	public synchronized void getConfState(String conf_id,
			ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		// Auth entries are added before conf_id here, unlike in the other builders; in a HashMap
		// this only matters if addAuthHeader writes the same keys.
		addAuthHeader(params);
		params.put("conf_id", conf_id);
		params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_CONF_STATE_API_URL);
		Logger.info("ConferenceService->getConfState", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

}
