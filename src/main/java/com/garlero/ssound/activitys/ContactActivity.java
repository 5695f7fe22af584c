/*
 * Shows the user's contacts on two swipeable pages, an XMPP friend list and a phone address-book
 * list, and lets the user pick participants for a multi-person meeting. A search box filters both
 * lists through ContactTools on every keystroke. A selection panel holds the chosen contacts in
 * contactGridList: showGridView seeds it with the user's own entry, grid taps remove entries and
 * uncheck them in the XMPP adapter, and the confirm button hands the list to FrsMeetingActivity
 * through DataLogic. DataLogic events arriving in handleDataEvent fill the adapters, swap the XMPP
 * loading page for the real list, update presence and reload the selection. changeListChecked
 * re-marks selected contacts on start and resume.
 */
package com.garlero.ssound.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.ContactTools;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.adapter.ContactListAdapter;
import com.garlero.ssound.adapter.FrsContactGridViewAdapter;
import com.garlero.ssound.adapter.FrsPinyinAdapter;
import com.garlero.ssound.adapter.ViewPagerAdapter;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

/**
 * 联系人Activity
 */
public class ContactActivity extends BaseActivity {

	/**
	 * Tag passed to Log calls in this activity.
	 */
	private static final String TAG = "ContactActivity";

	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}
			return false;
		}

	};

	/**
	 * One click listener is shared by the tab titles, panel buttons, tip close button, clear
	 * button and both list adapters, so it branches on the view id.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frs_sure_btn:
				// showGridView puts the user's own entry at index 0, so at least two entries means
				// at least one other participant.
				if (contactGridList.size() < 2) {
					Toast.makeText(ContactActivity.this, "两人以上才能召开会议", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(ContactActivity.this, FrsMeetingActivity.class);
				// Each selected entry has its node id and creator fields blanked before the list
				// is handed over.
				for (ContactEntity contactEntity : contactGridList) {
					if (!TextUtils.isEmpty(contactEntity.getUserNodeID())) {
						contactEntity.setUserNodeID("");
					}
					if (!TextUtils.isEmpty(contactEntity.getUserCreate())) {
						contactEntity.setUserCreate("");
					}
				}
				// The participant list travels through DataLogic rather than the Intent; only the
				// "key" extra goes in the Intent.
				DataLogic.setAddContactList(contactGridList);
				intent.putExtra("key", "1");
				startActivity(intent);
				break;
			case R.id.frs_cancel_btn:
				hideGridView();
				break;
			case R.id.tv_title_first:
				changeTab(TAB_XMPP_LIST);
				break;
			case R.id.tv_title_second:
				changeTab(TAB_ADDRESS_LIST);
				break;
			case R.id.frs_startcreat:
				// Selection works on the XMPP adapter's invite mode, so starting a meeting from
				// the address tab first switches back to the XMPP tab.
				if (mCurrentTab == TAB_ADDRESS_LIST) {
					changeTab(TAB_XMPP_LIST);
				}
				tipLayout.setVisibility(View.GONE);
				showGridView();
				break;
			case R.id.create_tip_close: {
				// Shrinks the tip to nothing over one second, pivoting at 90% of the parent's
				// width and the top edge; fill-after keeps it collapsed, and the stored preference
				// makes initView keep it hidden on later creates.
				ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_PARENT, 0.9f,
						Animation.ABSOLUTE, 0.0f);
				scale.setDuration(1000);
				scale.setFillAfter(true);
				PreferencesConfig.putBoolean("show_free_call_tip", true);
				tipLayout.startAnimation(scale);
			}
				break;
			case R.id.btn_clear:
				clearSearchKey();
				break;
			default:
				break;
			}
		}
	};

	private ViewPagerAdapter mPagerAdapter;
	private View mLoadingView1;
	private View mLoadingView2;
	/**
	 * Pager pages, indexed by the tab constants; each index is later replaced through
	 * mPagerAdapter.setView once real data arrives.
	 */
	private List<View> mViewList = new ArrayList<View>(2);

	private View mEmptyView1;
	private View mEmptyView2;
	private ListView mAddressListView;
	private ContactListAdapter mAddressAdapter;
	private ContactListAdapter mXmppAdapter;
	private ListView mXmppListView;

	private TextView mTitleFirst;
	private TextView mTitleSecond;

	/**
	 * Starts on the XMPP tab, which makes the changeTab(TAB_XMPP_LIST) call in initView return
	 * without doing anything.
	 */
	private int mCurrentTab = TAB_XMPP_LIST;

	private ImageButton mClearButton;
	private EditText mSearchEdit;
	private ViewPager mViewPager;
	private PopupWindow mFreeCallPop;
	/**
	 * Set only by taps on the address-book tab and read by the SMS invite listener to find the
	 * contact.
	 */
	private int mClickItemIndex;
	/**
	 * True while the trimmed search text is non-empty; it stops incoming XMPP data from replacing
	 * filtered results and makes Back clear the search.
	 */
	private boolean mSearchMode;

	private LinearLayout listviewLayout;
	// 自定义表格参数
	private GridView contactGrid;
	/**
	 * Meeting participants shown in the grid; when built by showGridView, index 0 is the user and
	 * the grid listeners never remove it while others remain.
	 */
	private ArrayList<ContactEntity> contactGridList;
	private FrsContactGridViewAdapter adapter;
	private RelativeLayout frsViewList;
	private TextView frs_sure_btn;
	private TextView frs_cancel_btn;
	private ImageView frs_startcreat;
	private TextView contact_edittext;
	/**
	 * Mirrors the invite mode last pushed to mXmppAdapter.setInviteView.
	 */
	private Boolean bOnClick;

	private FrameLayout tipLayout;

	/**
	 * The tab constants double as pager page indexes and mViewList positions.
	 */
	private static final int TAB_XMPP_LIST = 0;
	private static final int TAB_ADDRESS_LIST = 1;

	private ListView pinyinListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		initView();
	}

	private void initView() {

		frsViewList = (RelativeLayout) findViewById(R.id.frs_view_list);
		// The selection panel stays hidden until the user starts creating a meeting.
		frsViewList.setVisibility(View.GONE);

		listviewLayout = (LinearLayout) findViewById(R.id.contact_listview_ll);

		contactGrid = (GridView) findViewById(R.id.contact_gridview);
		contactGridList = new ArrayList<ContactEntity>();

		adapter = new FrsContactGridViewAdapter(this, contactGridList);
		contactGrid.setAdapter(adapter);
		contactGrid.setOnItemClickListener(mItemClickLinstener);

		contactGrid.setOnItemLongClickListener(mItemLongClickLinstener);

		frs_sure_btn = (TextView) this.findViewById(R.id.frs_sure_btn);
		frs_sure_btn.setOnClickListener(mOnClickListener);

		frs_sure_btn.setVisibility(View.GONE);

		frs_cancel_btn = (TextView) this.findViewById(R.id.frs_cancel_btn);
		frs_cancel_btn.setOnClickListener(mOnClickListener);
		frs_cancel_btn.setVisibility(View.GONE);

		contact_edittext = (TextView) this.findViewById(R.id.contact_edittext);
		frs_startcreat = (ImageView) this.findViewById(R.id.frs_startcreat);
		frs_startcreat.setOnClickListener(mOnClickListener);

		mTitleFirst = (TextView) this.findViewById(R.id.tv_title_first);
		mTitleFirst.setSelected(true);
		mTitleFirst.setOnClickListener(mOnClickListener);
		mTitleSecond = (TextView) this.findViewById(R.id.tv_title_second);
		mTitleSecond.setOnClickListener(mOnClickListener);

		mSearchEdit = (EditText) this.findViewById(R.id.et_search_weight_input_keyword);
		mSearchEdit.addTextChangedListener(mTextWatcher);

		mClearButton = (ImageButton) this.findViewById(R.id.btn_clear);
		mClearButton.setOnClickListener(mOnClickListener);

		// Placeholder for the XMPP page until handleDataEvent swaps in mXmppListView.
		mLoadingView2 = this.getLayoutInflater().inflate(R.layout.layout_loading, null);

		mAddressListView = (ListView) this.getLayoutInflater().inflate(R.layout.layout_listview, null);
		mAddressListView.setFastScrollEnabled(true);
		mAddressAdapter = new ContactListAdapter(this);
		mAddressListView.setAdapter(mAddressAdapter);
		mAddressListView.setOnItemClickListener(mItemClickListener);
		mAddressAdapter.setOnClickListener(mOnClickListener);

		mXmppListView = (ListView) this.getLayoutInflater().inflate(R.layout.layout_listview, null);
		mXmppAdapter = new ContactListAdapter(this);
		mXmppAdapter.setShowHeader(false);
		mXmppListView.setAdapter(mXmppAdapter);
		mXmppListView.setOnItemClickListener(mItemClickListener);
		mXmppAdapter.setOnClickListener(mOnClickListener);

		pinyinListView = (ListView) this.findViewById(R.id.lv_pinyin);
		pinyinListView.setAdapter(new FrsPinyinAdapter(this));

		pinyinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a letter in the index column shows it in a toast and scrolls the lists
				// to it.
				showToast(ContactActivity.this, pinyinListView.getItemAtPosition(position).toString());
				showListAt(pinyinListView.getItemAtPosition(position).toString());
			}
		});

		// Index 0 must be added before index 1, since adding at index 1 into an empty list throws.
		mViewList.add(TAB_XMPP_LIST, mLoadingView2);
		mViewList.add(TAB_ADDRESS_LIST, mAddressListView);

		mViewPager = (ViewPager) this.findViewById(R.id.viewpager_contact_lists);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		mPagerAdapter = new ViewPagerAdapter(this, mViewList);
		mViewPager.setAdapter(mPagerAdapter);

		mPagerAdapter.setContainer(mViewPager);

		// No visible effect here, because mCurrentTab already equals TAB_XMPP_LIST; the initial
		// title state comes from setSelected(true) above.
		this.changeTab(TAB_XMPP_LIST);

		bOnClick = false;

		tipLayout = (FrameLayout) this.findViewById(R.id.contact_tipview_fl);
		this.findViewById(R.id.create_tip_close).setOnClickListener(mOnClickListener);
		// The tip shows until its close button has stored true for this preference.
		if (!PreferencesConfig.getBoolean("show_free_call_tip", false)) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			tipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the first address row whose pinyin initial equals the letter, comparing
	 * case-insensitively; every row must have a non-empty pinyin name. With rows starting a, a, c,
	 * d: "c" selects row 2, a letter before "a" selects row 0, "e" (after the last initial)
	 * selects row 3, and "b" matches nothing, leaving index -1 so nothing scrolls.
	 */
	private void showListAt(String sort) {
		if (mAddressListView == null || mAddressListView.getCount() == 0) {
			return;
		}

		int index = -1;
		String lastIdx = ((ContactEntity) mAddressListView.getItemAtPosition(mAddressListView.getCount() - 1)).getNamePinyin().substring(0, 1);
		if (sort.toLowerCase().compareTo(lastIdx.toLowerCase()) <= 0) {
			for (int i = 0; i < mAddressListView.getCount(); i++) {
				String myIdx = ((ContactEntity) mAddressListView.getItemAtPosition(i)).getNamePinyin().substring(0, 1);
				if (i == 0) {
					if (sort.toLowerCase().compareTo(myIdx.toLowerCase()) < 0) {
						index = 0;
						break;
					}
				}
				if (TextUtils.equals(myIdx.toLowerCase(), sort.toLowerCase())) {
					index = i;
					break;
				}
			}
		} else {
			index = mAddressListView.getCount() - 1;
		}
		if (index != -1) {

			mAddressListView.setSelection(index);
			mXmppListView.setSelection(index);
		}
	}

	private Toast toast = null;

	/**
	 * One Toast is reused, so rapid letter taps replace its text instead of queuing new toasts.
	 */
	public void showToast(Context context, String textShow) {
		if (toast == null) {
			toast = Toast.makeText(context, textShow, 100);
			// 可以控制toast显示的位置
			toast.setGravity(Gravity.CENTER, 0, 50);
		} else {
			toast.setText(textShow);
		}
		toast.show();
	}

	/**
	 * Remembers that the selection panel is open, so returning to the XMPP tab can restore it.
	 */
	private Boolean bfrsView = false;

	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Any page scroll dismisses the free-call popup if it is showing.
			dismissFreeCallTip();
		}

		@Override
		public void onPageSelected(int position) {
			// changeTab sets mCurrentTab before calling setCurrentItem, so a re-entrant
			// onPageSelected for the same page finds no change and stops.
			changeTab(position);
		}

	};

	public void dismissFreeCallTip() {
		if (mFreeCallPop != null && mFreeCallPop.isShowing()) {
			mFreeCallPop.dismiss();
		}
	}

	/**
	 * Shared by both lists; the adapter is chosen by the current tab, not by the parent view.
	 */
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ContactEntity contact;
			if (mCurrentTab == TAB_ADDRESS_LIST) {
				contact = mAddressAdapter.getItem(position);
				mClickItemIndex = position;
			} else {
				contact = mXmppAdapter.getItem(position);
			}
			Intent intent = new Intent(ContactActivity.this, ContactInfoActivity.class);
			intent.putExtra("contact", contact);
			startActivity(intent);
		}
	};

	/**
	 * Long-pressing a participant removes it exactly like a plain tap on the grid.
	 */
	private OnItemLongClickListener mItemLongClickLinstener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// With two or more entries, position 0 (the user) is protected; a removed contact's
			// checkbox is cleared in the XMPP list by mobile number.
			if (contactGridList.size() >= 2) {
				// the first entry is the user himself and cannot be removed
				if (position != 0) {
					ContactEntity tContactEntity = (ContactEntity) adapter.getItem(position);
					contactGridList.remove(position);
					mXmppAdapter.setCbChanged(tContactEntity.getMobileNumber(), false);
					mXmppAdapter.notifyDataSetChanged();
				}

			} else {
				// Fewer than two entries means only the user's own entry is left, so removing it
				// empties the list and the panel closes below.
				contactGridList.remove(position);
			}
			if (contactGridList.size() == 0) {
				hideGridView();
			}
			adapter.notifyDataSetChanged();
			return true;
		}
	};

	private OnItemClickListener mItemClickLinstener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (contactGridList.size() >= 2) {
				if (position != 0) {
					ContactEntity tContactEntity = (ContactEntity) adapter.getItem(position);
					contactGridList.remove(position);
					mXmppAdapter.setCbChanged(tContactEntity.getMobileNumber(), false);
					mXmppAdapter.notifyDataSetChanged();
				}
			} else {
				contactGridList.remove(position);
			}
			if (contactGridList.size() == 0) {
				hideGridView();
			}
			adapter.notifyDataSetChanged();
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString().trim();
			if (key.length() > 0) {
				mClearButton.setVisibility(View.VISIBLE);
			} else {
				mClearButton.setVisibility(View.INVISIBLE);
			}
			mSearchMode = !key.equals("");
			// Both lists are re-filtered from the full DataLogic sources on each change, so
			// deleting characters widens results again.
			ArrayList<ContactEntity> dataList = ContactTools.searchContacts(DataLogic.getInstance().getContactList(), key);
			mAddressAdapter.startSearch(dataList, key);
			mXmppAdapter.startSearch(ContactTools.searchContacts(DataLogic.getInstance().getXmppList(), key), key);
		}
	};

	/**
	 * Dialog handler that texts an invitation, carrying the user's nickname and phone, to the
	 * address-book contact at mClickItemIndex.
	 */
	final DialogInterface.OnClickListener lister = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ContactEntity entity = mAddressAdapter.getItem(mClickItemIndex);
			String consigneeNumber = entity.getPhone();
			String smsText = "老朋友，不相忘。("+PreferencesConfig.getUserNickName()+PreferencesConfig.getUserPhone()+")邀请你来同声多人畅聊，链接地址:http://download.example/d";
			SmsManager smsManage = SmsManager.getDefault();
			// No sent or delivery intents are passed, so the toast below appears without any
			// confirmation that the message went out.
			smsManage.sendTextMessage(consigneeNumber, null, smsText, null, null);
			Toast.makeText(ContactActivity.this, "已发送邀请短信", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the keyboard and drops search focus on return, then re-applies checkmarks for
		// current participants.
		PublicUtil.hideKeyBoard(this, mSearchEdit);
		Log.i(TAG, "=============>onContactActivityResume");
		SsoundApplication.isPlaySound = true;
		mSearchEdit.clearFocus();
		changeListChecked();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The tip is hidden on pause and only re-shown by initView on a new create.
		tipLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		changeListChecked();
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		// Events from any other sender are ignored, including the hint refresh.
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			case DataLogic.WHAT_GET_CONTACT_PORTRAIT: {
				mXmppAdapter.notifyDataSetChanged();
				mAddressAdapter.notifyDataSetChanged();
				break;
			}
			case DataLogic.WHAT_UPDATE_XMPP_LIST:
			case DataLogic.WHAT_LOAD_LOCAL_CONTACTS: {
				// The first XMPP data replaces the loading placeholder page.
				if (!mViewList.contains(mXmppListView)) {
					mPagerAdapter.setView(TAB_XMPP_LIST, mXmppListView);
				}
				// While a search is active, fresh XMPP data is not applied so the filtered results
				// stay on screen.
				if (!mSearchMode) {
					mXmppAdapter.setData((ArrayList<ContactEntity>) obj);
				}
				break;
			}
			case DataLogic.WHAT_INIT_CONTACT_LIST:
			case DataLogic.WHAT_UPDATE_CONTACT_LIST: {
				if (obj != null) {
					mAddressAdapter.setData((ArrayList<ContactEntity>) obj);
					if (!mViewList.contains(mAddressListView)) {
						// The address page is inserted after a delay in milliseconds equal to the
						// adapter's item count, e.g. 300 contacts gives 300 ms.
						this.getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mPagerAdapter.setView(TAB_ADDRESS_LIST, mAddressListView);
							}
						}, mAddressAdapter.getCount());
					}
				}

				mAddressAdapter.notifyDataSetChanged();
				break;
			}
			case DataLogic.WHAT_PRESENCE_CHANGED: {
				if (obj != null) {
					// A participant matches when the presence sender contains its user string;
					// only the first match is updated, and its mood text is copied only when the
					// contact is available.
					Presence presence = (Presence) obj;
					String phone = presence.getFrom();
					for (ContactEntity contactEntity : contactGridList) {
						if (phone.indexOf(contactEntity.getUser()) >= 0) {
							contactEntity.setOnline(presence.isAvailable());
							if (presence.isAvailable()) {
								contactEntity.setNetMood(presence.getStatus());
							}
							break;
						}
					}
					changeListChecked();
					adapter.notifyDataSetChanged();
				}
			}
				break;
			// Reloads participants from DataLogic when a selection already exists, drops a
			// trailing entry named "NEWONE", then opens the panel in invite mode even if the list
			// was empty.
			case DataLogic.WHAT_UPDATE_ADDCONTACTLIST_ADD:
				if (contactGridList != null && contactGridList.size() != 0) {
					contactGridList.clear();
					contactGridList.addAll(DataLogic.getAddContactList());
					if (contactGridList.size() > 0
							&& "NEWONE".equals(contactGridList.get(contactGridList.size() - 1).getName())) {
						contactGridList.remove(contactGridList.size() - 1);
					}
					adapter.notifyDataSetChanged();
					changeListChecked();
				}
				bOnClick = true;
				mXmppAdapter.setInviteView(bOnClick);
				frs_startcreat.setVisibility(View.GONE);
				frs_sure_btn.setVisibility(View.VISIBLE);
				frs_cancel_btn.setVisibility(View.VISIBLE);
				frsViewList.setVisibility(View.VISIBLE);
				bfrsView = true;
				break;
			// Same reload as above but leaves the panel and invite mode as they are.
			case DataLogic.WHAT_UPDATE_ADDCONTACTLIST:
				if (contactGridList != null && contactGridList.size() != 0) {

					contactGridList.clear();
					contactGridList.addAll(DataLogic.getAddContactList());
					if (contactGridList.size() > 0
							&& "NEWONE".equals(contactGridList.get(contactGridList.size() - 1).getName())) {
						contactGridList.remove(contactGridList.size() - 1);
					}
					adapter.notifyDataSetChanged();
					changeListChecked();
				}
				break;
			}

			// Search hint counts are refreshed after every DataLogic event.
			this.refreshSearchHint();
		}

	}

	/**
	 * Only sets checks; unchecking happens in the grid listeners and through cleanCbCheck.
	 */
	private void changeListChecked() {
		if (mXmppAdapter == null || contactGridList == null) {
			return;
		}
		for (int i = 0; i < contactGridList.size(); i++) {
			ContactEntity tContactEntity = contactGridList.get(i);
			mXmppAdapter.setCbChanged(tContactEntity.getMobileNumber(), true);
		}
	}

	private void addView(String string, ContactEntity m) {
	}

	private void delView(String string) {
	}

	/**
	 * Opens the panel with a scale-in animation, enables invite mode and resets the participants
	 * to the user's own entry.
	 */
	private void showGridView() {
		Animation mAnimation = AnimationUtils.loadAnimation(ContactActivity.this, R.anim.scale_in);
		mAnimation.setFillAfter(true);
		mAnimation.setStartOffset(0);
		frsViewList.startAnimation(mAnimation);
		frsViewList.setVisibility(View.VISIBLE);
		bOnClick = true;
		mXmppAdapter.setInviteView(bOnClick);
		frs_startcreat.setVisibility(View.GONE);
		frs_sure_btn.setVisibility(View.VISIBLE);
		frs_cancel_btn.setVisibility(View.VISIBLE);
		contact_edittext.setVisibility(View.VISIBLE);
		bfrsView = true;

		contactGridList.clear();
		mXmppAdapter.cleanCbCheck();
		// clear() just ran, so this branch is always taken and the user's entry always lands at
		// index 0.
		if (contactGridList.size() == 0) {
			ContactEntity userContact = new ContactEntity();
			userContact.setName(PreferencesConfig.getUserNickName());
			userContact.setUser(PreferencesConfig.getUserNumber());
			userContact.setPhone(PreferencesConfig.getUserNumber());
			userContact.setXmppUrl(PreferencesConfig.getUserNumber());
			userContact.setType("11");
			contactGridList.add(userContact);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * The reset waits 1000 ms so the scale-out animation plays while the panel is still visible;
	 * fill-after is off so the panel is not left shrunk when shown again.
	 */
	private void hideGridView() {
		Animation outAanimation = AnimationUtils.loadAnimation(ContactActivity.this, R.anim.scale_out);
		outAanimation.setFillAfter(false);
		outAanimation.setStartOffset(0);
		frsViewList.startAnimation(outAanimation);
		this.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				frsViewList.setVisibility(View.GONE);
				contactGridList.clear();
				mXmppAdapter.cleanCbCheck();
				bfrsView = false;
				frs_sure_btn.setVisibility(View.GONE);
				frs_cancel_btn.setVisibility(View.GONE);
				frs_startcreat.setVisibility(View.VISIBLE);
				bOnClick = false;
				mXmppAdapter.setInviteView(bOnClick);
				adapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	/**
	 * Acts only on an actual tab change; the address tab hides the panel views but keeps bfrsView
	 * and contactGridList, so switching back restores the panel.
	 */
	private void changeTab(int tabNumber) {
		if (tabNumber != mCurrentTab) {
			mCurrentTab = tabNumber;
			if (tabNumber == TAB_ADDRESS_LIST) {
				tipLayout.setVisibility(View.GONE);

				mTitleFirst.setTextColor(getResources().getColor(R.color.bluetitletwotext));
				mTitleSecond.setTextColor(getResources().getColor(R.color.white));
				mViewPager.setCurrentItem(TAB_ADDRESS_LIST, true);

				mTitleFirst.setSelected(false);
				mTitleSecond.setSelected(true);

				frs_startcreat.setVisibility(View.VISIBLE);

				frs_sure_btn.setVisibility(View.GONE);
				frs_cancel_btn.setVisibility(View.GONE);
				frsViewList.setVisibility(View.GONE);
				bOnClick = false;
				mXmppAdapter.setInviteView(bOnClick);

			} else if (tabNumber == TAB_XMPP_LIST) {

				mTitleFirst.setTextColor(getResources().getColor(R.color.white));
				mTitleSecond.setTextColor(getResources().getColor(R.color.bluetitletwotext));
				mViewPager.setCurrentItem(TAB_XMPP_LIST, true);

				mTitleFirst.setSelected(true);
				mTitleSecond.setSelected(false);

				// If the confirm button is still visible the panel is already open, so only the
				// start button is hidden.
				if (frs_sure_btn.getVisibility() == View.VISIBLE) {
					frs_startcreat.setVisibility(View.GONE);
				} else {
					if (bfrsView) {
						frs_startcreat.setVisibility(View.GONE);
						frs_sure_btn.setVisibility(View.VISIBLE);
						frs_cancel_btn.setVisibility(View.VISIBLE);
						frsViewList.setVisibility(View.VISIBLE);
						bOnClick = true;
						mXmppAdapter.setInviteView(bOnClick);
					} else {
						frs_startcreat.setVisibility(View.VISIBLE);
						bOnClick = false;
						mXmppAdapter.setInviteView(bOnClick);
					}
				}
			}
			refreshSearchHint();
		}
	}

	private void clearSearchKey() {
		// Setting empty text fires afterTextChanged, which ends search mode and restores full
		// lists before the hint is recounted.
		mSearchEdit.setText("");
		refreshSearchHint();
	}

	/**
	 * The hint counts the current tab's adapter items, e.g. 12 XMPP friends give "共12位老友".
	 */
	private void refreshSearchHint() {
		int cnt;
		String searchHint;
		if (mCurrentTab == TAB_ADDRESS_LIST) {
			cnt = mAddressAdapter.getCount();
			searchHint = "共" + cnt + "个联系人号码";
		} else {
			cnt = mXmppAdapter.getCount();
			searchHint = "共" + cnt + "位老友";
		}
		mSearchEdit.setHint(searchHint);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while searching clears the search instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSearchMode) {
			mSearchEdit.setText("");
			PublicUtil.hideKeyBoard(this, mSearchEdit);
			mSearchEdit.clearFocus();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void registerListener() {
		// handleDataEvent only receives DataLogic events while registered; unregisterListener
		// removes it again.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

}
