/*
 * Draws the conversation list. Each ChatHistoryEntity row gets its last message text, a date
 * label, a message count, a presence icon, a display name, a portrait and an unread badge. Contact
 * data comes from the DataLogic singleton. A buddy lookup by user decides the presence icon, and a
 * local-contact lookup by phone joins it to decide whether the add icon shows. setData replaces
 * the list reference, while clearSessionList and removeItem edit the list in place and then
 * notify. The listener from setOnClickListener is attached only to portraits of rows with no known
 * contact, and each such portrait is tagged with its phone number.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.ContactTools;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.entity.ChatHistoryEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;

public class SessionListAdapter extends BaseAdapter {
	private Context mContext;
	private Resources mResources;
	/**
	 * Starts empty so getCount works before setData. After setData it is the caller's list, so
	 * clearSessionList also empties the caller's list.
	 */
	private ArrayList<ChatHistoryEntity> mChildList = new ArrayList<ChatHistoryEntity>(2);
	/**
	 * Scratch fields for the row being drawn; getView overwrites them before reading them.
	 */
	private Bitmap portrait;
	private CharSequence name;
	private CharSequence phoneNum;
	private View.OnClickListener mListener;

	public SessionListAdapter(Context ctx) {
		mContext = ctx;
		mResources = mContext.getResources();
	}

	public void setData(ArrayList<ChatHistoryEntity> data) {
		// Kept by reference; no copy is made.
		mChildList=data;
		notifyDataSetChanged();
	}

	public void updateAdapter(ChatHistoryEntity conversation) {

	}

	public void updateContactStatus(Presence presence) {

	}

	public void clearSessionList() {
		mChildList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChildList.size();
	}

	@Override
	public ChatHistoryEntity getItem(int position) {
		return mChildList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void removeItem(ChatHistoryEntity item) {
		// Uses equals() and removes only the first matching entry.
		mChildList.remove(item);
		notifyDataSetChanged();
	}

	public void setOnClickListener(View.OnClickListener listener){
		this.mListener=listener;
	}

	public ChatHistoryEntity getContactChat(String mContactsPhone) {
		// Linear scan that returns the first row whose phone matches according to
		// ContactTools.matchPhoneNumber, or null when none matches.
		for (ChatHistoryEntity item : mChildList) {
			if (ContactTools.matchPhoneNumber(item.getPhone(),mContactsPhone)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		ChatHistoryEntity mChatHistoryEntityTag= null;
		ContactEntity mContacEntity = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_session_list, null);
			vh = new ViewHolder();
			vh.add = (ImageView) convertView.findViewById(R.id.iv_history_add);
			vh.photo = (ImageView) convertView.findViewById(R.id.iv_history_friend_photo);
			vh.name = (TextView) convertView.findViewById(R.id.tv_history_name);
			vh.number = (TextView) convertView.findViewById(R.id.tv_history_number);
			vh.content = (TextView) convertView.findViewById(R.id.tv_history_final_content);
			vh.time = (TextView) convertView.findViewById(R.id.tv_history_final_time);
			vh.newMsg = (TextView) convertView.findViewById(R.id.tv_history_new_msg);
			vh.stateImage = (ImageView) convertView.findViewById(R.id.iv_historyitem_stateimage);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		mChatHistoryEntityTag = mChildList.get(position);

		if(!TextUtils.isEmpty(mChatHistoryEntityTag.getFinalContent())){//更新对话的消息的内容
			vh.content.setText(mChatHistoryEntityTag.getFinalContent());
		}else{
			vh.content.setText("");
		}

		if(mChatHistoryEntityTag.getFinalTime()!= 0){//更新对话的时间
			vh.time.setVisibility(View.VISIBLE);
			String recent_call_date_time = null;
			// A result of 0 gives the "today" label and 1 gives the "yesterday" label, each
			// followed by a space and the formatted time. Any other result gets the formatted
			// date, a space and the time.
			int recent_call_date = PublicUtil.calculateMessagesDate(System.currentTimeMillis(), mChatHistoryEntityTag.getFinalTime());
			if( recent_call_date == 0 ){
				recent_call_date_time = mContext.getString(R.string.chatting_message_date_today);
			}else if(  recent_call_date == 1 ){
				recent_call_date_time = mContext.getString(R.string.chatting_message_date_yesterday);
			}
			if( TextUtils.isEmpty(recent_call_date_time)){
				recent_call_date_time = PublicUtil.formatterDate(mChatHistoryEntityTag.getFinalTime()) + " " + PublicUtil.formatterTime(mChatHistoryEntityTag.getFinalTime());
			}else{
				recent_call_date_time = recent_call_date_time + " " + PublicUtil.formatterTime(mChatHistoryEntityTag.getFinalTime());
			}
			vh.time.setText(recent_call_date_time);
		}else{
			// A zero time is treated as no timestamp. The text is cleared rather than hidden.
			vh.time.setText("");
		}

		// A system add-friend entry hides the count; every other type shows it as "(n)".
		if(mChatHistoryEntityTag.getTypeMsg() == ChatHistoryEntity.MESSAGE_ADDFRIEND_SYSTEM){//更新对话的消息的条数
			vh.number.setVisibility(View.GONE);
		}else{
			vh.number.setVisibility(View.VISIBLE);
			// For example, a message count of 3 shows "(3)".
			vh.number.setText("("+mChatHistoryEntityTag.getMessageCount()+")");
		}

		// Looked up by user, not by phone. Null means the row is not a buddy, and the icon then
		// becomes INVISIBLE, so the row keeps its space.
		mContacEntity = DataLogic.getInstance().getXmppBuddy(mChatHistoryEntityTag.getUser());

		if(mContacEntity == null){	//不是Xmpp Buddy
			vh.stateImage.setVisibility(View.INVISIBLE);
		}else{			//是Xmpp Buddy
			vh.stateImage.setVisibility(View.VISIBLE);
			vh.stateImage.setImageResource(mContacEntity.isOnline() ? R.drawable.sym_presence_available : R.drawable.sym_presence_offline);	
		}

		name = mChatHistoryEntityTag.getName();		
		if(TextUtils.isEmpty(name)){	//在聊天记录的联系人名字为空时，更新联系名
			if(mContacEntity==null){
				// This local-contact lookup only feeds the add-icon test below; the displayed name
				// comes from getFriendName.
				mContacEntity = DataLogic.getInstance().getLocalContact(mChatHistoryEntityTag.getPhone());
			}
			vh.name.setText(DataLogic.getInstance().getFriendName(mChatHistoryEntityTag.getUser(), mChatHistoryEntityTag.getPhone()));
		}else{							//在聊天记录的联系人名字不为空时，更新联系名	| 有联系人姓名则显示Name	
			vh.name.setText(name);
		}

		// There are three cases. A buddy, or a local contact found here or above, hides the add
		// icon and turns portrait clicks off. Otherwise the portrait carries the phone as its tag
		// and gets mListener, so the handler can read which number to add.
		if(mContacEntity != null){
			vh.add.setVisibility(View.GONE);
			vh.photo.setClickable(false);
		}else if(DataLogic.getInstance().getLocalContact(mChatHistoryEntityTag.getPhone())==null){
			vh.add.setVisibility(View.VISIBLE);
			vh.photo.setTag(mChatHistoryEntityTag.getPhone());
			vh.photo.setOnClickListener(mListener);
			vh.photo.setClickable(true);
		}else{
			vh.add.setVisibility(View.GONE);
			vh.photo.setClickable(false);
		}

		// The portrait is looked up by user; when none is found, the default contact image is
		// used.
		portrait = PublicUtil.getPortraitUsePhone(mChatHistoryEntityTag.getUser());

		if (portrait != null){	//更新头像
			vh.photo.setImageBitmap(portrait);
		}else{
			vh.photo.setImageResource(R.drawable.ic_contact_img);
		}

		// The unread badge shows only for a positive count and is hidden otherwise.
		if(mChatHistoryEntityTag.getNewMessageCount()>0){//更新对话的最新消息条数和显示
			vh.newMsg.setVisibility(View.VISIBLE);
			vh.newMsg.setText(mChatHistoryEntityTag.getNewMessageCount()+"");
		}else{
			vh.newMsg.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView photo ;
		ImageView add ;
		TextView name; 
		TextView number ;
		TextView content;
		TextView time ;
		TextView newMsg ;
		ImageView stateImage ;
	}
}
