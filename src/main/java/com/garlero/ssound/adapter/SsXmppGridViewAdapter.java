/*
 * Shows one page of up to five contacts in a grid, each cell a square portrait sized so five fit
 * across the screen, with a check mark on contacts already picked. The constructor cuts the page
 * out of the full contact list and works out the cell size. getView builds each cell's bitmap,
 * either from the contact's picture (greyed when offline) or drawn from the first character of the
 * name, and keeps the built view in converViewList by position. On every call it also compares the
 * contact's phone with DataLogic's add list and with the tagged views in
 * SsContactActivity.contactForMeetingViewList, showing the check image and copying the portrait
 * into the matching meeting view. getContactPortrait keeps decoded portraits in a static map
 * shared by all instances, keyed by user.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.common.Util;
import com.garlero.ssound.R;
import com.garlero.ssound.activitys.SsContactActivity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;
import java.util.HashMap;

public class SsXmppGridViewAdapter extends BaseAdapter {
	
	/**
	 * Only this page's contacts: at most APP_PAGE_SIZE entries copied from the full list.
	 */
	private ArrayList<ContactEntity> childContactList = new ArrayList<ContactEntity>(); 
	/**
	 * Cell views built by getView, indexed by position within this page.
	 */
	public ArrayList<View> converViewList = new ArrayList<View>();
	private int screenWidth = 0;
	private float scale = 0;
	/**
	 * Side length in pixels of each square portrait, set once in the constructor.
	 */
	private int xmppImageWidth = 0;
	//gridview距离左右两边的距离
	private int gridViewMarginX = 30;

	private static final int SsContactAdapterGetPortraitbufSize = 64;
	/**
	 * Static, so every adapter instance and every page share it; 64 is only the initial capacity,
	 * and entries are never removed here.
	 */
	private static HashMap<String, Bitmap> mContactPortrait = new HashMap<String, Bitmap>(SsContactAdapterGetPortraitbufSize);
	/**
	 * The cell-width formula divides by a literal 5, which equals this value.
	 */
	public static final int APP_PAGE_SIZE = 5;	//每页中容纳5个app项目
	private Context mContext = null;
	
	
	/**
	 * Copies indexes startPage*5 up to, but not including, startPage*5+5. For example, startPage 2
	 * with 12 contacts copies indexes 10 and 11, so the page has 2 items. A start past the end
	 * leaves the page empty.
	 */
	public SsXmppGridViewAdapter(Context context, ArrayList<ContactEntity> contactList, int startPage) {
		this.mContext = context;
		int i = startPage*APP_PAGE_SIZE;
		int toPage = i+APP_PAGE_SIZE;
		for(; i<contactList.size(); i++){
			if(i<toPage){
				childContactList.add(contactList.get(i));
			}
			
		}
		WindowManager wm = (WindowManager)     
				mContext.getSystemService(Context.WINDOW_SERVICE);//自适应屏幕，根据屏幕分辨率计算出图片大小
		screenWidth = wm.getDefaultDisplay().getWidth();
		scale = context.getResources().getDisplayMetrics().density;
		// Example: a 1080 px screen at density 3 gives a margin of (int)(90+0.5)=90 px, so each
		// cell is (1080-90)/5=198 px. The +0.5f rounds the margin to the nearest pixel.
		xmppImageWidth = (screenWidth-(int)(gridViewMarginX*scale + 0.5f))/5;
	}

	public int getCount() {
		return childContactList.size();
	}

	public Object getItem(int position) {
		Log.e("XmppGridViewAdapter", "=============> xmpp Get Item: "+position);
		return childContactList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final AppItem appItem;
		
		// A view is built when no recycled view is passed and stored in converViewList at its
		// position (a later build for the same position replaces it); calls with a recycled view
		// fetch it back by position, so positions must be first requested in order.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_ss_xmpp_image_layout, null);
			
			// position indexes this page's slice, not the full contact list.
			ContactEntity contactEntity = childContactList.get(position);
			Bitmap bitmap;
			
			appItem = new AppItem();
			
			appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.imgdetail);
			appItem.mTextView = (TextView) convertView.findViewById(R.id.image_text);
			appItem.mCheckImage = (ImageView) convertView.findViewById(R.id.image_on_checked);
			Bitmap portrait = contactEntity.getFriendBitmap();
			// A contact with a picture gets rounded corners; when offline, the picture is turned
			// to grey first.
			if(portrait != null){
				if(contactEntity.isOnline()){
					bitmap = PublicUtil.getRoundedCornerBitmap(portrait);	
				}else{
					bitmap = PublicUtil.getRoundedCornerBitmap(PublicUtil.toGrayImage(portrait));			
				}
			}else{
				int w,h;
				
				Bitmap blankCanvas = null;
				// The background image is decoded here only to size the blank canvas and to serve
				// as the base for names that start with a multi-byte character.
				Bitmap background = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ss_xmpp_bkg_big);
				w = background.getWidth();
				h = background.getHeight();
				blankCanvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				
				String name = contactEntity.mName.trim();
				// empty names and 11-digit numbers starting with "1" get the unknown-contact image
				if (name.equals("") || name == null || (name.length() == 11  && name.substring(0,1).equals("1"))) {
					if(contactEntity.isOnline()){
						bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ss_contact_unknown_center_image);	
					}else{
						bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ss_contact_unknown_center_image);
						bitmap = PublicUtil.getRoundedCornerBitmap(PublicUtil.toGrayImage(bitmap));		
					}
				}else{
					String s = name.substring(0, 1);
					// The byte length uses the platform default charset (UTF-8 on Android). An
					// ASCII first letter gives 1 and is drawn on the blank canvas; a character
					// such as a Chinese one gives more bytes and is drawn on the background image.
					int num = s.getBytes().length;
					if(num == 1){
						if(contactEntity.isOnline()){
							bitmap = Util.GetContactModifiedPortrait(s, mContext, blankCanvas, Color.BLACK);	
						}else{
							// Offline contacts get the whole name instead of its first character,
							// and the result is then greyed through a Drawable round trip.
							bitmap = Util.GetContactModifiedPortrait(contactEntity.getName(), mContext, blankCanvas, Color.GRAY);
							Drawable drawable = new BitmapDrawable(bitmap);
							drawable = PublicUtil.ImageGrey(drawable);
							bitmap = PublicUtil.drawableToBitmap(drawable);
						}
					}else{
				
							if(contactEntity.isOnline()){
								bitmap = Util.GetContactModifiedPortrait(s, mContext, background, Color.BLACK);	
							}else{
								bitmap = Util.GetContactModifiedPortrait(contactEntity.getName(), mContext, background, Color.GRAY);
								Drawable drawable = new BitmapDrawable(bitmap);
								drawable = PublicUtil.ImageGrey(drawable);
								bitmap = PublicUtil.drawableToBitmap(drawable);
							}
						}	
					}			
				}
			
			appItem.mContactEntity = contactEntity;
			appItem.mImage = bitmap;
			
			// Forces the image view to a square of the width computed in the constructor.
			appItem.mAppIcon.getLayoutParams().width = xmppImageWidth;
			appItem.mAppIcon.getLayoutParams().height = xmppImageWidth;
			appItem.mAppIcon.setImageBitmap(appItem.mImage);

			String name = appItem.mContactEntity.getName();
			appItem.mTextView.setText(name);
			convertView.setTag(appItem);
			
			// A rebuild for a position that is already stored overwrites that slot; otherwise the
			// view is appended, which matches the position only when positions arrive in order.
			if (position < converViewList.size()) {
				converViewList.set(position, convertView);
			} else {
				converViewList.add(convertView);
			}
		}else{
			convertView = converViewList.get(position);
			appItem = (AppItem)convertView.getTag();
		}
		
		//在list中存储对应的phone，用来确定界面上会议列表中应该添加哪个用户
		ArrayList<ContactEntity> contactNumber = DataLogic.getAddContactList();
		int contactSize = contactNumber.size();
		ArrayList<String> checkPhone = new ArrayList<String>();
		for(int i=0; i<contactSize; i++){
			String phone = contactNumber.get(i).getPhone();
			checkPhone.add(phone);
		}
		// Each meeting view's tag is cast to String and taken as that contact's phone number.
		ArrayList<String> listPhone = new ArrayList<String>();
		for(int i=0; i<SsContactActivity.contactForMeetingViewList.size(); i++){
			String num = (String)SsContactActivity.contactForMeetingViewList.get(i).getTag();
			listPhone.add(num);
		}
		String nowPhone = appItem.mContactEntity.getPhone();
		// A contact in the add list gets the check image. If a meeting view already exists for the
		// same phone, its contact_image is given this cell's portrait; indexOf picks the first
		// match.
		if(checkPhone.contains(nowPhone)){
			appItem.mCheckImage.setVisibility(View.VISIBLE);
			if(listPhone.contains(nowPhone)){
				int index = listPhone.indexOf(nowPhone);
				View addView = SsContactActivity.contactForMeetingViewList.get(index);
				ImageView contactImage = (ImageView)addView.findViewById(R.id.contact_image);
				contactImage.setImageBitmap(appItem.mImage);
				// postInvalidate requests a redraw and may be called from outside the UI thread.
				contactImage.postInvalidate();
			}
		}else{
			appItem.mCheckImage.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
    /**
     * View holder kept as the cell view's tag, so a reused view brings back its contact and
     * bitmap.
     */
    public final class AppItem {
        public Bitmap mImage;
        public ImageView mAppIcon;
        public TextView mTextView;
        public ImageView mCheckImage;
        public ContactEntity mContactEntity;
    }
	/**
	 * Photo bytes are decoded and always overwrite the cache entry for the user. Without bytes, a
	 * cached entry is returned; otherwise the portrait is looked up by number and stored only if
	 * it is non-null, so a failed lookup is tried again on the next call.
	 */
	private Bitmap getContactPortrait(ContactEntity entity) {
		if (entity == null) {
			return null;
		}
		String num = entity.getUser();

		byte[] bt = entity.getFriendphoto();
        Bitmap bitmap = null;
		if (bt != null && bt.length > 0) {		
			bitmap = PublicUtil.bytes2Bitmap(bt);
			mContactPortrait.put(num, bitmap);
		} else {
			if (!mContactPortrait.containsKey(num)) {
				bitmap = PublicUtil.getPortraitUsePhone(num);
				if (bitmap != null) {
					mContactPortrait.put(num, bitmap);
				}
			} else {
				bitmap = mContactPortrait.get(num);
			}
		}

		return bitmap;
	}
}
