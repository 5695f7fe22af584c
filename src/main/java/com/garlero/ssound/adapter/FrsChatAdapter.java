/*
 * Backs a newest-first list that mixes call invitations, whose type is null or empty, with call
 * records of type "0" or "1". The list comes from the constructor, setData or setList, and the
 * add, update and remove methods change that same object. getView reuses row holders through view
 * tags and builds a sentence from the participants' phone list. Names are resolved through
 * DataLogic, and two maps fill up as rows are drawn: local contacts keyed by buddy phone and
 * friend names keyed by caller. Nothing shown here clears them. The click listener given to
 * setOnClickListener goes on each row's add button, with the row position as the button's tag.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrsChatAdapter extends BaseAdapter {

	private static final String TAG = "FrsChatAdapter";
	private Context ctx;
	/**
	 * The constructor, setData and setList all store the caller's list by reference, and getData
	 * hands that same list back.
	 */
	private List<FrsChatEntity> list = new ArrayList<FrsChatEntity>(4);
	private View.OnClickListener listener;
	private int mMode;
	//存储联系人
	HashMap<String, ContactEntity> contactMap = new HashMap<String, ContactEntity>();
	//存储好友
	HashMap<String, String> friendMap = new HashMap<String, String>();

	public FrsChatAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public FrsChatAdapter(Context ctx, List<FrsChatEntity> list) {
		this.ctx = ctx;
		this.list = list;

	}

	public void setData(List<FrsChatEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<FrsChatEntity> getData() {
		return list;
	}

	public void setMode(int type) {
		this.mMode = type;
	}

	public void addMessage(FrsChatEntity obj) {
        // New messages go to the top and are not checked against existing ids.
        list.add(0, obj);
		notifyDataSetChanged();

	}

	public void removeMessage(FrsChatEntity obj) {
		// Removes only the first element equal to obj by FrsChatEntity's equals.
		list.remove(obj);
		notifyDataSetChanged();
	}

	/**
	 * 更新message
	 * 
	 * @param msg
	 */
	public void updateMessage(FrsChatEntity msg) {
		// Scans from the end and replaces only the first match by id that it finds there. The view
		// is redrawn only when a match exists.
		for (int i = list.size() - 1; i >= 0; i--) {
			FrsChatEntity message = list.get(i);
			if (message.getId().equals(msg.getId())) {
				list.set(i, msg);

				notifyDataSetChanged();

				break;
			}
		}
	}

	public void setList(List<FrsChatEntity> messages) {
		list = messages;

		notifyDataSetChanged();
	}

	public void clearChatList() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FrsChatEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike removeMessage, this does not call notifyDataSetChanged, so the caller must trigger a
	 * redraw.
	 */
	public void removeItem(FrsChatEntity item) {

		list.remove(item);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatItemViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.adapter_frschat_list, null);
			holder = new ChatItemViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.frs_chat_name_text);
			holder.addMeeting = (TextView) convertView
					.findViewById(R.id.frs_chat_add_btn);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.frs_chatlist_read_pic);
			holder.date = (TextView) convertView
					.findViewById(R.id.frs_chat_datetime_text);
			holder.createname = (TextView) convertView.findViewById(R.id.frs_chat_createname);

			convertView.setTag(holder);
		} else {
			holder = (ChatItemViewHolder) convertView.getTag();
		}

		FrsChatEntity item = list.get(position);
		if (null != item) {
			String date = PublicUtil.formatterDate(item.getChatTime()) + "   " + PublicUtil.formatterTime(item.getChatTime());
			holder.date.setText(date);

			String createname = null;
			if (!TextUtils.isEmpty(item.getBuddyPhone())) {
				ContactEntity entity;
				// A phone whose lookup returned null is stored as null, and get then returns null
				// again. Such phones are looked up afresh on every draw, while found contacts are
				// served from contactMap.
				if(contactMap.get(item.getBuddyPhone()) == null){
					entity = DataLogic.getInstance().getLocalContact(
							item.getBuddyPhone());
					contactMap.put(item.getBuddyPhone(), entity);
				}else{
					entity = contactMap.get(item.getBuddyPhone());
				}
				
				if (entity != null){
					if(!TextUtils.isEmpty(entity.getName())){
						createname = entity.getName();
					}else{
						createname = item.getBuddyPhone();
					}										
				}
				else {
					ContactEntity buddy = DataLogic.getInstance().getXmppBuddy(item.getBuddyPhone());
					if (buddy != null) {						
						createname = buddy.getName();
					} else{
						createname = item.getBuddyPhone();
					}						
				}				
				createname = "创建人:  " + createname;
			}
			holder.createname.setText(createname);
			// The creator text is set but always hidden on this row.
			holder.createname.setVisibility(View.GONE);
			holder.addMeeting.setOnClickListener(listener);
            // The position tag lets the click handler find the item with getItem.
            holder.addMeeting.setTag(position);

            Log.d(TAG, "type = " + item.getType());
            /*
			 * type 为空表示邀请消息，0 和 1 表示通话记录
			 */
			if (item.getType() == null || TextUtils.isEmpty(item.getType())) {
				StringBuilder sb = new StringBuilder();
				String phonelist = item.getPhoneList();
				// Without a phone list, the text is just the caller's friend name followed by the
				// invitation phrase.
				if (phonelist == null) {
					String callphone = item.getUser();
					sb.append(DataLogic.getInstance().getFriendName(callphone));
					sb.append("邀请您通话");
				} else {
					String[] phones = phonelist.split(",");
					String callphone = item.getUser();
					// The caller's friend name is looked up once and then read from friendMap.
					if (friendMap.get(callphone) == null) {
						sb.append(DataLogic.getInstance().getFriendName(callphone));
						friendMap.put(callphone, DataLogic.getInstance()
								.getFriendName(callphone));
					} else {
						sb.append(friendMap.get(callphone));
					}

					// With two or more phones, the loop adds one extra name and then the total
					// count. The name is the first one whose looked-up value differs both from the
					// stored user number and from the caller's name. For phones X,Y,Z with caller
					// X, a qualifying Y gives caller-name，Y-name等3人 before the invitation phrase.
					// If nothing qualifies, no count is added.
					if (phones.length >= 2) {
						String myPhoneNum = PreferencesConfig.getUserNumber();
						String firstPhoneNum = DataLogic.getInstance()
								.getFriendName(callphone);
						for (int i = 0; i < phones.length; i++) {
							String currentPhoneNum = DataLogic.getInstance()
									.getFriendName(phones[i]);
							if (!currentPhoneNum.equals(myPhoneNum)
									&& !currentPhoneNum.equals(firstPhoneNum)) {
								sb.append("，");
								sb.append(currentPhoneNum);
								sb.append("等");
								sb.append(phones.length);
								sb.append("人");
								break;
							}
						}
					}
					sb.append("邀请您通话");
				}

				holder.content.setText(sb.toString());

				// Read state 0 draws the row white with the new-info icon and a clickable button.
				// State 1 greys everything, including a greyed button drawable, and makes it
				// unclickable. State 2 greys the text but keeps the normal, clickable button. Any
				// other value leaves the colours of the recycled row.
				if (item.getAudioMarkRead() == 0) {
					holder.photo.setImageResource(R.drawable.new_info);
					holder.createname.setTextColor(Color.WHITE);
					holder.content.setTextColor(Color.WHITE);
					holder.date.setTextColor(Color.WHITE);
					holder.addMeeting.setBackgroundDrawable(SsoundApplication.getApplication().
							getResources().getDrawable(R.drawable.btn_frs_atonce_meeting));
					holder.addMeeting.setClickable(true);
				} else if (item.getAudioMarkRead() == 1) {
					holder.photo.setImageResource(R.drawable.new_info_gray);
					holder.createname.setTextColor(Color.parseColor("#a7a7a7"));
					holder.content.setTextColor(Color.parseColor("#a7a7a7"));
					holder.date.setTextColor(Color.parseColor("#a7a7a7"));
					holder.addMeeting.setBackgroundDrawable(PublicUtil.ImageGrey(SsoundApplication.getApplication().
							getResources().getDrawable(R.drawable.atonce_meet_up)));
					holder.addMeeting.setClickable(false);
				} else if (item.getAudioMarkRead() == 2) {
					holder.createname.setTextColor(Color.parseColor("#a7a7a7"));
					holder.photo.setImageResource(R.drawable.new_info_gray);
					holder.content.setTextColor(Color.parseColor("#a7a7a7"));
					holder.date.setTextColor(Color.parseColor("#a7a7a7"));
					holder.addMeeting.setBackgroundDrawable(SsoundApplication.getApplication().
							getResources().getDrawable(R.drawable.btn_frs_atonce_meeting));
					holder.addMeeting.setClickable(true);
				}

			} else if (Integer.parseInt(item.getType()) == 0) {

				StringBuilder sb = new StringBuilder();
				// Type 0 and type 1 rows need a non-null phone list, since it is split without a
				// check. The first phone is treated as the main participant.
				String phonelist = item.getPhoneList();
				// 拆分出号码
				String[] phones = phonelist.split(",");
				sb.append("我与");
				// Type 0 reads 我与 + first name, plus the optional extra name and count, then 的通话,
				// in grey with the old-info icon.
				sb.append(DataLogic.getInstance().getFriendName(phones[0]));
				if (phones.length >= 2) {
					String firstPhoneNum = DataLogic.getInstance()
							.getFriendName(phones[0]);
					String myPhoneNum = PreferencesConfig.getUserNumber();
					for (int i = 0; i < phones.length; i++) {
						String currentPhoneNum = DataLogic.getInstance()
								.getFriendName(phones[i]);
						if (!currentPhoneNum.equals(myPhoneNum)
								&& !currentPhoneNum.equals(firstPhoneNum)) {
							sb.append("，");
							sb.append(currentPhoneNum);
							sb.append("等");
							sb.append(phones.length);
							sb.append("人");
							break;
						}
					}
				}
				sb.append("的通话");
				holder.content.setText(sb.toString());

				holder.createname.setTextColor(Color.parseColor("#a7a7a7"));
				holder.photo.setImageResource(R.drawable.old_info_gray);
				holder.content.setTextColor(Color.parseColor("#a7a7a7"));
				holder.date.setTextColor(Color.parseColor("#a7a7a7"));
				holder.addMeeting.setBackgroundDrawable(SsoundApplication.getApplication().
						getResources().getDrawable(R.drawable.btn_frs_atonce_meeting));
				holder.addMeeting.setClickable(true);
				

            } else if (Integer.parseInt(item.getType()) == 1) {

				// Type 1 puts the first name before 与我. Otherwise it builds the extra name, count
				// and grey styling the same way as type 0.
				StringBuilder sb = new StringBuilder();
				String phonelist = item.getPhoneList();
				// 拆分出号码
				String[] phones = phonelist.split(",");
				sb.append(DataLogic.getInstance().getFriendName(phones[0]));
				sb.append("与我");
				if (phones.length >= 2) {
					String firstPhoneNum = DataLogic.getInstance()
							.getFriendName(phones[0]);
					String myPhoneNum = PreferencesConfig.getUserNumber();
					for (int i = 0; i < phones.length; i++) {
						String currentPhoneNum = DataLogic.getInstance()
								.getFriendName(phones[i]);
						if (!currentPhoneNum.equals(myPhoneNum)
								&& !currentPhoneNum.equals(firstPhoneNum)) {
							sb.append("，");
							sb.append(currentPhoneNum);
							sb.append("等");
							sb.append(phones.length);
							sb.append("人");
							break;
						}
					}
				}

				sb.append("的通话");
				holder.content.setText(sb.toString());

				holder.createname.setTextColor(Color.parseColor("#a7a7a7"));
				holder.photo.setImageResource(R.drawable.old_info_gray);
				holder.content.setTextColor(Color.parseColor("#a7a7a7"));
				holder.date.setTextColor(Color.parseColor("#a7a7a7"));
				holder.addMeeting.setBackgroundDrawable(SsoundApplication.getApplication().
						getResources().getDrawable(R.drawable.btn_frs_atonce_meeting));
				holder.addMeeting.setClickable(true);
			}
			if (!TextUtils.isEmpty(item.getType())) {
				holder.addMeeting.setVisibility(View.GONE);
			} else {
				holder.addMeeting.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * getView fills only photo, date, content, addMeeting and createname; the other fields stay
	 * null.
	 */
	public class ChatItemViewHolder {

		/** 头像 */
		ImageView photo;
		/** 号码 */
		TextView number;
		/** 姓名 */
		TextView name;
		/** 日期 */
		TextView date;
		/** 通话时间 */
		TextView time;
		/** 通话长度 */
		TextView longtime;
		/** 状态 */
		ImageView stateImage;

		TextView content;

		TextView addMeeting;

		TextView createname;
	}

}
