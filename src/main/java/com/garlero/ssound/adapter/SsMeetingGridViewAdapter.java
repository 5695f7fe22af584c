/*
 * Fills the meeting member grid from a ContactEntity list. Each cell shows the member's name or
 * phone, a connection status string and a portrait, or an add tile for the placeholder. A portrait
 * is the entity's own bitmap when it has one. Otherwise it is built from resource images and the
 * first character of the name, and it is grayed when the member is offline. notifyDataSetChanged
 * manages the placeholder with a limit of 5 by calling FrsGridViewAdapter.setNewMemberTile;
 * setData and setShowAddTag both trigger it. The mode given at construction only changes the
 * status text of position 0.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.common.Util;
import com.garlero.ssound.R;
import com.garlero.ssound.entity.ContactEntity;

import java.util.List;

public class SsMeetingGridViewAdapter extends BaseAdapter {

	private Context myCtx;
	private List<ContactEntity> myList;
	public static final String _NEWMEMBER = "NEWONE";
	private boolean showAddTag;
	private static final String TAG = "SsMeetingGridViewAdapter";
	/**
	 * Mode 2 makes position 0 read as connected even without a node ID; any other value, including
	 * the default 1, does not.
	 */
	private int mode = 1;

	public SsMeetingGridViewAdapter(Context context, int mode, List<ContactEntity> mlist) {
		myCtx = context;
		myList = mlist;
		this.mode = mode;
	}

	/**
	 * Gives no change notification. Like notifyDataSetChanged, it appends one placeholder to a list
	 * with fewer than 5 entries, and it throws on an empty list.
	 */
	public void updateList(List<ContactEntity> mlist) {
		myList = mlist;
		// gridview 添加加号 判断逻辑
		if (myList.size() < 5) {
			Log.d(TAG, "List size: " + myList.size());
			// Checks only the last entry for the placeholder and ignores showAddTag. The
			// placeholder is appended to the caller's list because the list is kept by reference.
			if (!TextUtils.equals(myList.get(myList.size() - 1).getName(),
					_NEWMEMBER)) {
				ContactEntity con = new ContactEntity();
				con.setName(_NEWMEMBER);
				myList.add(con);
			}
		}
	}
	
	public void setData(List<ContactEntity> mlist) {
		myList = mlist;
		notifyDataSetChanged();
	}

	public void setShowAddTag(boolean show){
		showAddTag = show;
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the "NEWONE" placeholder before the grid draws: a list with fewer than 5 entries ends
	 * in one while the add tag shows, and holds none otherwise. getView leaves the list alone.
	 */
	@Override
	public void notifyDataSetChanged() {
		FrsGridViewAdapter.setNewMemberTile(myList, showAddTag, 5);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (myList != null) ? myList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(myCtx).inflate(
					R.layout.adapter_ss_meeting_gridview, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (RelativeLayout)convertView
					.findViewById(R.id.gridview_rl);
			viewHolder.status = (TextView)convertView
					.findViewById(R.id.gridview_tv_status);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.gridview_image);
			viewHolder.name = (TextView)convertView
					.findViewById(R.id.gridview_tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A position outside the list leaves the recycled view as it was.
		if( ( position >= 0) && position < myList.size()){
		
		if (!TextUtils.isEmpty(myList.get(position).getName())) {
			viewHolder.name.setText(myList.get(position).getName());
		} else {
			viewHolder.name.setText(myList.get(position).getPhone());
		}
		
		// A non-empty node ID means connected; anything else reads as connecting, apart from the
		// mode-2 case below.
		if(!TextUtils.isEmpty(myList.get(position).getUserNodeID())){
			viewHolder.status.setText(myCtx.getString(R.string.text_member_status_connected));
		}else{
			// in mode 2 the first member is always shown as connected
			if(mode == 2 && position == 0){
				viewHolder.status.setText(myCtx.getString(R.string.text_member_status_connected));
			}else{
				viewHolder.status.setText(myCtx.getString(R.string.text_member_status_connecting));
			}
		}

		ContactEntity mMember = myList.get(position);
		Bitmap mMemberTag;
		// Uses the bitmap stored on the entity instead of a lookup by user.
		mMemberTag = mMember.getFriendBitmap();

		if(mMemberTag != null){
			if(mMember.isOnline()){
				viewHolder.image.setImageBitmap(PublicUtil.getRoundedCornerBitmap(mMemberTag));
			}
			else{
				viewHolder.image.setImageBitmap(PublicUtil.getRoundedCornerBitmap(PublicUtil.toGrayImage(mMemberTag)));
			}

		}else{
			// Decodes the default portrait resource on every call. Its size sets the blank
			// ARGB_8888 canvas used for one-byte initials.
			Bitmap mContactDefaultPortraitTag = BitmapFactory.decodeResource(myCtx.getResources(), R.drawable.ss_xmpp_bkg_big);
			Bitmap mContactDefaultTag = Bitmap.createBitmap(mContactDefaultPortraitTag.getWidth(), mContactDefaultPortraitTag.getHeight(),Bitmap.Config.ARGB_8888);
			String contactTrimName = mMember.getName() == null ? "" : mMember.getName().trim();
			// Empty names and 11-character names starting with '1' get the unknown-contact image.
			// For example, "  Ann " trims to "Ann" and moves on to the initial branch.
			if ( contactTrimName.equals("") || contactTrimName == null || (	(contactTrimName.length() == 11) && (contactTrimName.substring(0, 1).equals("1")))  ) {
				if(mMember.isOnline()){
					viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(myCtx.getResources(), R.drawable.ss_contact_unknown_center_image));
				}
				else{
					viewHolder.image.setImageBitmap(PublicUtil.getRoundedCornerBitmap(PublicUtil.toGrayImage(BitmapFactory.decodeResource(myCtx.getResources(), R.drawable.ss_contact_unknown_center_image))));
				}				
			} else {
				String contactAbbr = contactTrimName.substring(0, 1);
				// getBytes() uses the platform charset. A first character that encodes to one
				// byte, such as 'A', is drawn on the blank canvas; a multi-byte one is drawn on
				// the default portrait itself.
				if (contactAbbr.getBytes().length == 1) {
					if(mMember.isOnline()){
						Bitmap resultImage = Util.GetContactModifiedPortrait(contactAbbr, myCtx, mContactDefaultTag, Color.BLACK);
						viewHolder.image.setImageBitmap(resultImage);
					}
					else{
						// Offline members pass the full name, not just the initial. The result is
						// grayed by round-tripping it through a BitmapDrawable.
						Bitmap resultImage = Util.GetContactModifiedPortrait(mMember.getName(), myCtx, mContactDefaultTag, Color.GRAY);
						viewHolder.image.setImageBitmap(PublicUtil.drawableToBitmap(PublicUtil.ImageGrey(new BitmapDrawable(resultImage))));						
					}
				} else {					
					if(mMember.isOnline()){
						Bitmap resultImage = Util.GetContactModifiedPortrait(contactAbbr, myCtx, mContactDefaultPortraitTag, Color.BLACK);
						viewHolder.image.setImageBitmap(resultImage);
					}
					else{
						Bitmap resultImage = Util.GetContactModifiedPortrait(mMember.getName(), myCtx, mContactDefaultPortraitTag, Color.GRAY);
						viewHolder.image.setImageBitmap(PublicUtil.drawableToBitmap(PublicUtil.ImageGrey(new BitmapDrawable(resultImage))));						
					}
				}
			}
		}

		// Reset on every call so that a recycled placeholder cell returns to the normal member
		// background.
		viewHolder.container.setBackgroundResource(R.drawable.ss_meeting_member_bg);
		if (TextUtils.equals(myList.get(position).getName(), _NEWMEMBER)) {	
			Log.d(TAG, "show add tag loop" );
			viewHolder.container.setBackgroundResource(R.drawable.ss_meeting_new_member);
			// Image, status and name are cleared so the placeholder cell shows only its add
			// background.
			viewHolder.image.setImageDrawable(null);
			viewHolder.status.setText("");
			viewHolder.name.setText("");
		}
		
		}
		
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout container;
		public TextView status;
		public ImageView image;
		public TextView name;
	}
}
