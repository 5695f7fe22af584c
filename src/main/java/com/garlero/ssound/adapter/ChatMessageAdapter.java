/*
 * Turns chat messages into list rows: outgoing messages align right with the time on the left,
 * incoming ones align left, each kind of message gets its own bubble background, and voice
 * messages show a play mark that animates when its audio file matches the one given to
 * setPlayingAudio. Messages are appended, removed, replaced by id or swapped as a whole list, and
 * each of these refreshes the view; setPlayingAudio does not, so the animation changes only on the
 * next getView. A date header shows on the first row and wherever a message's day differs from the
 * one before it, read through the field mLastMessageTime.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.entity.FrsChatEntity;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

	protected static final String TAG = "ChatMessageAdapter";
    private Context context;
    /**
     * Chat time of the row above, written by getView just before the day comparison; it only has
     * meaning within one getView call.
     */
    private long mLastMessageTime;
    private List<FrsChatEntity> chatMessages = new ArrayList<FrsChatEntity>(2);
    /**
     * The file that ChatActivity plays now; the play mark of its message is animated.
     */
    private String mPlayingAudio;
    public ChatMessageAdapter(Context context) {
    	this.context = context;
    }

    public void addMessage(FrsChatEntity obj) {
    	chatMessages.add(obj);
        notifyDataSetChanged();
    }

	public void removeMessage(FrsChatEntity msg) {
		chatMessages.remove(msg);
		notifyDataSetChanged();
	}

    /**
     * Scans from the end and replaces only the last message with a matching id; if none matches,
     * nothing changes and no refresh happens.
     */
    public void updateMessage(FrsChatEntity msg) {
    	for (int i=chatMessages.size()-1; i>=0; i--){
    		FrsChatEntity message = chatMessages.get(i);
    		if (message.getId().equals(msg.getId())) {
        		chatMessages.set(i, msg);
        		notifyDataSetChanged();
    			break;
    		}
    	}
    }
    
    /**
     * The given list becomes the backing list itself, so later addMessage and removeMessage calls
     * change the caller's list as well.
     */
    public void setList(List<FrsChatEntity> list) {
    	this.chatMessages=list; 
    	notifyDataSetChanged();
    }   
	public void setPlayingAudio(String filePath) {
		mPlayingAudio = filePath;
	}

	public int getCount() {
		return chatMessages.size();
	}

	public FrsChatEntity getItem(int position) {
		return chatMessages.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
    
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		FrsChatEntity message = chatMessages.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_chat_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.tv_chatting_date);
			holder.timeLeft = (TextView) convertView.findViewById(R.id.tv_chatting_time_left);
			holder.timeRight = (TextView) convertView.findViewById(R.id.tv_chatting_time_right);
			holder.markread = (TextView) convertView.findViewById(R.id.tv_audio_markread);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatting_content);
			holder.rl_chat_layout = (LinearLayout) convertView.findViewById(R.id.ll_chat_layout);
			holder.sendFail = (TextView) convertView.findViewById(R.id.tv_send_message_fail);
			holder.audioPlay = (ImageView) convertView.findViewById(R.id.iv_audio_play);
			holder.audioMark = (ImageView) convertView.findViewById(R.id.iv_audio_mark);
			holder.audioMarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_audio_mark_layout);
			holder.chattingLayout = (LinearLayout) convertView.findViewById(R.id.rl_chatting_layout);
			holder.messageBodyLayout= (RelativeLayout) convertView.findViewById(R.id.rl_message_body_layout);
			// The play mark's drawable is fetched once per inflated row, so start and stop act on
			// the same animation each time the row is reused; the cast requires the layout to give
			// this image an AnimationDrawable.
			holder.mAudioPlay = (AnimationDrawable) holder.audioPlay.getDrawable(); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.flag = message.getDirection();
		// A null previous entry leaves the time stored by an earlier getView call.
		if (position != 0) {
			if (chatMessages.get(position - 1) != null)
				mLastMessageTime = chatMessages.get(position - 1).getChatTime();
		}

		holder.date.setText(PublicUtil.formatterDate(message.getChatTime()));
		int number;
		// The first row always shows the header; a gap from now of 0 or 1 days swaps the formatted
		// date for the today or yesterday label.
		if (position == 0) {
			number = PublicUtil.calculateMessagesDate(System.currentTimeMillis(), message.getChatTime());
			holder.date.setVisibility(View.VISIBLE);
			if (number == 0)
				holder.date.setText(R.string.chatting_message_date_today);
			else if (number == 1)
				holder.date.setText(R.string.chatting_message_date_yesterday);
		} else {
			number = PublicUtil.calculateMessagesDate(mLastMessageTime, message.getChatTime());

			// A later row shows the header only when its day differs from the previous message's,
			// for example a gap of 1 between two messages; the label is then worked out again
			// against the current time.
			if (number > 0) {
				holder.date.setVisibility(View.VISIBLE);
				number = PublicUtil.calculateMessagesDate(System.currentTimeMillis(), message.getChatTime());
				if (number == 0) {
					holder.date.setText(R.string.chatting_message_date_today);
				} else if (number == 1) {
					holder.date.setText(R.string.chatting_message_date_yesterday);
				}
			} else {
				holder.date.setVisibility(View.GONE);
			}
		}

		holder.timeLeft.setText(PublicUtil.formatterTime(message.getChatTime()));
		holder.timeRight.setText(PublicUtil.formatterTime(message.getChatTime()));
		// 发出的消息靠右显示
		if (PublicUtil.inSet(holder.flag, new int[] { FrsChatEntity.MESSAGE_TO, FrsChatEntity.MESSAGE_SMS_TO, FrsChatEntity.MESSAGE_SPEAK_TO })) {
			holder.rl_chat_layout.setGravity(Gravity.RIGHT);
			holder.timeLeft.setVisibility(View.VISIBLE);
			holder.timeRight.setVisibility(View.GONE);
		} else {
			holder.rl_chat_layout.setGravity(Gravity.LEFT);
			holder.timeLeft.setVisibility(View.GONE);
			holder.timeRight.setVisibility(View.VISIBLE);
		}

		// Hidden first and shown only for incoming voice messages, so a recycled row does not keep
		// it.
		holder.markread.setVisibility(View.GONE);
		switch (holder.flag) {
		case FrsChatEntity.MESSAGE_FROM:
			holder.messageBodyLayout.setBackgroundResource(R.drawable.chatfrom_bg);
			break;
		case FrsChatEntity.MESSAGE_TO:
			holder.messageBodyLayout.setBackgroundResource(R.drawable.chatto_bg);
			break;
		case FrsChatEntity.MESSAGE_SMS_FROM:
			holder.messageBodyLayout.setBackgroundResource(R.drawable.chatfrom_sms_bg);
			break;
		case FrsChatEntity.MESSAGE_SMS_TO:
			holder.messageBodyLayout.setBackgroundResource(R.drawable.chatto_sms_bg);
			break;
		case FrsChatEntity.MESSAGE_SPEAK_TO:
			holder.messageBodyLayout.setBackgroundResource(R.drawable.chatto_speak_bg);
			break;
		case FrsChatEntity.MESSAGE_SPEAK_FROM:
			holder.messageBodyLayout.setBackgroundResource(R.drawable.chatfrom_speak_bg);
			holder.markread.setVisibility(View.VISIBLE);
			break;
		}

		// 语音消息显示语音标记
		if (PublicUtil.inSet(holder.flag, new int[] { FrsChatEntity.MESSAGE_SPEAK_TO, FrsChatEntity.MESSAGE_SPEAK_FROM })) {
			holder.audioMarkLayout.setVisibility(View.VISIBLE);
			holder.audioPlay.setVisibility(View.VISIBLE);
			holder.audioMark.setVisibility(View.VISIBLE);
			// Compares file paths; while mPlayingAudio is null, every voice row's animation is
			// stopped.
			if (mPlayingAudio != null && mPlayingAudio.equals(message.getAudioUri())) {
				holder.mAudioPlay.start();
			} else {
				holder.mAudioPlay.stop();
			}
		}else{
			holder.audioPlay.setVisibility(View.GONE);
			holder.audioMark.setVisibility(View.GONE);
			holder.audioMarkLayout.setVisibility(View.GONE);
		}
		
		holder.content.setText(message.getContent());
		
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row; flag is the direction of the message last
	 * bound to it.
	 */
	static class ViewHolder {
		public TextView content;
		public TextView date;
		public TextView timeLeft;
		public TextView timeRight;
		TextView text;
		public TextView markread;
		int flag;
		private LinearLayout rl_chat_layout;
		private LinearLayout chattingLayout;
		private RelativeLayout messageBodyLayout;
		public TextView sendFail;
		private ImageView audioPlay;
		private ImageView audioMark;
		private AnimationDrawable mAudioPlay;
		private RelativeLayout audioMarkLayout;
	}

}
