/*
 * Lists contacts in rows with a first-letter header, a name, a phone or mood line, presence and
 * network icons, a portrait and an invite mark. getView reuses row views and hands them to
 * createView, which picks the display name, compares the row's initial with the row above to
 * decide on the header, and looks up the contact's XMPP buddy to choose the presence icons. Rows
 * come in through setData or startSearch. Two phone lists, separate from the rows, record checkbox
 * states; both ignore empty numbers and the user's own number.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.ContactTools;
import com.garlero.common.PublicUtil;
import com.garlero.common.Util;
import com.garlero.ssound.R;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.xmpp.utils.NetworkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表适配器
 * 
 */
public class ContactListAdapter extends BaseAdapter {
	
	/**
	 * Display modes given to the two-argument constructor; in select-number mode the second line
	 * shows the master number instead of the mobile number or mood.
	 */
	public static int TYPE_SHOW_CONTACT = 0;//显示联系人
	public static int TYPE_SELECT_NUMBER = 1;//选择号码
	private int showType;

    /**
     * Overwritten by each createView call for the row being bound.
     */
    private String name;
    private String phoneNum;
    private String hightext = "";  

    private Context ctx;
    private boolean mSearchMode;
    private View.OnClickListener listener;
	private ArrayList<ContactEntity> mChildList = new ArrayList<ContactEntity>(2);
    /**
     * Static, so portraits cached by phone number are shared by every adapter instance.
     */
    private static HashMap<String, Bitmap> mContactPortrait=new HashMap<String, Bitmap>(64);
    private String mUserPhone=PreferencesConfig.getString(PreferencesConfig.CONFIG_USER_PHONE, "");
    private boolean showHeader=true;//是否显示头
    private boolean showCb=false;//是否显示选择框
    private String curPhone="";
	private Bitmap portrait;
	/**
	 * Ticked phone numbers, kept apart from the rows, so setData and startSearch leave them as
	 * they are; isChickCb follows the same rules.
	 */
	private List<String> isSelected = new ArrayList<String>();
	private List<String> isChickCb = new ArrayList<String>();
	public static HashMap<Integer, Boolean> isItemSelected;

    public ContactListAdapter(Context ctx) {
		this.ctx = ctx;
		showType=TYPE_SHOW_CONTACT;
	}
    public ContactListAdapter(Context ctx,int type) {
		this.ctx = ctx;
		showType=type;
	}

    public void setData(ArrayList<ContactEntity> mChildList) {
        this.mChildList = mChildList;
        notifyDataSetChanged();

    }

    /**
     * Adds or removes a number; empty numbers and the user's own number are ignored, and the
     * contains check keeps each number at most once.
     */
    public void setCbChanged(String phone, boolean ischeck) {
        if (phone != null && phone.length() != 0 && !TextUtils.equals(phone, PreferencesConfig.getUserPhone()) && isSelected != null) {
            if (ischeck) {
                if (!isSelected.contains(phone)) {
                    isSelected.add(phone);
                }
            } else {
                isSelected.remove(phone);
            }
        }
    }

    /**
     * Empty or null numbers report unchecked.
     */
    public boolean getCbCheck(String phone) {
        if (phone != null && phone.length() != 0) {
            if (isSelected == null) {
                return false;
            } else {
                return isSelected.contains(phone);
            }
        } else {
            return false;
        }
    }

    public boolean getCbChicked(String phone) {
        if (phone != null && phone.length() != 0) {
            if (isChickCb == null) {
                return false;
            } else {
                return isChickCb.contains(phone);
            }
        } else {
            return false;
        }
    }

    public void cleanCbCheck() {
        if (isSelected != null && !isSelected.isEmpty()) {
            isSelected.clear();
        }
    }
    
    public void setShowHeader(boolean flag) {
    	this.showHeader=flag;
    }

    /**
     * Replaces the rows with the search result and refreshes, as setData does, but also sets
     * search mode and keeps the text.
     */
    public void startSearch(ArrayList<ContactEntity> mChildList, String text) {
    	
		mSearchMode = true;
		hightext = text;
		this.mChildList = mChildList;
        
		notifyDataSetChanged();

	}

    public void setCbChicked(boolean checked, String phone) {
        if (phone != null && phone.length() != 0 && !TextUtils.equals(phone, PreferencesConfig.getUserPhone()) && isChickCb != null) {
            if (checked) {
                if (!isChickCb.contains(phone)) {
                    isChickCb.add(phone);
                }
            } else {
                isChickCb.remove(phone);
            }
        }
    }

    @Override
    public int getCount() {
        return mChildList.size();
    }

