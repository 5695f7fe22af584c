/*
 * Shows a grid of contact tiles, each with a name and a rounded portrait. The tile at position 0
 * is treated specially: it carries the creator badge and always stays in colour. Every other tile
 * is greyed when its contact is offline. Portraits come from PublicUtil by the contact's user
 * value, and the default contact icon is used when none is found.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class FrsContactGridViewAdapter extends BaseAdapter {

	private List<ContactEntity> myList;
	
	public static final String _NEWMEMBER = "NEWONE";

	private Context myCtx;

	public FrsContactGridViewAdapter(Context context,
			List<ContactEntity> phoneList) {
		super();
		myCtx = context;
		myList = phoneList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
		return myList != null ? myList.size() : 0;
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
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(myCtx).inflate(R.layout.adapter_frs_gridview, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.gridview_title);
			holder.image = (ImageView) convertView.findViewById(R.id.gridview_image);
			holder.imageCreateUser = (ImageView) convertView.findViewById(R.id.gridview_image_createren);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tile falls back to the phone when the contact has no name.
		if ( !TextUtils.isEmpty(myList.get(position).getName())) {
			holder.title.setText(myList.get(position).getName());
		} else {
			holder.title.setText(myList.get(position).getPhone());
		}
		Bitmap bm = PublicUtil.getPortraitUsePhone(myList.get(position).getUser());
		if(bm != null){
            // Position 0 is always in colour. Other contacts are converted to grayscale before
            // rounding when offline.
            if (myList.get(position).isOnline() || position == 0){
                holder.image.setImageBitmap(PublicUtil.getRoundedCornerBitmap2(bm));
            }else{
                holder.image.setImageBitmap(PublicUtil.getRoundedCornerBitmap2(PublicUtil.toGrayImage(bm)));
            }

		}else{
            // Without a portrait, the default icon is shown as is, or greyed by the same online
            // and position rule.
            if (myList.get(position).isOnline() || position == 0){
                holder.image.setImageResource(R.drawable.ic_contact_img);
            }else{
                holder.image.setImageDrawable(PublicUtil.ImageGrey(SsoundApplication.getApplication().
                            getResources().getDrawable(R.drawable.ic_contact_img)));
            }
		}
		// Visibility is set both ways because a recycled tile may still carry the badge from
		// position 0.
		if(position == 0){
			holder.imageCreateUser.setVisibility(View.VISIBLE);
		}else{
			holder.imageCreateUser.setVisibility(View.GONE);
		}
        

		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public ImageView image;
		public ImageView imageCreateUser;
	}

}
