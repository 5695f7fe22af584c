/*
 * Records one voice clip to an AMR file on its own thread. When recording ends, it sends the clip
 * as a base64 XMPP chat message to contact mUid and posts a local chat entry through DataLogic.
 * startRecording must set isRecording before run reaches its loop, or recording stops right after
 * starting. endRecording(false) ends recording without sending. Every failure is reported as
 * WHAT_RECORD_AUDIO_ERROR through notifyRecordError.
 */
package com.garlero.common;

import android.media.MediaRecorder;
import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.xmpp.XmppManager;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.content.UserNode;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ThreadRecord extends Thread {
	private final String TAG = "ThreadRecord";
	/**
	 * Volatile so that a change made by another thread through endRecording is seen by run's loop.
	 */
	public volatile boolean isRecording = false;
	private long mRecordTime;
	/**
	 * Starts true and is changed only by endRecording or notifyRecordError.
	 */
	private boolean isSendMessage = true;
	public String mUid;
	public MediaRecorder mMediaRecorder;
	public File myRecAudioFile;

	public ThreadRecord(String uid) {
		mUid = uid;
	}

	public void startRecording() {
		isRecording = true;
	}

	public void endRecording(boolean sendMessage) {
		isRecording = false;
		isSendMessage = sendMessage;
	}

	@Override
	public void run() {
		if (PreferencesConfig.LOG_ENABLE)
			Log.i(TAG, "线程开始了");
		startRecord();
		// Blocks here until endRecording or notifyRecordError clears the flag.
		while (isRecording) {
		}
		stopRecord();
		if (PreferencesConfig.LOG_ENABLE)
			Log.i(TAG, "线程结束了");
	}

	private void startRecord() {
		try {
			if (PreferencesConfig.LOG_ENABLE)
				Log.i(TAG, "开始录音-----------------------");
			mRecordTime = System.currentTimeMillis();
			// The file is named <mUid>_<time suffix>.amr inside the audio directory.
			myRecAudioFile = new File(PublicUtil.getAudioDirFile(), mUid + "_"
					+ PublicUtil.getTimeSuffix(System.currentTimeMillis())
					+ ".amr");
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IllegalStateException e) {
			// While recording, this clears isRecording and isSendMessage. The loop in run then
			// ends at once and stopRecord sends nothing.
			notifyRecordError("录音失败，请重试！");
			Log.i(TAG, "mMediaRecorder state" + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			notifyRecordError("录音失败，请重试！");
			Log.i(TAG, "文件与入错误！" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			notifyRecordError("录音失败，请重试！");
			Log.i(TAG, "Exception startRecord : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecord() {
		// Converts to whole seconds, rounding half up, with a minimum of 1: 2499 ms gives 2, 2500
		// ms gives 3, and 300 ms gives 0, which becomes 1.
		mRecordTime = System.currentTimeMillis() - mRecordTime;
		// 毫秒换算为秒，四舍五入
		mRecordTime = mRecordTime % 1000 >= 500 ? mRecordTime / 1000 + 1 : mRecordTime / 1000;
		mRecordTime = mRecordTime >= 1 ? mRecordTime : 1;
		if (mMediaRecorder != null) {
			try {
				// A stop failure is only logged; release still runs in finally, and the reference
				// is dropped so it is not reused.
				mMediaRecorder.stop();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				mMediaRecorder.release();
			}
			mMediaRecorder = null;
		}
		if (isSendMessage) {
			sendRecord();
		}
	}

	/**
	 * 发送录音
	 */
	private void sendRecord() {
		// The contact supplies the XMPP address, display name and phone for the message.
		ContactEntity buddy = DataLogic.getInstance().getContactByUid(mUid);
		if (buddy == null) {
			if (PreferencesConfig.LOG_ENABLE)
				Log.i(TAG, "录音失败 获取该好友为null");
			notifyRecordError("录音失败，请重试！");
		} else {
		 MessageContent msg = new MessageContent();
         msg.setFromName(PreferencesConfig.getUserNickName());
         msg.setFromUid(PreferencesConfig.getUserNumber());
         msg.setType("MSG_AUDIO");
         // The whole recorded file is base64-encoded into the message attachment.
         String strBase64 = Base64.encodeFromFile(myRecAudioFile.getPath());
         msg.setAttachment(strBase64);
         msg.setAudioTime(mRecordTime+"");
         Vector<UserNode> toList = new Vector<UserNode>();
         UserNode toUser = new UserNode();
         toUser.setToname(buddy.getName());
         toUser.setUid(mUid);
         toList.add(toUser);
         msg.setToList(toList);

		try {
			// A false return or an exception reports an error and skips the local chat entry.
			boolean resultBool = XmppManager.getXmppManager().sendChat(buddy.getXmppUrl(), msg.toCvttXml());
			if(!resultBool){
				notifyRecordError("发送录音失败，请稍后重试！");
				return;
			}
		} catch (Exception e) {
			 Log.e(TAG, e.toString());
			 notifyRecordError("发送录音失败，请稍后重试！");
			 return;
		}

			
			// The local entry shows the duration, e.g. "3s ", and keeps the file path for
			// playback.
			String time = mRecordTime + "s ";
			FrsChatEntity message = new FrsChatEntity(
					System.currentTimeMillis(), mUid, FrsChatEntity.MESSAGE_SPEAK_TO,
					time);
			message.setBuddyPhone(buddy.getPhone());
			message.setAudioUri(myRecAudioFile.getPath());
			message.setContent(time);

			DataLogic.getInstance().sendMessage(DataLogic.WHAT_SEND_AUDIO_MESSAGE, message);
		}
	}

	private void notifyRecordError(String message) {
		// Clears the flags only while recording is still active, so a send error after stopRecord
		// leaves them unchanged. The error message is posted in every case.
		if (isRecording) {
			isRecording = false;
			isSendMessage = false;
		}
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_RECORD_AUDIO_ERROR, message);
	}

}