    @Override
    public ContactEntity getItem(int position) {
        return mChildList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    
    public void setInviteView(boolean bool) {
    	this.showCb = bool;
    }
    
	private Bitmap getContactPortrait(ContactEntity contact) {
		Bitmap bm = null;
		if (contact == null) {
			return null;
		}
		String phone = contact.getUser();
		byte[] portrait = contact.getFriendphoto();
		if (portrait != null && portrait.length > 0) {
			bm = PublicUtil.bytes2Bitmap(portrait);
			ContactListAdapter.mContactPortrait.put(phone, bm);
		}else if (!ContactListAdapter.mContactPortrait.containsKey(phone)) {
			bm = PublicUtil.getPortraitUsePhone(phone);
			if (bm != null) {
				ContactListAdapter.mContactPortrait.put(phone, bm);
			}
		} else {
			bm = ContactListAdapter.mContactPortrait.get(phone);
		}
		return bm;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An out-of-range position returns the given view unchanged, which may be null.
		if (position < 0 || position >= getCount()) return convertView;
		ContactViewHolder cache;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.adapter_contact_list, null);
			cache = new ContactViewHolder();
			cache.firstCharHint = (TextView) convertView.findViewById(R.id.tv_first_char_hint);
			cache.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
			cache.mood = (TextView) convertView.findViewById(R.id.tv_contact_phone);
			cache.xmppPhone = (TextView) convertView.findViewById(R.id.tv_xmpp_contact_phone);
			cache.quickContact = (ImageView) convertView.findViewById(R.id.qcb_contact_badge);
			cache.stateImage = (ImageView) convertView.findViewById(R.id.img_contact_state);
			cache.networkStatusImage = (ImageView) convertView.findViewById(R.id.img_contact_networkstatus);
			cache.inviteImage = (ImageView) convertView.findViewById(R.id.img_contact_select);
			convertView.setTag(cache);
		} else {
			cache = (ContactViewHolder) convertView.getTag();
		}
		createView(cache, position);
		return convertView;
	}
	
    private void createView(ContactViewHolder cache, final int position) {
        final ContactEntity item = mChildList.get(position);
        ContactEntity xmppEntity = null;
        // Only contacts not marked NOT_REGISTERED are looked up in the buddy store; a null result
        // is drawn as a contact without presence.
        if (item.getUserStatus() != ContactEntity.NOT_REGISTERED) {
             xmppEntity = DataLogic.getInstance().getXmppBuddy(item.getUser());
        } else {
             xmppEntity = null;
        }
        name = item.getName();
        
        // The name falls back to the XMPP nickname, then to the phone number.
        if (TextUtils.isEmpty(name)) {
        	name = item.getXmppNickname();
        	if (TextUtils.isEmpty(name)) {
	            name=item.getPhone();
        	}
        }
        
        if (showHeader) {
        	ContactEntity pre_item = null;
        	String pinyin = "", pre_pinyin = "";
        	if (position - 1 >= 0) {
        		pre_item = mChildList.get(position - 1);
        	}
        	// Only a previous item with a name gets a letter; a name with no pinyin at all (spaces
        	// alone) goes under "#", as on the current row.
        	if (pre_item == null || TextUtils.isEmpty(pre_item.getName())) {
        		pre_pinyin = "";
        	}else {
        		pre_pinyin = pre_item.getNamePinyin();
        		pre_pinyin = TextUtils.isEmpty(pre_pinyin) ? "#" : pre_pinyin.toUpperCase().substring(0, 1);
        	}
        	if (!TextUtils.isEmpty(name)) {
        		pinyin = item.getNamePinyin();
        		if (TextUtils.isEmpty(pinyin))
        			pinyin = ContactTools.getPinYin(name);
        		// For example "zhang" becomes "Z"; a name of spaces alone has no pinyin.
        		pinyin = TextUtils.isEmpty(pinyin) ? "#" : pinyin.toUpperCase().substring(0, 1);
        	}
        	// A previous row without a name keeps an empty initial, which cannot match "#" or a
        	// letter, so the current row shows its header, as the first row does.
        	if (!Util.isLetter(pre_pinyin) && ! TextUtils.equals(pre_pinyin, ""))
        		pre_pinyin = "#";
        	if (!Util.isLetter(pinyin))
        		pinyin = "#";

        	// Matching initials, for example Z after Z, hide the header; a change such as Y to Z
        	// shows it.
        	if (TextUtils.equals(pre_pinyin, pinyin)) {
        		cache.firstCharHint.setVisibility(View.GONE);
        	} else {
        		cache.firstCharHint.setVisibility(View.VISIBLE);
        		cache.firstCharHint.setText(pinyin);
        	}
        	
        }
        
        // With a buddy, the second line is the mood or, if that is empty, the mobile number; the
        // presence image stays invisible, and the network icon shows only while the buddy is
        // online.
        if (xmppEntity != null) {
			if (TextUtils.isEmpty(item.getMood())) {
				 cache.mood.setText(item.getMobileNumber());
			} else {
				 cache.mood.setText(item.getMood());
			}
			
			 cache.stateImage.setVisibility(View.INVISIBLE);
			
			if (xmppEntity.isOnline()) {
				 cache.nameView.setTextColor(Color.BLACK);
 				 cache.xmppPhone.setTextColor(Color.parseColor("#6b6d6d"));
				 cache.mood.setTextColor(Color.parseColor("#6b6d6d"));
				 cache.stateImage.setImageResource(R.drawable.sym_presence_available);
				 cache.networkStatusImage.setVisibility(View.VISIBLE);
				 cache.networkStatusImage.setImageResource(NetworkType.getNetworkTypeIcon(xmppEntity.getNetWorkstatus()));
			}else{
				 cache.nameView.setTextColor(Color.BLACK);
				 cache.xmppPhone.setTextColor(Color.parseColor("#6b6d6d"));
				 cache.mood.setTextColor(Color.parseColor("#6b6d6d"));
				 cache.stateImage.setImageResource(R.drawable.sym_presence_offline);
				 cache.networkStatusImage.setVisibility(View.INVISIBLE);
			}
        } else {

			 cache.nameView.setTextColor(Color.BLACK);
			 cache.xmppPhone.setTextColor(Color.parseColor("#6b6d6d"));
			 cache.mood.setTextColor(Color.parseColor("#6b6d6d"));
			 cache.mood.setText(item.getMobileNumber());
			 cache.xmppPhone.setVisibility(View.GONE);

			 cache.stateImage.setVisibility(View.INVISIBLE);
			 cache.networkStatusImage.setVisibility(View.INVISIBLE);
        }
       cache. nameView.setText(name);
       
       // Overrides the second line set above, so this must stay after the presence branches.
       if (showType==TYPE_SELECT_NUMBER) {
    	   cache.mood.setText(item.getMasterNumber());
	   }
       
       
       
       // A photo is rounded, and also grayed while the contact is offline.
       portrait = item.getFriendBitmap();
      	if (portrait != null) {
      		 cache.quickContact.setImageBitmap(portrait);
      		if (item.isOnline()) {
      			 cache.quickContact.setImageBitmap(PublicUtil.getRoundedCornerBitmap(portrait));
      		} else {
      			 cache.quickContact.setImageBitmap(PublicUtil.getRoundedCornerBitmap(PublicUtil.toGrayImage(portrait)));
      		}
      	} else {
      		// 无头像时用名字生成默认头像
      		Bitmap bkgBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ss_contact_small);
      		Bitmap modifiedPortrait;
      		// Text color follows presence: black when online; gray when offline, with the whole
      		// image grayed as well.
      		if (item.isOnline()) {
      			modifiedPortrait = Util.GetContactModifiedPortrait(item.getName(), this.ctx, bkgBitmap, Color.BLACK);
      			 cache.quickContact.setImageBitmap(modifiedPortrait);
      		} else {
      			modifiedPortrait = Util.GetContactModifiedPortrait(item.getName(), this.ctx, bkgBitmap, Color.GRAY);
      			 cache.quickContact.setImageDrawable(PublicUtil.ImageGrey(new BitmapDrawable(modifiedPortrait)));
      		}
      	}
      	
        
        // The invite mark shows when this contact's phone appears in DataLogic's add-contact list;
        // that phone list is rebuilt for each row bound.
        String nowPhone = item.getPhone();
        ArrayList<ContactEntity> list = DataLogic.getAddContactList();
        int size = list.size();
        ArrayList<String> phoneNumArray = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String str = list.get(i).getPhone();
            phoneNumArray.add(str);
        }
        if (phoneNumArray.contains(nowPhone)) {
           cache.inviteImage.setVisibility(View.VISIBLE);
        } else {
           cache. inviteImage.setVisibility(View.GONE);
        }

    }

    /**
     * Child views found once per inflated row and reused through the view's tag.
     */
    public final class ContactViewHolder {
        ImageView photo;
        public ImageView quickContact;
        public ImageView inviteImage;
        ImageView stateImage;
        ImageView networkStatusImage;
        public TextView nameView;
        public TextView mood;
        public TextView xmppPhone;
        public TextView firstCharHint;
    }
}
