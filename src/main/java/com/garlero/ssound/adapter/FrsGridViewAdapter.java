/*
 * Fills a member grid from a ContactEntity list that the caller owns. Each cell shows the entry's
 * name, or its phone when the name is empty, a rounded portrait and two badge icons. The portrait
 * is grayed unless the entry has a node ID, is online, has a non-empty creator value or sits at
 * position 0. The add-member placeholder is kept in sync only by notifyDataSetChanged, which
 * setShowAddTag triggers after storing the flag. The static placeholder helper is shared with
 * SsMeetingGridViewAdapter, which passes its own limit.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.entity.ContactEntity;

import java.util.List;

/**
 * Grid adapter over a list it shares with the caller and changes in place, on each change
 * notification, to add or remove the add-member placeholder.
 */
public class FrsGridViewAdapter extends BaseAdapter {

	private Context myCtx;
	private List<ContactEntity> myList;
	/**
	 * A real contact whose name is exactly this string is handled as a placeholder too:
	 * setNewMemberTile removes it and getView draws it as the add tile.
	 */
	public static final String _NEWMEMBER = "NEWONE";
	/**
	 * Defaults to false, so no placeholder is added until setShowAddTag(true) is called.
	 */
	private boolean showAddTag;

	public FrsGridViewAdapter(Context context, List<ContactEntity> mlist) {
		myCtx = context;
		// Kept by reference, not copied, so the placeholder edits made on each notification land
		// in the caller's own list.
		myList = mlist;
	}

	public void setShowAddTag(boolean show){
		showAddTag = show;
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the "NEWONE" placeholder before the grid draws: a list with fewer than 6 entries ends
	 * in one while the add tag shows, and holds none otherwise. getView leaves the list alone.
	 */
	@Override
	public void notifyDataSetChanged() {
		setNewMemberTile(myList, showAddTag, 6);
		super.notifyDataSetChanged();
	}

	/** The placeholder rule of the member grids, with the grid's limit (SsMeetingGridViewAdapter's too). */
	static void setNewMemberTile(List<ContactEntity> list, boolean show, int limit) {
		if (list != null) {
			// Walks backwards so that removing index i does not shift entries still to be checked;
			// every placeholder is removed, not only the last one.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (TextUtils.equals(list.get(i).getName(), _NEWMEMBER)) {
					list.remove(i);
				}
			}
			// Measured after removal, so the limit counts real entries only: with limit 6, five
			// contacts get a sixth placeholder tile and six contacts get none. A null list is left
			// untouched.
			if (show && list.size() < limit) {
				ContactEntity con = new ContactEntity();
				con.setName(_NEWMEMBER);
				list.add(con);
			}
		}
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid. getItem and getView index the list directly, which only
		// happens when the count is non-zero.
		return (myList != null) ? myList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id moves when the placeholder is added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(myCtx).inflate(
					R.layout.adapter_frs_gridview, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.gridview_title);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.gridview_image);
			viewHolder.imageStatus = (ImageView) convertView
					.findViewById(R.id.gridview_image_status);	
			viewHolder.imageCreateRen = (ImageView)convertView
					.findViewById(R.id.gridview_image_createren);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Falls back to the phone when the name is null or empty.
		if (!TextUtils.isEmpty(myList.get(position).getName())) {
			viewHolder.title.setText(myList.get(position).getName());
		} else {
			viewHolder.title.setText(myList.get(position).getPhone());
		}

		Bitmap bmpFriend = PublicUtil.getPortraitUsePhone((myList.get(position)
				.getUser()));

		if (bmpFriend != null) {
			// Position 0 always gets the colour portrait, as does any entry with a node ID, the
			// online flag or a creator value. For example, an offline entry at position 2 with
			// none of these is drawn grayed.
			if (!TextUtils.isEmpty(myList.get(position).getUserNodeID())
					|| myList.get(position).isOnline()
					|| !TextUtils.isEmpty(myList.get(position).getUserCreate())
					|| position == 0) {

				viewHolder.image.setImageBitmap(PublicUtil
						.getRoundedCornerBitmap(bmpFriend));
			} else {
				viewHolder.image.setImageBitmap(PublicUtil
						.getRoundedCornerBitmap(PublicUtil
								.toGrayImage(bmpFriend)));
			}
		} else {
			if (!TextUtils.isEmpty(myList.get(position).getUserNodeID())
					|| myList.get(position).isOnline()
					|| !TextUtils.isEmpty(myList.get(position).getUserCreate())
					|| position == 0) {
				viewHolder.image.setImageResource(R.drawable.ic_contact_img);
			} else {
				Drawable df = SsoundApplication
						.getApplication()
						.getResources()
						.getDrawable(R.drawable.ic_contact_img);
				viewHolder.image.setImageDrawable(PublicUtil.ImageGrey(df));
			}
		}

		// Runs after the portrait step so the add image and blank title override it. Without the
		// blank title, the placeholder would read "NEWONE", which is its own name.
		if (TextUtils.equals(myList.get(position).getName(), _NEWMEMBER)) {
			viewHolder.image.setImageResource(R.drawable.img_add);
			viewHolder.title.setText("");
		}

		// Both badges are set in both branches because a recycled view keeps the previous cell's
		// visibility.
		if (!TextUtils.isEmpty(myList.get(position).getUserNodeID())) {
			viewHolder.imageStatus.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageStatus.setVisibility(View.GONE);
		}
		
		if((!TextUtils.isEmpty(myList.get(position).getUserCreate()))){
			viewHolder.imageCreateRen.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imageCreateRen.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public ImageView image;
		public ImageView imageStatus;
		public ImageView imageCreateRen;
	}
}
