/*
 * Feeds call records to a list view: each row shows the call length or a not-connected text, a day
 * label with the time, and an icon for outgoing, answered or missed calls. The list is replaced by
 * setData or gets a record on top through addCalllog, and both refresh the view with
 * notifyDataSetChanged. getView reads the current list by position and reuses inflated rows
 * through a holder kept in each view's tag.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.entity.CallLogsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 通话记录适配器
 */
public class CallLogsAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Starts empty so getCount returns 0 before data arrives; setData and the two-argument
     * constructor replace it with the caller's list, which addCalllog then changes in place.
     */
    private List<CallLogsEntity> list = new ArrayList<CallLogsEntity>(4);
    private int mMode;//显示样式

    public CallLogsAdapter(Context ctx) {
	this.ctx = ctx;
    }

    public CallLogsAdapter(Context ctx, List<CallLogsEntity> datas) {
	this.ctx = ctx;
	this.list = datas;
    }

    public void setData(List<CallLogsEntity> datas) {
	this.list = datas;
	notifyDataSetChanged();
    }
    
    public void setMode(int mode) {
	mMode=mode;
    }

    /**
     * Moves a record to the top: an entry with the same id is removed first, so an id shows once,
     * then the record goes in at index 0. The break leaves the loop right after the removal,
     * before the iterator can step over the changed list. Each stored record needs a non-null id
     * for the equals call.
     */
    public void addCalllog(CallLogsEntity conversation) {
	for (CallLogsEntity call : list) {
	    if (call.getId().equals(conversation.getId())) {
		list.remove(call);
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
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	CallLogsItemViewHolder holder;
	// Child views are looked up only for a newly inflated row; a recycled row gets its holder back
	// from the tag.
	if (convertView == null) {
	    convertView = LayoutInflater.from(ctx).inflate(R.layout.calllogsitem_layout, null);
	    holder = new CallLogsItemViewHolder();
	    holder.photo = (ImageView) convertView.findViewById(R.id.calllogs_friend_photo);
	    holder.date = (TextView) convertView.findViewById(R.id.calllogs_date);
	    holder.time = (TextView) convertView.findViewById(R.id.calllogs_time);
	    holder.longtime = (TextView) convertView.findViewById(R.id.calllogs_longtime);
	    convertView.setTag(holder);
	} else {
	    holder = (CallLogsItemViewHolder) convertView.getTag();
	}
	CallLogsEntity itemEntity = list.get(position);
	if (null != itemEntity) {
	    // A length of 0 is taken as a call that never connected.
	    if (itemEntity.getTimelongs() != 0) {
		holder.longtime.setText(PublicUtil.getCallTime(itemEntity.getTimelongs()));
	    } else {
		holder.longtime.setText("未接通");
	    }

	    if (itemEntity.getDate() != null) {
		holder.date.setText(PublicUtil.formatterDate(Long.valueOf(itemEntity.getDate())));
		
		//今天、昨天显示对应文字，其余显示日期
		
		int number = PublicUtil.calculateMessagesDate(System.currentTimeMillis(), Long.valueOf(itemEntity.getDate()));
		holder.date.setVisibility(View.VISIBLE);
		// The gap in days from now picks the label: 0 shows today, 1 yesterday, and any other gap
		// keeps the formatted date set above, with the time padded by three spaces.
		if (number == 0) {
		    holder.date.setText(R.string.chatting_message_date_today);
		    holder.time.setText(PublicUtil.formatterTime(Long.valueOf(itemEntity.getDate())));
		} else if (number == 1) {
		    holder.date.setText(R.string.chatting_message_date_yesterday);
		    holder.time.setText(PublicUtil.formatterTime(Long.valueOf(itemEntity.getDate())));
		} else {
		    String str = "   " + PublicUtil.formatterTime(Long.valueOf(itemEntity.getDate()));
		    holder.time.setText(str);
		}
	    } else {
		// Both texts are cleared so a recycled row does not keep the date of an earlier record.
		holder.date.setText("");
		holder.time.setText("");
	    }
	    
	    int type;
	    // An empty type is shown as outgoing; a non-numeric type makes Integer.valueOf throw
	    // NumberFormatException.
	    if (TextUtils.isEmpty(itemEntity.getType())) {
		type = CallLogsEntity.RECORD_CALLOUT;
	    } else {
		type = Integer.valueOf(itemEntity.getType());
	    }
	    switch (type) {
	    case CallLogsEntity.RECORD_CALLOUT:
		holder.photo.setImageResource(R.drawable.ic_calllog_outgoing);
		break;
	    case CallLogsEntity.RECORD_CALLACCEPT:
		holder.photo.setImageResource(R.drawable.ic_calllog_incomming);
		break;
	    case CallLogsEntity.RECORD_CALLMISS:
		holder.photo.setImageResource(R.drawable.ic_calllog_missed);
		break;
	    // Other type values leave the icon that the reused view already had.
	    default:
		break;
	    }
	}
	return convertView;
    }

    public class CallLogsItemViewHolder {
	TextView name;
	TextView number;
	TextView date;
	ImageView photo;
	ImageView stateImage;
	TextView content;
	TextView time;
	TextView longtime;
    }
}
