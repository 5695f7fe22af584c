/*
 * Backs a list of call-log rows. The list comes from the constructor or setData, and setData,
 * clearCallLogList and addCalllog then change that same list object and redraw the view. getView
 * inflates each row once and keeps its child views in a holder stored as the view's tag. It then
 * fills the row with a date and time, a creator label looked up through DataLogic, a subject line
 * and an icon chosen by the entry type.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsCallLogsEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;
import java.util.List;

public class FrsCallLogsAdapter extends BaseAdapter {

	private Context ctx;
	private List<FrsCallLogsEntity> list = new ArrayList<FrsCallLogsEntity>(4);
	private int mMode;

	public FrsCallLogsAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public FrsCallLogsAdapter(Context ctx, List<FrsCallLogsEntity> list) {
		this.ctx = ctx;
		this.list = list;

	}

	/**
	 * Keeps the caller's list itself rather than a copy, so clearCallLogList and addCalllog later
	 * empty or reorder the caller's list too.
	 */
	public void setData(List<FrsCallLogsEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setMode(int type) {
		this.mMode = type;

	}

	public void clearCallLogList() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Moves an entry to the top: the first entry with the same id is dropped, then the new one is
	 * inserted at index 0. For ids [a, b, c], adding a new b gives [b, a, c]. The break is needed
	 * because removing inside a for-each loop would make the iterator fail on its next step.
	 */
	public void addCalllog(FrsCallLogsEntity conversation) {

		for (FrsCallLogsEntity calllog : list) {
			if (calllog.getId().equals(conversation.getId())) {
				list.remove(calllog);
				break;
			}
		}

		list.add(0, conversation);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes whenever addCalllog shifts the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogsItemViewHolder holder = null;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.adapter_frscalllog_list, null);
			holder = new CallLogsItemViewHolder();
			holder.photo = (ImageView) convertView
					.findViewById(R.id.frs_callloglist_read_pic);
			holder.name = (TextView) convertView
					.findViewById(R.id.frs_calllog_name_text);

			holder.date = (TextView) convertView
					.findViewById(R.id.frs_calllog_datetime_text);

			holder.createname = (TextView) convertView.findViewById(R.id.frs_calllog_createname);

			convertView.setTag(holder);
		} else {
			holder = (CallLogsItemViewHolder) convertView.getTag();
		}
		FrsCallLogsEntity itemEntity = list.get(position);
		if (null != itemEntity) {
			// The date string is parsed to a long and shown as date, three spaces, then time. A
			// string that isn't a number throws NumberFormatException.
			String date = PublicUtil.formatterDate(Long.valueOf(itemEntity
					.getDate())) + "   " + PublicUtil.formatterTime(Long.valueOf(itemEntity.getDate()));

			String createname = null;
			// The label is the local contact's name, or the phone if that name is empty. Without a
			// local contact it is the XMPP buddy's name, or else the phone. With no phone the
			// label stays null, which clears the text left in a recycled row.
			if (!TextUtils.isEmpty(itemEntity.getPhone())) {
				ContactEntity entity = DataLogic.getInstance().getLocalContact(itemEntity.getPhone());
				if (entity != null){					
					if(!TextUtils.isEmpty(entity.getName())){
						createname = entity.getName();
					}else{
						createname = itemEntity.getPhone();
					}										
				}
				else {
					ContactEntity buddy = DataLogic.getInstance().getXmppBuddy(itemEntity.getPhone());
					if (buddy != null) {						
						createname = buddy.getName();
					} else{
						createname = itemEntity.getPhone();
					}						
				}
				
				createname = "创建人:  " + createname;
			}
			holder.createname.setText(createname);
			holder.createname.setTextColor(Color.parseColor("#333333"));
			if (!TextUtils.isEmpty(itemEntity.getMeetingName())) {
				// A meeting name equal to the meeting id is treated like an empty name and shows
				// the plain-conversation subject.
				if(itemEntity.getMeetingId().equals(itemEntity.getMeetingName())){
					holder.name.setText("主题:  普通会话");
				}else{
					holder.name.setText("主题:  " + itemEntity.getMeetingName());
				}				
			} else {
				holder.name.setText("主题:  普通会话");
			}
			holder.date.setText(date);


			if (itemEntity.getType().equals("1")) {
				holder.photo.setImageResource(R.drawable.callloglist_pic);
			} else {
				holder.photo.setImageResource(R.drawable.callloglist_read_pic);
			}
			
		}

		return convertView;
	}

	/**
	 * getView fills only photo, name, date and createname; the other fields stay null.
	 */
	public class CallLogsItemViewHolder {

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
		
		TextView createname;
	}
}
