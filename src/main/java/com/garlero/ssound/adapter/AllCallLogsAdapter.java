package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.entity.AllCallLogsEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per peer of the call history: name, number, how many calls (mode 0) or missed calls
 * (mode 1), the last call's kind and duration, and when it was. The summary row keeps the last
 * call's date (epoch ms) in getFinalContent() and its duration in getFinalTime().
 */
public class AllCallLogsAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * setData keeps the caller's list itself, so addAllCalllog, removeItem and clearCallLogList
	 * change that list in place.
	 */
	private List<AllCallLogsEntity> mList = new ArrayList<AllCallLogsEntity>(4);
	private int mMode;
	private String mHighlight = "";
	private View.OnClickListener mListener;

	public AllCallLogsAdapter(Context ctx) {
		mContext = ctx;
	}

	/** 0 shows all calls, 1 only the missed ones. */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** Gets the clicks on a row's photo of an unknown number; the photo's tag is the phone. */
	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	/** Shows the list, marking the dialled digits where they occur in a number. */
	public void setData(List<AllCallLogsEntity> data, String highlight) {
		mList = data;
		// A null highlight is kept as "", which marks nothing.
		mHighlight = highlight == null ? "" : highlight;
		notifyDataSetChanged();
	}

	/** Puts the row on top, replacing the row of the same peer. */
	public void addAllCalllog(AllCallLogsEntity calllog) {
		// Rows match by id, and only the first match is dropped. The loop breaks right after the
		// remove, so the for-each never advances over the changed list.
		for (AllCallLogsEntity item : mList) {
			if (TextUtils.equals(item.getId(), calllog.getId())) {
				mList.remove(item);
				break;
			}
		}
		mList.add(0, calllog);
		notifyDataSetChanged();
	}

	public void removeItem(AllCallLogsEntity item) {
		mList.remove(item);
		notifyDataSetChanged();
	}

	public void clearCallLogList() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AllCallLogsEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.allcalllogsitem_layout, null);
			vh = new ViewHolder();
			vh.photo = (ImageView) convertView.findViewById(R.id.all_calllogs_friend_photo);
			vh.add = (ImageView) convertView.findViewById(R.id.all_calllogs_add);
			vh.stateImage = (ImageView) convertView.findViewById(R.id.all_calllogs_stateimage);
			vh.name = (TextView) convertView.findViewById(R.id.all_calllogs_name);
			vh.phone = (TextView) convertView.findViewById(R.id.all_calllogs_phone);
			vh.number = (TextView) convertView.findViewById(R.id.all_calllogs_number);
			vh.type = (ImageView) convertView.findViewById(R.id.allcalllogs_type);
			vh.content = (TextView) convertView.findViewById(R.id.all_calllogs_content);
			vh.time = (TextView) convertView.findViewById(R.id.all_calllogs_final_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AllCallLogsEntity item = mList.get(position);
		DataLogic logic = DataLogic.getInstance();

		// An empty stored name falls back to the friend name looked up by user and phone.
		vh.name.setText(TextUtils.isEmpty(item.getName())
				? logic.getFriendName(item.getUser(), item.getPhone()) : item.getName());
		vh.phone.setText(highlight(item.getPhone()));
		// Mode 1 counts missed calls; any other mode counts all calls.
		vh.number.setText("(" + (mMode == 1 ? item.getMissedCallLogCount() : item.getAllCallLogCount()) + ")");

		// A null buddy hides the presence dot but keeps its space (INVISIBLE, not GONE).
		ContactEntity buddy = logic.getXmppBuddy(item.getUser());
		if (buddy == null) {
			vh.stateImage.setVisibility(View.INVISIBLE);
		} else {
			vh.stateImage.setVisibility(View.VISIBLE);
			vh.stateImage.setImageResource(buddy.isOnline() ? R.drawable.sym_presence_available
					: R.drawable.sym_presence_offline);
		}
		// An unknown number gets the "add" mark, and its photo opens the new-contact screen.
		if (buddy == null && logic.getLocalContact(item.getPhone()) == null) {
			vh.add.setVisibility(View.VISIBLE);
			vh.photo.setTag(item.getPhone());
			vh.photo.setOnClickListener(mListener);
			vh.photo.setClickable(true);
		} else {
			vh.add.setVisibility(View.GONE);
			// Rows are recycled, so a known number must clear the listener and clickability left
			// by an earlier unknown one.
			vh.photo.setOnClickListener(null);
			vh.photo.setClickable(false);
		}
		// Both branches set an image, so a recycled row never keeps another peer's photo.
		Bitmap portrait = PublicUtil.getPortraitUsePhone(item.getUser());
		if (portrait != null) {
			vh.photo.setImageBitmap(portrait);
		} else {
			vh.photo.setImageResource(R.drawable.ic_contact_img);
		}

		// Mode 1 shows every row with the missed icon. Otherwise "3" gets the incoming icon, "4"
		// the missed one, and any other value the outgoing one.
		String type = mMode == 1 ? "4" : item.getFinalType();
		if ("3".equals(type)) {
			vh.type.setImageResource(R.drawable.ic_calllog_incomming);
		} else if ("4".equals(type)) {
			vh.type.setImageResource(R.drawable.ic_calllog_missed);
		} else {
			vh.type.setImageResource(R.drawable.ic_calllog_outgoing);
		}
		// Missed-only mode and a zero duration both show the not-connected text instead of a
		// duration.
		vh.content.setText(mMode == 1 || item.getFinalTime() == 0 ? "未接通"
				: PublicUtil.getCallTime(item.getFinalTime()));

		// Mode 1 dates the row by its missed time; otherwise by the last call's date.
		String date = mMode == 1 ? item.getMissedTime() : item.getFinalContent();
		vh.time.setText(formatDate(date));
		return convertView;
	}

	private CharSequence highlight(String phone) {
		if (phone == null) {
			return "";
		}
		// An empty highlight would match at 0 in every phone, so it counts as no match. Only the
		// first occurrence is coloured: "12" in "3412" colours the last two digits.
		int start = mHighlight.length() == 0 ? -1 : phone.indexOf(mHighlight);
		if (start < 0) {
			return phone;
		}
		SpannableString text = new SpannableString(phone);
		text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bluetext)),
				start, start + mHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/** Today's and yesterday's calls by word and time, older ones by date and time. */
	private String formatDate(String millis) {
		long time;
		try {
			// A null, empty or non-numeric value ends here and shows no date.
			time = Long.parseLong(millis);
		} catch (NumberFormatException e) {
			return "";
		}
		if (time <= 0) {
			return "";
		}
		int day = PublicUtil.calculateMessagesDate(System.currentTimeMillis(), time);
		if (day == 0) {
			return mContext.getString(R.string.chatting_message_date_today) + " " + PublicUtil.formatterTime(time);
		} else if (day == 1) {
			return mContext.getString(R.string.chatting_message_date_yesterday) + " " + PublicUtil.formatterTime(time);
		}
		return PublicUtil.formatterDate(time) + " " + PublicUtil.formatterTime(time);
	}

	static class ViewHolder {
		ImageView photo;
		ImageView add;
		ImageView stateImage;
		TextView name;
		TextView phone;
		TextView number;
		ImageView type;
		TextView content;
		TextView time;
	}
}
