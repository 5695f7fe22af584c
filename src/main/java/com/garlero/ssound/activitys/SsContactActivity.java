/*
 * Runs the contact screen. It shows the address book in a ViewPager page, XMPP friends in grid
 * pages of five, invitation and call records from the database in a sliding drawer, and a strip of
 * portraits for contacts picked for a meeting. A pick from either list goes into DataLogic's
 * add-contact list, and a portrait goes at the same index in contactForMeetingViewList, so one
 * index removes both. Starting or joining a meeting calls MeetingManager and shows a wait dialog
 * with a 40 s timeout. The DataLogic events that follow, handled in handleDataEvent, open the
 * meeting screen. Its result in onActivityResult decides whether the picked contacts are kept and
 * the strip is rebuilt. The drawer shows tempchatList, a prefix of frschatList that grows one page
 * at a time.
 */
package com.garlero.ssound.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.ContactTools;
import com.garlero.common.HttpInterface;
import com.garlero.common.Network;
import com.garlero.common.PublicUtil;
import com.garlero.common.Util;
import com.garlero.meeting.MeetingManager;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.adapter.ContactListAdapter;
import com.garlero.ssound.adapter.FrsChatAdapter;
import com.garlero.ssound.adapter.FrsContactGridViewAdapter;
import com.garlero.ssound.adapter.SsXmppGridViewAdapter;
import com.garlero.ssound.adapter.ViewPagerAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.entity.MeetintReturnEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.view.CustomDialog;
import com.garlero.ssound.view.SsXmppPageControlView;
import com.garlero.ssound.view.SsXmppScrollLayout;
import com.garlero.ssound.widget.DensityUtil;
import com.garlero.ssound.widget.MultiDirectionSlidingDrawer;
import com.garlero.ssound.widget.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.garlero.ssound.widget.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import com.garlero.ssound.widget.MultiDirectionSlidingDrawer.OnDrawerScrollListener;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.content.UserNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.packet.Presence;

/**
 * Contact screen: address list, XMPP friend grid, the drawer of call messages and a strip of up to
 * 5 contacts picked for a meeting. It reacts to DataLogic events in handleDataEvent.
 */
public class SsContactActivity extends BaseActivity {

	private final int UNREAD_INFO = 0;
	/**
	 * Number of drawer messages per page. setFirstPage shows the first 10, and each press of the
	 * load-more button appends up to 10 more through loadMoreData.
	 */
	private final int DRAWER_PAGE_SIZE = 10;
	/**
	 * Handle heights in dp for the closed drawer (title with the unread summary) and the open
	 * drawer. initView converts them to px for titleParams and titleParams_No_Info.
	 */
	private final float TITLE_DP_HEIGHT = 50;
	private final float HANDLE_DP_HEIGHT = 30;
	/**
	 * Values held in toggle. setTitleInfo and DrawerTask change the visible title widgets only
	 * while toggle is DRAWER_CLOSE.
	 */
	private final int DRAWER_OPEN = 0;
	private final int DRAWER_CLOSE = 1;
	
	/**
	 * Built anew by each call to initData.
	 */
	private DrawerTask drawerTask;
	private static final String TAG = "SsContactActivity";

	private static final int TAB_ADDRESS_LIST = 0;
	/**
	 * Columns per XMPP grid page and contacts per page. It is a float so that xmppList.size() /
	 * APP_PAGE_SIZE divides without truncation before Math.ceil. For example, 7 friends give
	 * ceil(1.4) = 2 pages.
	 */
	private static final float APP_PAGE_SIZE = 5.0f;

	private View mLoadingView;
	private ViewPager mViewPager;
	private ListView mAddressListView;
	private ListView drawerList;

	private EditText mSearchEdit;

	private ViewPagerAdapter mPagerAdapter;
	private ContactListAdapter mAddressAdapter;
	/**
	 * Public static switch. While it is true, WHAT_REVEIVE_NEW_MESSAGE skips the volume adjustment
	 * and the notification sound.
	 */
	public static boolean bChangSound=false;
	/**
	 * Pages of mViewPager. Slot TAB_ADDRESS_LIST starts as the loading view and is swapped for
	 * mAddressListView once a contact list event arrives.
	 */
	private List<View> mViewList = new ArrayList<View>(2);

	private DataLoading mDataLoad;
	private SsXmppPageControlView mXmppPageControl;
	private SsXmppScrollLayout mXmppScrollLayout;
	private PopupWindow mFreeCallPop;

	private String phoneListCurrent;// 当前被点击的frs条目的phoneList
	private FrsChatEntity mCurrentMessage;// 当前被点击的frs
	private Toast toast = null;
	/**
	 * True while loadmore is attached as the drawer list footer. setFirstPage, initData and the
	 * load-more button add or remove that footer and flip this flag together with it.
	 */
	private boolean isFooterExist = false;
	private Boolean bOnClick;
	private int lastVisibleIndex;
	private int maxInfoNum;
	private Button moreBtn;
	private ProgressBar morePrsBar;
	private View loadmore;
	private View loadyinying;
	/**
	 * DRAWER_OPEN or DRAWER_CLOSE, written by the drawer open and close listeners and read before
	 * the title widgets are changed.
	 */
	private int toggle;
	CustomDialog mProgressDialog;

	private int mClickItemIndex;// 点击的消息列表条目index，用作mCurrentMessage的点击后所在位置的标记。

	/**
	 * All drawer messages, newest first, because new ones are inserted at index 0. They are
	 * static, so the lists outlive this activity instance and are shared by every instance.
	 */
	private static List<FrsChatEntity> frschatList;
	/**
	 * The shown prefix of frschatList that is handed to frschatAdapter. Adapter positions are
	 * therefore also valid indexes into frschatList.
	 */
	private static List<FrsChatEntity> tempchatList = new ArrayList<FrsChatEntity>();
	private FrsChatAdapter frschatAdapter;

	/**
	 * Created on the main thread in initData. It runs the 500 ms delayed page append of the
	 * load-more button.
	 */
	private Handler drawerHandler;
	private MultiDirectionSlidingDrawer mDrawer;
	private RelativeLayout handleLayout;
	private ImageView drawerImage;
	private TextView drawerText;
	private ImageView infoImage;
	private TextView infoText;
	/**
	 * Handle layout params: titleParams for the closed drawer (50 dp high), titleParams_No_Info
	 * for the open drawer (30 dp high).
	 */
	private LayoutParams titleParams;
	private LayoutParams titleParams_No_Info;

	private LinearLayout listviewLayout;
	private RelativeLayout frsViewList;
	private GridView contactGrid;
	/**
	 * Contacts shown in the frs grid panel. WHAT_UPDATE_ADDCONTACTLIST events refill it from
	 * DataLogic's add-contact list, and taps in mItemClickLinstener remove entries.
	 */
	private ArrayList<ContactEntity> contactGridList;
	private FrsContactGridViewAdapter adapter;
	private TextView frs_cancel_btn;
	private TextView frs_sure_btn;
	private TextView contact_edittext;
	private ImageView frs_startcreat;
	private Boolean bfrsView = false;

	private RelativeLayout xmppLayout;
	private TextView xmppNoFriendTip;
	/**
	 * One adapter per XMPP grid page, rebuilt by updateXmppGridView. The adapters are notified
	 * whenever the selection changes so that their check marks redraw.
	 */
	private ArrayList<SsXmppGridViewAdapter> xmppAdapterList = new ArrayList<SsXmppGridViewAdapter>();
	/**
	 * Checked by mItemClickListener: an address-book contact whose phone is listed here is added
	 * to the strip without the SMS prompt dialog.
	 */
	private ArrayList<String> tmpXmppPhoneList = new ArrayList<String>();
	private AudioManager audioManager;

	private LinearLayout mSearchLayout = null;

	private RelativeLayout mKeyboardHandleLayout;
	private ImageButton mKeyboardHandleBtn = null;
	private ImageButton mCloseSearchPanelButton;
	private ImageButton mClearButton;

	private InputMethodManager mKeyboardIMM;
	/**
	 * mSearchMode is true while the trimmed search text is non-empty. isSearchEditShown is true
	 * from openKeyboard until the panel is closed. Either flag keeps the strip hidden and makes
	 * Back close the search panel.
	 */
	private boolean mSearchMode;
	private boolean isSearchEditShown = false;

	/**
	 * Copy of the add-contact list taken when the meeting screen returns RESULT_OK. During a
	 * meeting, these contacts cannot be removed from the strip by list taps.
	 */
	private ArrayList<ContactEntity> contactsAlreadyOnMeetingList = new ArrayList<ContactEntity>();
	/**
	 * Size of the add-contact list when the meeting screen returned RESULT_OK, and -1 before that.
	 * During a meeting, a long press removes a portrait only at an index of this value or above.
	 */
	private int contactsAlreadyOnMeetingNum = -1;
	
	private boolean isReCreat = false;//	重新创建会话

	private RelativeLayout contactForMeetingLayout;
	RelativeLayout contactForMeetingOutline;
	/**
	 * Tags (phone numbers) of the strip views, collected in onActivityResult before the strip is
	 * rebuilt.
	 */
	private ArrayList<Object> contactViewTagList = new ArrayList<Object>();
	/**
	 * Strip views in left-to-right order. Each view sits at the same index as its contact in
	 * DataLogic's add-contact list, which the index-based removal paths depend on. It is public
	 * static, so it is shared by every instance.
	 */
	public static ArrayList<View> contactForMeetingViewList = new ArrayList<View>();
	/**
	 * Width in px available to the strip. initView sets it to the screen width minus the start
	 * button's width minus the 10 dp margin.
	 */
	private int contactForMeetingLayoutWidth = 0;
	private int contactForMeetingLayoutMarginX = 10;// 由于可能会设置SsContactActivity的margin，此处设定margin实际距离参考值，
													// 根据便于实现的实际margin值读取后会将contactForMeetingLayoutWidth设定为合适值。
	private ImageButton mStartMeetingImageButton;
	private ImageButton mClearContactsForMeetingBtn;

	public int screenWidth = 0;
	private ImageButton mDrawerAddToMeetingBtnButton;

	/**
	 * Wait-dialog timeout posted by showProgressDialog. If the dialog is still showing when this
	 * runs, it closes the dialog and clears the conference id held by MeetingManager.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (null != mProgressDialog) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					MeetingManager.getMeetingManager().setConfId(null);
					Log.i(TAG, "&&&&&&&&&&&&&---ConfID-07 mProgressDialog dismiss");
					
				}

			}
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sscontact);
		// initView must run first, because the cache loading and initData below use the views and
		// adapters it creates.
		initView();
		// History and cached XMPP data are loaded only when no meeting is in progress. During a
		// meeting, the existing DataLogic state is kept.
		if (!MeetingManager.getMeetingManager().isOnMeeting()) {
			Log.e(TAG, "====> First Init hashmap & xmpp data");
			initHashMapFilePath();
			loadXmppHistoryData();//	反序列化XMPP邀请历史纪录
			initXmppCacheData();//	加载XMPP缓存数据
		}
		Log.e(TAG, "==========> saved Contact list size: "+DataLogic.savedContactList.size());
		Log.e(TAG, "==========> saved Xmpp Contact list size: "+DataLogic.savedXmppContactList.size());
		Log.e(TAG, "==========> tmp Contact list size: "+modifiedContactList.size());
		Log.e(TAG, "==========> tmp Xmpp Contact list size: "+tmpXmppContactList.size());
		// initData runs before setEvent. setEvent's drawer and load-more listeners use frschatList
		// and frschatAdapter, which initData creates.
		initData();
		setEvent();
		audioManager = (AudioManager) super
				.getSystemService(Context.AUDIO_SERVICE);
		
	}
	
	/**
	 * Points DataLogic's static file fields at the app's private files directory. This must run
	 * before loadXmppHistoryData, which reads DataLogic.hashMapFile.
	 */
	private void initHashMapFilePath() {
		DataLogic.dirPath = getFilesDir();
		DataLogic.hashMapFile = new File(DataLogic.dirPath, DataLogic.hashMapFileName);
	}
	
	private void loadXmppHistoryData() {
		Log.e(TAG, "=================>>>>>> cont.getFilesDir() = " + getFilesDir());
		// When no history file exists yet, nothing is deserialized and the invitation counts stay
		// as DataLogic holds them.
		if (DataLogic.hashMapFile.exists()) {
			DataLogic.deserializeInvitationHashmap(DataLogic.hashMapFile);
		}
		
	}
	
	/**
	 * Seeds the XMPP grid from DataLogic's cache. Entries are keyed by phone, so a later entry for
	 * the same phone replaces an earlier one. tmpXmppContactList is rebuilt from the map's values,
	 * and the sort and grid build are posted to run after onCreate returns. A null or empty cache
	 * leaves the no-friend tip visible.
	 */
	private void initXmppCacheData() {
		receivedXmppList = DataLogic.getInstance().getCacheXmppList();
		if (null != receivedXmppList && receivedXmppList.size() > 0) {
			xmppNoFriendTip.setVisibility(View.GONE);
			xmppLayout.invalidate();
			for (ContactEntity contact : receivedXmppList) {
				tmpXmppContactMap.put(contact.getPhone(), contact);
			}
			tmpXmppContactList.clear();
			for (ContactEntity contactEntity : tmpXmppContactMap.values()) {
				tmpXmppContactList.add(contactEntity);
			}
			// Posting rather than calling directly makes updateXmppSortedViewRunnable run on a
			// later pass of the main looper.
			Handler updateXmppSortedViewHandler = new Handler();
			updateXmppSortedViewHandler.post(updateXmppSortedViewRunnable);

		}
	}
	
	private void initView() {
		frsViewList = (RelativeLayout) findViewById(R.id.frs_view_list);
		frsViewList.setVisibility(View.GONE);

		listviewLayout = (LinearLayout) findViewById(R.id.contact_listview_ll);
		contactGrid = (GridView) findViewById(R.id.contact_gridview);
		contactGridList = new ArrayList<ContactEntity>();
		adapter = new FrsContactGridViewAdapter(SsContactActivity.this,
				contactGridList);
		contactGrid.setAdapter(adapter);
		contactGrid.setOnItemClickListener(mItemClickLinstener);
		contactGrid.setOnItemLongClickListener(mItemLongClickLinstener);
		frs_startcreat = (ImageView) findViewById(R.id.frs_startcreat);
		frs_sure_btn = (TextView) findViewById(R.id.frs_sure_btn);
		frs_sure_btn.setOnClickListener(mOnClickListener);
		frs_cancel_btn = (TextView) findViewById(R.id.frs_cancel_btn);
		frs_cancel_btn.setOnClickListener(mOnClickListener);
		contact_edittext = (TextView) findViewById(R.id.contact_edittext);

		// Both views are inflated without a parent. The ViewPager first shows mLoadingView in slot
		// TAB_ADDRESS_LIST, and handleDataEvent later swaps in mAddressListView.
		mLoadingView = getLayoutInflater().inflate(R.layout.layout_loading,
				null);
		mAddressListView = (ListView) getLayoutInflater().inflate(
				R.layout.layout_listview, null);
		mAddressListView.setFastScrollEnabled(true);
		mAddressAdapter = new ContactListAdapter(SsContactActivity.this);
		mAddressListView.setAdapter(mAddressAdapter);
		mAddressListView.setOnItemClickListener(mItemClickListener);
		mAddressAdapter.setOnClickListener(mOnClickListener);
		mViewList.add(TAB_ADDRESS_LIST, mLoadingView);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_contact_lists);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mPagerAdapter = new ViewPagerAdapter(SsContactActivity.this, mViewList);
		mViewPager.setAdapter(mPagerAdapter);
		// The pager adapter is given the pager itself, which it needs for the setView call that
		// later replaces the loading page.
		mPagerAdapter.setContainer(mViewPager);

		bOnClick = false;

		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		handleLayout = (RelativeLayout) findViewById(R.id.handle);
		drawerImage = (ImageView) findViewById(R.id.drawer_img_view);
		drawerText = (TextView) findViewById(R.id.drawer_text_view);
		infoImage = (ImageView) findViewById(R.id.info_img_view);
		infoText = (TextView) findViewById(R.id.info_text_view);
		drawerList = (ListView) findViewById(R.id.messageList);
		// loadyinying is the default drawer footer. The drawer click handlers compare the clicked
		// view with it to ignore taps on the footer.
		loadyinying = getLayoutInflater().inflate(R.layout.yin_ying, null);
		drawerList.addFooterView(loadyinying);
		loadyinying.setFocusable(false);
		
		mStartMeetingImageButton = (ImageButton) findViewById(R.id.start_meeting_btn);
		mStartMeetingImageButton
				.setOnClickListener(mOnStartMeetingClickListener);
		
		mClearContactsForMeetingBtn = (ImageButton) findViewById(R.id.clear_contacts_for_meeting_btn);
		mClearContactsForMeetingBtn
				.setOnClickListener(mClearContactsForMeetingBtnOnClickListener);

		contactForMeetingLayout = (RelativeLayout) findViewById(R.id.contact_for_meeting_layout);
		contactForMeetingOutline = (RelativeLayout) findViewById(R.id.contact_for_meeting_outline);

		xmppLayout = (RelativeLayout) findViewById(R.id.xmpp_layout);
		xmppNoFriendTip = (TextView) findViewById(R.id.ss_no_xmpp_text);

		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mKeyboardHandleBtn = (ImageButton) findViewById(R.id.keyboard_handle_btn);
		mKeyboardHandleLayout = (RelativeLayout) findViewById(R.id.ss_keyboard_handle_layout);
		mSearchEdit = (EditText) findViewById(R.id.et_search_weight_input_keyword);
		mSearchEdit.addTextChangedListener(mTextWatcher);
		mClearButton = (ImageButton) findViewById(R.id.btn_clear);
		mCloseSearchPanelButton = (ImageButton) findViewById(R.id.ss_search_close_btn);
		mKeyboardIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opening the search panel hides the strip, the XMPP area and the keyboard handle, then
		// focuses the search field and forces the keyboard up.
		mKeyboardHandleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchLayout.setVisibility(View.VISIBLE);
				contactForMeetingOutline.setVisibility(View.GONE);
				xmppLayout.setVisibility(View.GONE);
				mKeyboardHandleLayout.setVisibility(View.GONE);
				openKeyboard();
			}

		});

		mClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchEdit.setText("");

			}
		});

		mCloseSearchPanelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires mTextWatcher, which resets mSearchMode and runs a search
				// with an empty key.
				closeKeyboard();
				mSearchEdit.setText("");
				isSearchEditShown = false;
				// The panels are restored 200 ms after the hide request instead of at once. The
				// strip comes back only if at least one contact is picked.
				Handler closeKeyboardHandler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						mSearchLayout.setVisibility(View.GONE);
						xmppLayout.setVisibility(View.VISIBLE);
            			if (DataLogic.getAddContactList().size() > 0) {
            				contactForMeetingOutline.setVisibility(View.VISIBLE);
            			}
						mKeyboardHandleLayout.setVisibility(View.VISIBLE);
					}
				};
				closeKeyboardHandler.postDelayed(runnable, 200);
			}
		});
		// loadmore is built here but attached only when setFirstPage finds more than one page of
		// messages.
		loadmore = getLayoutInflater().inflate(R.layout.load_more, null);
		moreBtn = (Button) loadmore.findViewById(R.id.load_more_btn);
		morePrsBar = (ProgressBar) loadmore.findViewById(R.id.load_more_prsbar);
		
		mDrawerAddToMeetingBtnButton = (ImageButton) findViewById(R.id.ss_drawer_add_to_meeting_btn);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		// Example of the strip width: screen 720 px, button width 120 px, density 2.0 give a
		// margin of (int)(10 * 2.0 + 0.5) = 20 px and a strip width of 580 px. The layout params
		// width is in px, or a negative constant when the XML uses match_parent or wrap_content.
		screenWidth = wm.getDefaultDisplay().getWidth();
		int startMeetingBtnWidth = mStartMeetingImageButton.getLayoutParams().width;
		float scale = getResources().getDisplayMetrics().density;
		int marginWidthInPX = (int) (contactForMeetingLayoutMarginX * scale + 0.5f);
		contactForMeetingLayoutWidth = screenWidth - startMeetingBtnWidth
				- marginWidthInPX;
		Log.e(TAG, "=========>Screen Width: " + screenWidth
				+ " contact For Meeting Layout Width:"
				+ contactForMeetingLayoutWidth + " <========");
		// DensityUtil converts the two dp heights to px once. The drawer listeners then swap these
		// two param objects instead of computing sizes again.
		int titleHeightInPx = DensityUtil.dip2px(this, TITLE_DP_HEIGHT);
		int handleHeightInPx = DensityUtil.dip2px(this, HANDLE_DP_HEIGHT);
		titleParams = new LayoutParams(LayoutParams.FILL_PARENT,
				titleHeightInPx);
		titleParams_No_Info = new LayoutParams(LayoutParams.FILL_PARENT,
				handleHeightInPx);

		// The drawer starts closed, so the first setTitleInfo may show the unread summary on the
		// handle.
		toggle = DRAWER_CLOSE;

	}

	/**
	 * Requests focus before showing the soft input, because showSoftInput acts on the focused
	 * view. Setting isSearchEditShown makes Back and drawer scrolling close the search.
	 */
	private void openKeyboard() {
		Log.d("SlidingDrawer", "SlidingDrawer Opened!");
		mSearchEdit.setFocusable(true);
		mSearchEdit.requestFocus();
		mKeyboardIMM.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);// 强制显示输入法
		mKeyboardIMM.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		isSearchEditShown = true;
	}

	/**
	 * Only hides the keyboard. Callers reset the search flags and panels themselves.
	 */
	private void closeKeyboard() {
		mKeyboardIMM.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);// 隐藏键盘

	}

	public void initData() {
		// Reloads the drawer messages from the database, then shows the first page. Any loadmore
		// footer is removed first so that setFirstPage starts from isFooterExist false.
		frschatList = initChatMessages();
		frschatAdapter = new FrsChatAdapter(this);
		morePrsBar.setVisibility(View.GONE);
		if (isFooterExist) {
			drawerList.removeFooterView(loadmore);
			isFooterExist = false;
		}

		tempchatList = setFirstPage(frschatList);
		frschatAdapter.setData(tempchatList);
		frschatAdapter.setOnClickListener(mOnClickListener);
		drawerHandler = new Handler();
		drawerList.setAdapter(frschatAdapter);
		PublicUtil.showNotification(this, 0);
		drawerTask = new DrawerTask();

	}

	/*
	 * 取出消息列表的第一页，并按需切换列表底部的“加载更多”
	 */
	public List<FrsChatEntity> setFirstPage(List<FrsChatEntity> frsList) {
		// Returns a new list, never frsList itself, so loadMoreData's appends to tempchatList do
		// not change frschatList. Example: 23 messages give items 0 to 9, and loadmore replaces
		// loadyinying as footer. 7 messages give all 7, with loadyinying restored if loadmore was
		// attached. An empty list only removes loadmore.
		int totalItem = frsList.size();
		List<FrsChatEntity> tempList = new ArrayList<FrsChatEntity>();
		if (totalItem == 0) {
			tempList.addAll(frsList);
			if (isFooterExist) {
				drawerList.removeFooterView(loadmore);
				isFooterExist = false;
			}
		} else if (totalItem > DRAWER_PAGE_SIZE) {
			tempList = new ArrayList<FrsChatEntity>();
			for (int i = 0; i < DRAWER_PAGE_SIZE; i++) {
				tempList.add(frsList.get(i));
			}
			if (!isFooterExist) {
				drawerList.removeFooterView(loadyinying);
				drawerList.addFooterView(loadmore);
				isFooterExist = true;
			}
		} else {
			tempList = new ArrayList<FrsChatEntity>();
			if (isFooterExist) {
				drawerList.removeFooterView(loadmore);
				drawerList.addFooterView(loadyinying);
				isFooterExist = false;
			}
			for (int i = 0; i < totalItem; i++) {
				tempList.add(frsList.get(i));
			}
		}
		return tempList;
	}

	private List<FrsChatEntity> initChatMessages() {

		ArrayList<FrsChatEntity> chatList = DbHelper.getInstance()
				.getChatFromMessageList();
		// The table holds chat texts too; they belong to their conversations, not to this feed of
		// invitations and call records.
		for (int i = chatList.size() - 1; i >= 0; i--) {
			// Walking from the end keeps the indexes of unvisited rows valid after remove(i). Rows
			// with neither a type nor a meeting id are dropped.
			if (TextUtils.isEmpty(chatList.get(i).getType()) && TextUtils.isEmpty(chatList.get(i).getMeetingId())) {
				chatList.remove(i);
			}
		}
		return chatList;
	}

	public void setEvent() {

		// Any touch-down on the handle hides the keyboard. Returning true marks every handle touch
		// as consumed by this listener.
		handleLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.e(TAG, "drawer handle On touch: " + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeKeyboard();
				}
				return true;
			}
		});

		mDrawer.setOnDrawerScrollListener(new OnDrawerScrollListener() {

			@Override
			public void onScrollStarted() {
				
				Log.e(TAG, "Drawer Scroll start!");
				// The keyboard is hidden as soon as the drawer starts moving during a search. The
				// add-to-meeting button is hidden for the move, and setTitleInfo shows it again
				// after closing if an unread invitation is found.
				if (mSearchMode || isSearchEditShown) {

					closeKeyboard();
				}
				
				mDrawerAddToMeetingBtnButton.setVisibility(View.GONE);
				
				Log.e(TAG, "!!!!!!!!!Drawer Scroll Started!!");
			}

			@Override
			public void onScrollEnded() {

				Log.e(TAG, "!!!!!!!!!Drawer Scroll Ended!!");
			}
		});

		mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				Log.e(TAG, "CCCCCC!!!!!!!!!Drawer Scroll before Opened!!");

				// When the drawer opens, paging restarts at the first page if any messages exist.
				// The handle then shrinks to the open height and its info widgets are hidden.
				if (frschatList.size() > 0) {
					tempchatList = setFirstPage(frschatList);
				}

				frschatAdapter.setData(tempchatList);
				drawerList.setAdapter(frschatAdapter);
				infoImage.setVisibility(View.GONE);
				infoText.setVisibility(View.GONE);
				drawerImage.setVisibility(View.GONE);
				drawerText.setVisibility(View.GONE);
				handleLayout.setLayoutParams(titleParams_No_Info);
				handleLayout
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.messaeg_box_bottom));
				toggle = DRAWER_OPEN;
				Log.e(TAG, "CCCCCC~~~~~~Drawer Scroll after Opened!!");

			}
		});

		mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				Log.e(TAG, "CCCCCC!!!!!!!!!Drawer Scroll before Closed!!");

				// On close, the handle returns to title height and bTitleDisApper is cleared.
				// setTitleInfo's loop therefore finds no match, reaches i == size, hides the
				// summary and the button, and shows the plain title.
				handleLayout.setLayoutParams(titleParams);
				handleLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ss_activity_title_bg));
				toggle = DRAWER_CLOSE;
				bTitleDisApper = false;
				Log.e(TAG, "CCCCCC~~~~~~Drawer Scroll after Closed!!");

				setTitleInfo();
			}
		});

		drawerList.setOnItemClickListener(drawerListListener);

		drawerList
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A long press on the loadmore footer arrives with a position equal to the
						// adapter count, which the bounds check in showDeleteDialog rejects.
						// Returning true stops a click from following the long press.
						if (!view.equals(loadyinying)) {
							mClickItemIndex = position;
							showDeleteDialog(position);
						}
						return true;
					}
				});

		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				morePrsBar.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// currentNum is the adapter's count, which equals the size of tempchatList because
				// the adapter was last given tempchatList.
				int currentNum = frschatAdapter.getCount();
				int totalNum = frschatList.size();
				// Example: 10 shown and 10 in total means nothing is left to load, so the footer
				// is removed and the button is reset at once.
				if (currentNum == totalNum && isFooterExist) {
					drawerList.removeFooterView(loadmore);
					isFooterExist = false;
					moreBtn.setVisibility(View.VISIBLE);
					morePrsBar.setVisibility(View.GONE);
				} else {
					// The 500 ms delay keeps the progress bar visible before loadMoreData appends
					// the next page and the adapter is given tempchatList again.
					drawerHandler.postDelayed(new Runnable() {
						public void run() {

							loadMoreData();
							moreBtn.setVisibility(View.VISIBLE);
							morePrsBar.setVisibility(View.GONE);
							frschatAdapter.setData(tempchatList);
						};
					}, 500);
				}

			}
		});

		mDrawerAddToMeetingBtnButton
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Scans newest first for an unread (mark 0) untyped message, that is, an
						// invitation, and joins its meeting. With network available, the loop
						// stops at the first match.
						for (int i = 0; i < frschatList.size(); i++) {
							FrsChatEntity tempChatEntity = frschatList.get(i);
							String messageType = tempChatEntity.getType();
							if (tempChatEntity.getAudioMarkRead() == 0 && TextUtils.isEmpty(messageType)) {
								if (new Network().isNetworkAvailable(getApplicationContext())) {
								
									mCurrentMessage = tempChatEntity;
									isReCreat = false;
									
									// Marking the message read: set mark 1, rebuild the first
									// page, lower the app's new-message count by one, then ask
									// DataLogic to reset the counter and store the new mark.
									if (mCurrentMessage.getAudioMarkRead() == 0) {
										mCurrentMessage
												.setAudioMarkRead(1);
										tempchatList = setFirstPage(frschatList);
										frschatAdapter.setData(tempchatList);
										drawerList.setAdapter(frschatAdapter);
										
										SsoundApplication.getApplication()
												.setNewMessageCount(
														SsoundApplication
																.getApplication()
																.getNewMessageCount() - 1);
										DataLogic.getInstance().sendMessage(
												DataLogic.WHAT_RESET_NEW_MESSAGE,
												PreferencesConfig.getUserNumber());
										DataLogic.getInstance().sendMessage(
												DataLogic.WHAT_UPDATE_AUDIO_MARKREAD, mCurrentMessage);
									}

									// With no stored phone list, one is built from the message's
									// user nodes. Uids a and b give "a,b" after the trailing comma
									// is deleted.
									if (mCurrentMessage.getPhoneList() == null) {
										
										Vector<UserNode> userNodeList = mCurrentMessage.getUserNodeList();
						        		StringBuilder strBd = new StringBuilder();
										
										for(UserNode user : userNodeList) {
						        		
						        			strBd.append(user.getUid() + ",");
						        		}
										if (strBd != null) {
											strBd.deleteCharAt(strBd.length() - 1);
											phoneListCurrent = strBd.toString();
										}
										
										
									} else {
										phoneListCurrent = mCurrentMessage.getPhoneList();
									}

									String myPhone = PreferencesConfig.getUserPhone();
									String buddyPhone = mCurrentMessage.getBuddyPhone();
									Log.d(TAG, "======>发起人电话：" + buddyPhone);
									Log.e(TAG, "=====>PhoneList" + phoneListCurrent);
									if (phoneListCurrent.contains(myPhone)) {
										
									}

									// The add-contact list is replaced by contacts for the
									// message's phones, with the inviter's XMPP contact put first.
									// WHAT_MEETING_ADD_ME later turns this list into the phone
									// list for the meeting screen, because isReCreat is false
									// here.
									ArrayList<ContactEntity> entityList = DataLogic.getInstance().getContactInfo(phoneListCurrent);
									Log.e(TAG, "=========>生成联系人List长度:"+entityList.size());
									DataLogic.setAddContactList(entityList);
									DataLogic.addFristItemToContactList(DataLogic.getInstance().getXmppContact(buddyPhone));

									Log.e(TAG,"===========>Add data to DataLogic, its SIZE ="+ DataLogic.getAddContactList().size());

									// The conference id must be set before MeetingAdd.
									// setCreateOrAdd(false) marks this as a join, which makes
									// WHAT_MEETING_ADD_ME send key 2 and WHAT_MEETING_ADD_THEM add
									// unknown members.
									MeetingManager.getMeetingManager().setConfId(mCurrentMessage.getMeetingId());
									Log.i(TAG, "&&&&&&&&&&&&&---ConfID-04 =："+ mCurrentMessage.getMeetingId());
									
									MeetingManager.getMeetingManager()
											.MeetingAdd(PreferencesConfig.getUserNumber());

									MeetingManager.getMeetingManager().setCreateOrAdd(false);
									showProgressDialog("正在加入会议...");
									break;
								} else {
									CustomDialog
	                        		.createWarningDialog(
	                                		SsContactActivity.this,
	                                        R.string.dialog_title_caution,
	                                        R.string.network_error_goto_setting,
	                                        R.string.sure, mOnClickListener, R.string.cancel,
	                                        null);
		                		}
							}
						}
						// Runs after the scan whether or not a meeting was joined, so the handle
						// reflects any mark changed above.
						setTitleInfo();
					}
				});

		
	}

	/**
	 * Appends the next page from frschatList, starting at the adapter's count. Example with 23
	 * messages: count 10 gives 10 + 10 < 23, so items 10 to 19 are added. On the next press, count
	 * 20 gives 30 >= 23, so items 20 to 22 are added. The caller passes tempchatList to the
	 * adapter afterwards.
	 */
	public void loadMoreData() {
		int count = frschatAdapter.getCount();
		maxInfoNum = frschatList.size();
		if (count + DRAWER_PAGE_SIZE < maxInfoNum) {
			for (int i = count; i < count + DRAWER_PAGE_SIZE; i++) {
				tempchatList.add(frschatList.get(i));
			}
		} else {
			for (int i = count; i < maxInfoNum; i++) {
				tempchatList.add(frschatList.get(i));
			}

		}
	}
	
	/**
	 * True from the arrival of a new invitation until the drawer closes. setTitleInfo and
	 * DrawerTask build the unread summary only while it is true.
	 */
	private boolean bTitleDisApper = false;
	/**
	 * Builds the handle summary from the first unread (mark 0) untyped message. The text is the
	 * inviter's name, then the first other participant and the total count when the phone list has
	 * two or more entries, then a fixed suffix. The loop counter i ends equal to the list size
	 * only when no message matched.
	 */
	public void setTitleInfo() {
		Log.e(TAG, "=============> set Title Bar Info");
		Log.e(TAG, "=============> set Title Bar Info, frsCHATLIST SIZE: "+frschatList.size());
		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (i < frschatList.size()) {
			FrsChatEntity frsChatEntity = frschatList.get(i);
			String messageType = frsChatEntity.getType();
			if (frschatList.get(i).getAudioMarkRead() == 0 && TextUtils.isEmpty(messageType) && bTitleDisApper == true) {
				Log.e(TAG, "=============> set Title Bar Info, UnREAD: "+i);
				String phonelist = frsChatEntity.getPhoneList();
				if (phonelist == null) {
					String callphone = frsChatEntity.getUser();
					builder.append(DataLogic.getInstance().getFriendName(null,
									callphone));
					builder.append("邀请您通话");
					break;
				} else {
					// Example: phone list "A,B,C" with inviter A. The first entry whose looked-up
					// name differs from both the user's number and the inviter's name is added
					// with the count 3. If no entry qualifies, only the inviter's name and the
					// suffix remain.
					String[] stringArray = phonelist.split(",");

					String callphone = frsChatEntity.getUser();
					builder.append(DataLogic.getInstance().getFriendName(null,
							callphone));
					if (stringArray.length >= 2) {
						String myPhoneStr = PreferencesConfig.getUserNumber();
						String firstPhoneStr = DataLogic.getInstance()
								.getFriendName(null, callphone);

						for (int j = 0; j < stringArray.length; j++) {

							String curPhoneStr = DataLogic.getInstance()
									.getFriendName(null, stringArray[j]);

							if (!curPhoneStr.equals(myPhoneStr)
									&& !curPhoneStr.equals(firstPhoneStr)) {
								builder.append("，");
								builder.append(curPhoneStr);
								builder.append("等");
								builder.append(stringArray.length);
								builder.append("人");
								break;
							}

						}

					}
					Log.d(TAG, "zzzccc" + PreferencesConfig.getUserNumber());
					Log.d(TAG, "zzzccc" + stringArray.length);
					builder.append("邀请您通话");
					break;
				}
			}
			i = i + 1;
		}
		// The summary block runs first whenever the drawer is closed. The block below then
		// overrides it when no message matched, hiding the summary and the add button and showing
		// the plain title text.
		infoText.setText(builder);
		if (toggle == DRAWER_CLOSE) {
			infoText.setVisibility(View.VISIBLE);
			drawerImage.setVisibility(View.GONE);
			drawerText.setVisibility(View.GONE);
			infoImage.setVisibility(View.VISIBLE);
			mDrawerAddToMeetingBtnButton.setVisibility(View.VISIBLE);
			mDrawerAddToMeetingBtnButton.invalidate();
		}
		
		if (i == frschatList.size()) {
			if (toggle == DRAWER_CLOSE) {
				drawerText.setVisibility(View.VISIBLE);
				drawerText.setText(R.string.text_contact_list_title_buddy);
			}
			infoImage.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
			mDrawerAddToMeetingBtnButton.setVisibility(View.GONE);
			mDrawerAddToMeetingBtnButton.invalidate();
		}
	}
	
	/**
	 * Replaces the handle content with the in-meeting title. The text is set in both branches, so
	 * the only difference is whether drawerText has to be made visible.
	 */
	public void setTitleInfoOnMeeting() {
		
		if (infoText.getVisibility() == View.VISIBLE) {
			infoText.setVisibility(View.GONE);
		}
		if (infoImage.getVisibility() == View.VISIBLE) {
			infoImage.setVisibility(View.GONE);
		}
		if (drawerText.getVisibility() == View.GONE) {
			drawerText.setText(getResources().getString(
					R.string.frs_meeting_zhong));
			drawerText.setVisibility(View.VISIBLE);
		} else {
			drawerText.setText(getResources().getString(
					R.string.frs_meeting_zhong));
		}

	}


	public void showDeleteDialog(final int pos) {
		final CustomDialog deleteDialog = new CustomDialog(
				SsContactActivity.this, R.layout.layout_dialog_warning);

		View view = deleteDialog.getCustomView();
		((TextView) view.findViewById(R.id.tv_warning_dialog_title))
				.setText(R.string.dialog_title_warning);
		((TextView) view.findViewById(R.id.tv_warning_dialog_content))
				.setText(R.string.dialog_message_delete);
		view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(
				View.GONE);
		view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v1) {
						deleteDialog.dismiss();
						// pos is an adapter position. Positions outside the current adapter rows,
						// such as the loadmore footer's, end the handler after the dialog is
						// dismissed.
						if (pos < 0 || pos >= frschatAdapter.getCount())
							return;
						mCurrentMessage = frschatAdapter.getItem(pos);
						// Deleting an unread message also lowers the new-message count and tells
						// DataLogic to store the mark, just as reading it would.
						if (mCurrentMessage.getAudioMarkRead() == 0) {
							SsoundApplication
									.getApplication()
									.setNewMessageCount(
											SsoundApplication.getApplication()
													.getNewMessageCount() - 1);
							DataLogic.getInstance().sendMessage(
									DataLogic.WHAT_RESET_NEW_MESSAGE,
									PreferencesConfig.getUserNumber());
							DataLogic.getInstance().sendMessage(
									DataLogic.WHAT_UPDATE_AUDIO_MARKREAD,
									mCurrentMessage);
						}
						frschatAdapter.removeMessage(mCurrentMessage);
						// Removing at pos from frschatList matches the adapter row because
						// tempchatList is a prefix of frschatList. Paging then restarts at the
						// first page before the database row is deleted by id.
						frschatList.remove(pos);
						tempchatList = setFirstPage(frschatList);
						frschatAdapter.setData(tempchatList);
						drawerList.setAdapter(frschatAdapter);
						DbHelper.getInstance().deleteMessage(
								mCurrentMessage.getId());
					}
				});

		view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});

		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.show();

	}

	/**
	 * Moves the address list to the first contact whose pinyin initial matches the letter,
	 * ignoring case. With initials a, c, f: "z" goes to the last row, "c" to its first row, and
	 * "b" matches nothing, so index stays -1 and the list does not move. A letter before the first
	 * row's initial goes to row 0.
	 */
	private void showListAt(String pinyinIndex) {
		if (mAddressListView == null)
			return;
		if (mAddressListView.getCount() == 0)
			return;

		int index = -1;
		String lastIdx = ((ContactEntity) mAddressListView
				.getItemAtPosition(mAddressListView.getCount() - 1))
				.getNamePinyin().substring(0, 1);
		if (pinyinIndex.toLowerCase().compareTo(lastIdx.toLowerCase()) <= 0) {
			for (int i = 0; i < mAddressListView.getCount(); i++) {
				String myIdx = ((ContactEntity) mAddressListView
						.getItemAtPosition(i)).getNamePinyin()
						.substring(0, 1);
				if (i == 0
						&& pinyinIndex.toLowerCase().compareTo(
								myIdx.toLowerCase()) < 0) {
					index = 0;
					break;
				}
				if (TextUtils.equals(myIdx.toLowerCase(),
						pinyinIndex.toLowerCase())) {
					index = i;
					break;
				}
			}
		} else {
			index = mAddressListView.getCount() - 1;
		}
		if (index != -1) {
			mAddressListView.setSelection(index);
		}
	}
	
	public void showToast(Context ctx, String msg) {
		// One Toast is reused, so rapid calls replace its text instead of queuing new toasts. It
		// is centred and offset 50 px downward.
		if (toast == null) {
			toast = Toast.makeText(ctx, msg, 100);
			toast.setGravity(Gravity.CENTER, 0, 50);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public void dismissFreeCallTip() {
		if (mFreeCallPop != null && mFreeCallPop.isShowing()) {
			mFreeCallPop.dismiss();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "=========> SsContactActivity on Resume Start");

		contactForMeetingLayout.invalidate();

		// The title shows the in-meeting state or the unread summary, depending on whether
		// MeetingManager reports a meeting in progress.
		SsoundApplication.isPlaySound = true;
		
		Log.e(TAG, "==Meeting State: "+MeetingManager.getMeetingManager().isOnMeeting());
		Log.e(TAG, "===========>Meeting Create Or Add: "+MeetingManager.getMeetingManager().getCreateOrAdd());
		boolean isOnMeeting = MeetingManager.getMeetingManager().isOnMeeting();
		if (isOnMeeting) {
			setTitleInfoOnMeeting();
		} else {
			setTitleInfo();
		}
		
		
		Log.e(TAG, "=========> SsContactActivity on Resume End");
	}

	/**
	 * Rebuilds the strip from DataLogic's add-contact list in list order, so portrait indexes
	 * match data indexes again. Callers clear contactForMeetingViewList first, because
	 * addImageToContactForMeetingLayout uses its size as the slot index and ignores slots from 5
	 * on.
	 */
	private void UpdateContactForMeetingViewsByData(
			ArrayList<Object> contactViewTagList) {
		contactForMeetingLayout.removeAllViews();

		for (ContactEntity entity : DataLogic.getAddContactList()) {
			boolean isChineseLetter = false;
			Bitmap bitmap;
			Bitmap photo = entity.getFriendBitmap();
			// Portrait choice: a stored photo is rounded, and greyed first when the contact is
			// offline. A blank name uses the default image. Any other name draws its first
			// character on a 60x60 canvas, black when online and grey when offline.
			if (photo != null) {
				Log.e(TAG, "=============> get friend photo");
				if (entity.isOnline()) {
					photo = PublicUtil.getRoundedCornerBitmap(photo);
				} else {
					photo = PublicUtil.getRoundedCornerBitmap(PublicUtil
							.toGrayImage(photo));
				}
				bitmap = photo;
				isChineseLetter = false;
			} else {
				String trimName = entity.mName.trim();
				if (trimName.equals("") || trimName == null) {
					Log.e(TAG, "=======>unknown  portrait: " + trimName);
					bitmap = null;
					if (entity.isOnline()) {
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.ss_contact_unknown_center_image);
						bitmap = PublicUtil.getRoundedCornerBitmap(bitmap);
					} else {
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.ss_contact_unknown_center_image);
						bitmap = PublicUtil.toGrayImage(bitmap);
						bitmap = PublicUtil.getRoundedCornerBitmap(bitmap);
					}
				} else {
					String subStr = trimName.substring(0, 1);
					// getBytes() uses the platform default charset, UTF-8 on Android. An ASCII
					// letter is 1 byte, while a CJK character is 3 bytes and gets the background
					// overlay in addImageToContactForMeetingLayout.
					if (subStr.getBytes().length == 1) {
						isChineseLetter = false;
					} else {
						isChineseLetter = true;
					}
					int color = Color.BLACK;
					if (!entity.isOnline())
						color = Color.GRAY;
					Bitmap bmOverlay = Bitmap.createBitmap(60, 60,
							Bitmap.Config.ARGB_8888);
					bitmap = Util.GetContactModifiedPortrait(subStr,
							SsContactActivity.this, bmOverlay, color);
					bitmap = PublicUtil.getRoundedCornerBitmap(bitmap);
				}
			}

			String contactName = entity.getName();
			Log.e(TAG, "If the bitmap is null: " + (bitmap == null));
			addImageToContactForMeetingLayout(bitmap, contactName,
					SsContactActivity.this, contactForMeetingLayout,
					isChineseLetter, entity.getPhone());
			contactForMeetingLayout.invalidate();
			contactForMeetingOutline.invalidate();
			// The outline is made visible only when no search is active, so the strip stays hidden
			// behind an open search panel.
			if (!mSearchMode && !isSearchEditShown) {
				contactForMeetingOutline.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		changeListChecked();
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		// Only events sent by the DataLogic singleton are handled. refreshSearchHint runs after
		// any of them.
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			// A contact portrait finished loading, so the address rows redraw.
			case DataLogic.WHAT_GET_CONTACT_PORTRAIT:
				mAddressAdapter.notifyDataSetChanged();
				break;

			case DataLogic.WHAT_UPDATE_XMPP_LIST:
			case DataLogic.WHAT_LOAD_LOCAL_CONTACTS:
				Log.e(TAG, "===========> receive xmpp list!!!: obj is null?"+ (obj==null));
				// This locks on the screen, not on the list field, which is replaced inside the
				// block and may be null.
				synchronized (this) {
					receivedXmppList = (ArrayList<ContactEntity>) obj;
					
					if (null == receivedXmppList || 0 == receivedXmppList.size()) {
						if (PreferencesConfig.LOG_ENABLE) {
							HttpInterface.sendReportAsync(
									XmppConfiguration.getUserName(),
									"XmppList is nullSsContactActivity");
						}
					}
				}
				// obj is tested, not receivedXmppList. A null obj skips the update and leaves
				// receivedXmppList null.
				if (null != obj && receivedXmppList.size() > 0) {

					// This is the same merge as in initXmppCacheData. Entries are keyed by phone,
					// so a new entry replaces the old one for that phone. This class never clears
					// tmpXmppContactMap, so friends missing from the new list stay in the grid.
					for (ContactEntity contact : receivedXmppList) {
						tmpXmppContactMap.put(contact.getPhone(), contact);
					}
					tmpXmppContactList.clear();
					for (ContactEntity contactEntity : tmpXmppContactMap.values()) {
						tmpXmppContactList.add(contactEntity);
					}
					Handler updateXmppSortedViewHandler = new Handler();
					updateXmppSortedViewHandler.post(updateXmppSortedViewRunnable);

					xmppNoFriendTip.setVisibility(View.GONE);
					xmppLayout.invalidate();

				}
				break;

			// The address page lists only contacts that are not XMPP buddies, because buddies
			// appear in the friend grid.
			case DataLogic.WHAT_INIT_CONTACT_LIST:
			case DataLogic.WHAT_UPDATE_CONTACT_LIST:
				Log.e(TAG, "===========> init contact list!!!");
				if (obj != null) {
					receivedContactList = (ArrayList<ContactEntity>) obj;

					modifiedContactList.clear();
					for (ContactEntity contact : receivedContactList) {
						if (null == DataLogic.getInstance().getXmppBuddy(contact.getUser())) {
							modifiedContactList.add(contact);
						}
					}
					mAddressAdapter.setData(modifiedContactList);
					if (!mViewList.contains(mAddressListView)) {
						// The loading page is swapped for the list after a delay in milliseconds
						// equal to the contact count. For example, 300 contacts wait 300 ms.
						this.getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mPagerAdapter.setView(TAB_ADDRESS_LIST, mAddressListView);
							}
						}, mAddressAdapter.getCount());
					}
					mAddressAdapter.notifyDataSetChanged();
				}
				break;

			case DataLogic.WHAT_UPDATE_AUDIO_MARKREAD:
				if (obj != null) {
					// The message with the same id is replaced in frschatList. The adapter is
					// updated through updateMessage, and the list view is given the adapter again.
					for (int i = 0; i < frschatList.size(); i++) {
						if (frschatList.get(i).getId()
								.equals(((FrsChatEntity) obj).getId())) {
							frschatList.set(i, (FrsChatEntity) obj);
							break;
						}
					}
					tempchatList = setFirstPage(frschatList);
					frschatAdapter.updateMessage((FrsChatEntity) obj);
					drawerList.setAdapter(frschatAdapter);
				}
				break;

			// Empties the adapter, both message lists and the footer state, then refreshes the
			// handle title.
			case DataLogic.WHAT_CLEAR_SESSION_LIST:
				frschatAdapter.clearChatList();
				frschatList.clear();
				tempchatList.clear();
				setFirstPage(frschatList);
				frschatAdapter.setData(tempchatList);
				drawerList.setAdapter(frschatAdapter);
				setTitleInfo();
				break;

			case DataLogic.WHAT_REVEIVE_NEW_MESSAGE:
				Log.e(TAG, "========> RECEIVE NEW MESSAGE!!!!");
				if (!bChangSound) {
					// 播放新消息提示音：系统音量为0时改用保存的音量，都为0时使用默认音量
					audioManager.setSpeakerphoneOn(true);
					// Uses the music stream volume, or the system stream volume when music is 0.
					// Example: music 0, system 4, saved 0 sets both streams to 4. All three at 0
					// sets both streams to 6. If both the current and the saved volume are
					// non-zero, nothing is changed.
					int volumeSystem = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (volumeSystem == 0) {
						volumeSystem = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
					}
					int volumeSave = PreferencesConfig.getUseSound();
					if (volumeSystem == 0 && volumeSave != 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSave, AudioManager.FLAG_PLAY_SOUND);
						audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeSave, AudioManager.FLAG_PLAY_SOUND);
						Log.e(TAG, "========> RECEIVE NEW MESSAGE3333333333333333333333!!!!");
					}
					if (volumeSystem != 0 && volumeSave == 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSystem, AudioManager.FLAG_PLAY_SOUND);
						audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeSystem, AudioManager.FLAG_PLAY_SOUND);
						Log.e(TAG, "========> RECEIVE NEW MESSAGE444444444444444444444!!!!");
					}
					if (volumeSystem == 0 && volumeSave == 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, AudioManager.FLAG_PLAY_SOUND);
						audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 6, AudioManager.FLAG_PLAY_SOUND);
						Log.e(TAG, "========> RECEIVE NEW MESSAGE555555555555555555555!!!!");
					}
					// The speaker is switched on only around this playback and off again right
					// after.
					PublicUtil.playSystemAudio(this, R.raw.msg);
					Log.e(TAG, "========> RECEIVE NEW MESSAGE111111111111111!!!!");
					audioManager.setSpeakerphoneOn(false);
				}
				// bTitleDisApper must be true before setTitleInfo or DrawerTask will show an
				// unread invitation in the title. Closing the drawer resets it to false.
				// A chat text goes to its conversation, not to this feed of invitations.
				if (TextUtils.isEmpty(((FrsChatEntity) obj).getMeetingId())) {
					break;
				}
				// The invitation becomes the first message. A missing phone list is built from the
				// user nodes so that setTitleInfo and DrawerTask can split it on commas.
				bTitleDisApper = true;
				frschatList.add(0, (FrsChatEntity) obj);
				FrsChatEntity entityChat = (FrsChatEntity) obj;
				if (entityChat.getPhoneList() == null) {
					Vector<UserNode> userNodeList = entityChat.getUserNodeList();
					StringBuilder strBd = new StringBuilder();
					for (UserNode user : userNodeList) {
						strBd.append(user.getUid() + ",");
					}
					if (strBd != null) {
						strBd.deleteCharAt(strBd.length() - 1);
						entityChat.setPhoneList(strBd.toString());
					}
				}
				tempchatList = setFirstPage(frschatList);
				frschatAdapter.setData(tempchatList);
				drawerList.setAdapter(frschatAdapter);
				// The handle summary is refreshed only while the drawer is closed. An open drawer
				// already shows the message in its list.
				if (toggle == DRAWER_CLOSE) {
					setTitleInfo();
				}
				break;
				
			case DataLogic.WHAT_PRESENCE_CHANGED:
				if (obj != null) {
					Presence presence = (Presence) obj;
					String phone = presence.getFrom();
					for (ContactEntity entity : contactGridList) {
						// The Presence sender is a full JID such as user@host/resource, so a
						// substring match on the contact's user finds it. Only the first matching
						// grid contact is updated, and its mood is stored only when it is
						// available.
						if (phone.indexOf(entity.getUser()) >= 0) {
							entity.setOnline(presence.isAvailable());
							if (presence.isAvailable()) {
								entity.setNetMood(presence.getStatus());
							}
							break;
						}
					}
					changeListChecked();
					adapter.notifyDataSetChanged();

				}
				break;

			// A call record is shown at the top of the drawer. Any other object type is ignored.
			case DataLogic.WHAT_UI_ADD_CALL_LOG_ADAPTER:
				if (obj instanceof FrsChatEntity) {
					frschatList.add(0, (FrsChatEntity) obj);
					tempchatList = setFirstPage(frschatList);
					frschatAdapter.setData(tempchatList);
					drawerList.setAdapter(frschatAdapter);

					if (PreferencesConfig.LOG_ENABLE) {
						Log.w(TAG, "CALL_LOG_ADAPTER over");
					}
				}
				break;

			// When the grid already has contacts, it is refilled from DataLogic's add-contact
			// list, and a trailing "NEWONE" entry is dropped. This variant also opens the frs
			// panel and swaps the start icon for the confirm and cancel buttons.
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
				// bOnClick and bfrsView record that the frs panel is open. hideGridView and
				// changeTab clear them again.
				bOnClick = true;
				frs_startcreat.setVisibility(View.GONE);
				frs_sure_btn.setVisibility(View.VISIBLE);
				frs_cancel_btn.setVisibility(View.VISIBLE);
				frsViewList.setVisibility(View.VISIBLE);
				bfrsView = true;
				break;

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

			case DataLogic.WHAT_MEETING_CREATE_SUCCESS:
				// Only the screen that started the create or join (its wait dialog up) acts on
				// WHAT_MEETING_CREATE_SUCCESS/WHAT_MEETING_ADD_ME; one started from
				// FrsMeetingActivity is that screen's.
				if (mProgressDialog == null || !mProgressDialog.isShowing()) {
					break;
				}
				// After the meeting is created, this screen joins it itself and is marked as
				// creator, which makes WHAT_MEETING_ADD_ME send key 1.
				MeetingManager.getMeetingManager().MeetingAdd(PreferencesConfig.getUserNumber());
				Log.e(TAG, "===========> Enter MEETING: Create True");
				MeetingManager.getMeetingManager().setCreateOrAdd(true);
				break;
			// The error text arrives as the event object. The wait dialog is closed, but the
			// conference id is left as it is.
			case DataLogic.WHAT_MEETING_CREATE_ERROR:
				String meeting_error_msg = (String) obj;
				Toast.makeText(this, meeting_error_msg, Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				break;
			case DataLogic.WHAT_MEETING_ADD_ME:
				if (mProgressDialog == null || !mProgressDialog.isShowing()) {
					break;
				}
				Log.e(TAG, "=============>WHAT: Meeting Add Me!!");
					// A re-created meeting (a call record tapped in the drawer) reuses the
					// message's phone list. Otherwise the add-contact phones are joined with
					// commas, for example A and B give "A,B". An empty list leaves phoneList null.
					String phoneList = null;
					if (isReCreat) {
						phoneList = mCurrentMessage.getPhoneList();
						Log.d(TAG, "~~~~~~~~~~~~~~1"+mCurrentMessage.getPhoneList());
					} else  {
						StringBuilder sb = new StringBuilder();
						ArrayList<ContactEntity> memberList = new ArrayList<ContactEntity>();
						memberList.addAll(DataLogic.getAddContactList());
						if (memberList.size() > 0 && memberList != null) {
							for (ContactEntity entity : memberList) {
								sb.append(entity.getPhone() + ",");
							}
							sb.deleteCharAt(sb.length() - 1);
							phoneList = sb.toString();
						}
						Log.d(TAG, "~~~~~~~~~~~~~~2"+phoneList);
					}
					
					Intent intent = new Intent();
					intent.setClass(this, SsNMeetingActivity.class);
					// 带上一个标记，必都要创建者要加入sip会议
					if (MeetingManager.getMeetingManager().getCreateOrAdd()) {
						intent.putExtra("key", 1);
						intent.putExtra("buddy", PreferencesConfig.getUserNumber());
					} else {
						intent.putExtra("key", 2);
						intent.putExtra("buddy", PreferencesConfig.getUserNumber());
						MeetingManager.getMeetingManager().setMeetingName("普通会话");
					}
					intent.putExtra("callnumber", PreferencesConfig.getUserNumber());
					
					intent.putExtra("phonelist", phoneList);
					intent.putExtra("phonelisttosendmsg", phoneList);
					// The timeout is removed before the meeting screen opens, so mRunnable cannot
					// clear the conference id afterwards. The result comes back through
					// onActivityResult with request code 0.
					getHandler().removeCallbacks(mRunnable);
					startActivityForResult(intent, 0);
					dismissProgressDialog();
			
				break;
			case DataLogic.WHAT_MEETING_ADD_THEM:
				Log.e(TAG, "==================>Add them!!!:  "+ MeetingManager.getMeetingManager().getCreateOrAdd());
				// Only a joiner records other members. Each known member gets the node id from the
				// event.
				if (!MeetingManager.getMeetingManager().getCreateOrAdd()) {
					MeetintReturnEntity meetingReturn = (MeetintReturnEntity) obj;
					ContactEntity entity;
					boolean isKnownMember = false;
						for (Iterator<ContactEntity> iterator = DataLogic.getAddContactList()
								.iterator(); iterator.hasNext();) {

							entity = iterator.next();
							
							if (meetingReturn.getUserPhone().equals(entity.getPhone())) {
								isKnownMember = true;
								entity.setUserNodeID(meetingReturn.getUserNodeID());
								if (!TextUtils.isEmpty(entity.getName())) {
									Log.d(TAG, entity.getName() + "已加入会议");
								} else {
									Log.d(TAG,	entity.getPhone() + "已加入会议");
								}
							}
						}
						// An unknown phone gets a new contact with type "13" appended to the
						// add-contact list. The loop after it then finds the new entry and sets
						// its node id again.
						if(!isKnownMember){
							ContactEntity contactNew = new ContactEntity();
								contactNew.setName(DataLogic.getInstance().getFriendName(null, meetingReturn.getUserPhone()));
								contactNew.setUser(meetingReturn.getUserPhone());
								contactNew.setPhone(meetingReturn.getUserPhone());
								contactNew.setXmppUrl(meetingReturn.getUserPhone());
								contactNew.setType("13");
				            	Log.e(TAG, "==============> SsMeeting Add Them: "+meetingReturn.getUserNodeID());
				            	Log.e(TAG, "==============> SsMeeting Add Them: "+meetingReturn.getUserPhone());
								contactNew.setUserNodeID(meetingReturn.getUserNodeID());
								
								DataLogic.getAddContactList().add(contactNew);
								Iterator<ContactEntity> iterator = DataLogic.getAddContactList()
										.iterator();
								while (iterator.hasNext()) {

									entity = iterator.next();
									
									if (meetingReturn.getUserPhone().equals( entity.getPhone())) {
										isKnownMember = true;
										entity.setUserNodeID(meetingReturn.getUserNodeID());
										if (!TextUtils.isEmpty(entity.getName())) {
											Log.d(TAG, entity.getName() + "已加入会议");
										} else {
											Log.d(TAG, entity.getPhone() + "已加入会议");
										}
									}
								}
						}
				}
				break;
			// The meeting state is reset to creator mode with an empty conference id. The
			// selection, the on-meeting copy and the strip are cleared, and all lists redraw their
			// check marks.
			case DataLogic.WHAT_MEETING_NETWORK_ERROR:
				Toast.makeText(this, R.string.network_error_meeting_state_restore, Toast.LENGTH_SHORT).show();
				MeetingManager.getMeetingManager().stopCallTime();
				MeetingManager.getMeetingManager().setConfId("");
				Log.i(TAG, "&&&&&&&&&&&&&---ConfID-06 WHAT_MEETING_NETWORK_ERROR");
				MeetingManager.getMeetingManager().setCreateOrAdd(true);
				setTitleInfo();
				mClearContactsForMeetingBtn.setVisibility(View.VISIBLE);
				DataLogic.getAddContactList().clear();
				contactsAlreadyOnMeetingList.clear();
				contactForMeetingViewList.clear();
				contactForMeetingLayout.removeAllViews();
				contactForMeetingOutline.setVisibility(View.GONE);
				mAddressAdapter.notifyDataSetChanged();
				for (SsXmppGridViewAdapter adapter : xmppAdapterList) {
					adapter.notifyDataSetChanged();
				}
				Log.d(TAG, "==>>>>>>>>>>>333网络异常了");
				break;

			case DataLogic.WHAT_MEETING_ADD_ERROR:
				Log.e(TAG, "================> Meeting Add Error! Clear DataLog!");
				Log.e(TAG, "================> Before Clear. Data counts: "+ DataLogic.getAddContactList().size());
				Log.e(TAG, "================> Before Clear. viewList counts: "+ contactForMeetingViewList.size());
				Log.e(TAG, "================> Meeting IsCreate??!!!!:  "+ MeetingManager.getMeetingManager().getCreateOrAdd());
				Log.e(TAG, "======>>>> Meeting STATE: "+ MeetingManager.getMeetingManager().isOnMeeting());
				MeetingManager.getMeetingManager().setConfId("");
				Log.i(TAG, "&&&&&&&&&&&&&---ConfID-05 WHAT_MEETING_ADD_ERROR");

				
				// Only a failed join drops the picked contacts and switches back to creator mode.
				// A failed create keeps the selection.
				if (!MeetingManager.getMeetingManager().getCreateOrAdd()) {
					// 加入会议失败，删除已记录的数据。
					DataLogic.getAddContactList().clear();
					
					if (contactForMeetingViewList.size() > 0) {
						contactForMeetingViewList.clear();
						contactForMeetingLayout.removeAllViews();
						contactForMeetingOutline.setVisibility(View.GONE);
					}
					MeetingManager.getMeetingManager().setCreateOrAdd(true);
					mAddressAdapter.notifyDataSetChanged();
					for (SsXmppGridViewAdapter adapter : xmppAdapterList) {
						adapter.notifyDataSetChanged();
					}
				}
				Log.e(TAG, "================> After Clear. Data counts: "+ DataLogic.getAddContactList().size());
				Log.e(TAG, "================> After Clear. viewList counts: "+ contactForMeetingViewList.size());
				Log.e(TAG, "================> After Clear. viewLayout children counts: "+ contactForMeetingLayout.getChildCount());
				
				Log.e(TAG, "======>>>>After Clear.  Meeting STATE: "+ MeetingManager.getMeetingManager().isOnMeeting());
				
				// The error text arrives as the event object. A mark of 2 later makes the drawer
				// click handler skip joining that message.
				String meeting_error_message = (String) obj;
				Toast.makeText(this, meeting_error_message, Toast.LENGTH_SHORT).show();
				
				// 将当前消息标记为已失效
				if (mCurrentMessage != null) {
					mCurrentMessage.setAudioMarkRead(2);
					DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_AUDIO_MARKREAD, mCurrentMessage);
				}
				dismissProgressDialog();
				break;

			default:
				break;
			}

			refreshSearchHint();
		}
	}
	
	private void changeListChecked() {
	}

	private void addView(String tag, ContactEntity contact) {
	}

	private void delView(String tag) {
	}

	/**
	 * Each call creates a new dialog that cannot be cancelled, and the meeting event handlers
	 * close it. The mProgressDialog checks in WHAT_MEETING_CREATE_SUCCESS and WHAT_MEETING_ADD_ME
	 * depend on it still showing.
	 */
	private void showProgressDialog(String msg) {
		mProgressDialog = CustomDialog.createLoadingDialog(this, 0, msg, 0,
				null, false);
		mProgressDialog.setCancelable(false);
		// Safety timeout: if no meeting event dismisses the dialog within 40 s, mRunnable closes
		// it and clears the conference id. WHAT_MEETING_ADD_ME removes this callback before
		// starting the meeting screen.
		getHandler().postDelayed(mRunnable, 40000);
	}

	
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showGridView() {
	}

	/**
	 * Hides the frs panel and clears bfrsView. The contents of contactGridList are kept.
	 */
	private void hideGridView() {
		frsViewList.setVisibility(View.GONE);
		bfrsView = false;
	}

	/**
	 * Only the address tab exists. Selecting it also clears bOnClick.
	 */
	private void changeTab(int tabId) {
		
		if (tabId == TAB_ADDRESS_LIST) {
			mViewPager.setCurrentItem(TAB_ADDRESS_LIST, true);
			bOnClick = false;
		}

		refreshSearchHint();
	}

	private void clearSearchKey() {
		mSearchEdit.setText("");
		refreshSearchHint();
	}

	private void refreshSearchHint() {
		int cnt = mAddressAdapter.getCount();
		String s = "共" + cnt + "个联系人号码";
	}

	/**
	 * Shared click handler keyed by view id. It is also passed to the network warning dialogs,
	 * whose OK button (btn_warning_dialog_ok) opens the network settings.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.tv_title_second:
				changeTab(TAB_ADDRESS_LIST);
				break;
			case R.id.frs_sure_btn:
				// The frs confirm button needs at least two contacts. Node ids and creator marks
				// from an earlier meeting are blanked before the list is handed to DataLogic and
				// FrsMeetingActivity is opened.
				if (contactGridList.size() < 2) {
					
					Toast.makeText(SsContactActivity.this, "两人以上才能召开会议",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(SsContactActivity.this,
							FrsMeetingActivity.class);
					
					
					for (ContactEntity entity : contactGridList) {

						if (!TextUtils.isEmpty(entity.getUserNodeID())) {
							entity.setUserNodeID("");
						}
						if (!TextUtils.isEmpty(entity.getUserCreate())) {
							entity.setUserCreate("");
						}
						
					}

					DataLogic.setAddContactList(contactGridList);

					intent.putExtra("key", "1");
					startActivity(intent);
				}
				break;
			case R.id.frs_cancel_btn:
				hideGridView();
				break;
			case R.id.frs_startcreat:
				showGridView();
				break;

			
			case R.id.create_tip_close: {
				ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f,
						0.0f, Animation.RELATIVE_TO_PARENT, 0.9f,
						Animation.ABSOLUTE, 0f);
				scale.setDuration(1000);
				scale.setFillAfter(true);
				// Records in preferences that the free-call tip was closed.
				PreferencesConfig.putBoolean(
						"show_free_call_tip", true);
				break;
			}
			case R.id.start_meeting_btn: {

				if (new Network().isNetworkAvailable(getApplicationContext())) {

					MeetingManager.getMeetingManager().MeetingCreate();
					showProgressDialog("正在创建并加入会议请稍后...");
					isReCreat = false;
				} else {
					CustomDialog
							.createWarningDialog(
									SsContactActivity.this,
									R.string.dialog_title_caution,
									R.string.network_error_goto_setting,
									R.string.sure, mOnClickListener, R.string.cancel,
									null);
				}
				break;

			}
			

			// The Integer tag on the button is used as the row position, and the tap is handled as
			// a click on that drawer row.
			case R.id.frs_chat_add_btn:
				drawerListListener.onItemClick(drawerList, v, (Integer) v.getTag(), 0);
				break;

			case R.id.btn_warning_dialog_ok: {
				PublicUtil.jump2NetworkSetting(SsContactActivity.this);
				break;
			}
			}
		}
	};

	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			changeTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			dismissFreeCallTip();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Stores the page count of the scroll layout and registers a screen-change listener on it.
	 */
	class DataLoading {
		private int count;

		public void bindScrollViewGroup(SsXmppScrollLayout scrollViewGroup) {
			this.count = scrollViewGroup.getChildCount();
			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new SsXmppScrollLayout.OnScreenChangeListenerDataLoad() {
						@Override
						public void onScreenChange(int currentIndex) {
						}
					});
		}

	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			ContactListAdapter.ContactViewHolder vHolder = (ContactListAdapter.ContactViewHolder) view.getTag();
			ContactEntity entity = mAddressAdapter.getItem(position);
			String nowPhone = entity.getPhone();
			
			// Builds phone lists of the current picks and of contacts already in the meeting. Each
			// pick's phone sits at the same index as its strip portrait.
			ArrayList<ContactEntity> contactList = DataLogic.getAddContactList();
			int contactListSize = contactList.size();
			ArrayList<String> contactPhoneList = new ArrayList<String>();
			for (int i = 0; i < contactListSize; i++) {
				String phoneNum = contactList.get(i).getPhone();
				contactPhoneList.add(phoneNum);
			}
			ArrayList<String> contactAlreadyOnMeetingPhoneList = new ArrayList<String>();
			for (ContactEntity entity2 : contactsAlreadyOnMeetingList) {
				String phoneNum = entity2.getPhone();
				contactAlreadyOnMeetingPhoneList.add(phoneNum);
			}
			
			
			// Under five picks, a tap toggles the contact. A picked contact is removed at the same
			// index from the strip and the data unless it is already in the running meeting. An
			// unpicked contact is added at once if listed in tmpXmppPhoneList; otherwise the SMS
			// prompt is shown first.
			if (DataLogic.getAddContactList().size() < 5) {
				if (contactPhoneList.contains(nowPhone)) {
					if (!MeetingManager.getMeetingManager().isOnMeeting() || (MeetingManager.getMeetingManager().isOnMeeting() && !contactAlreadyOnMeetingPhoneList.contains(nowPhone))) {
						int index = contactPhoneList.indexOf(nowPhone);
						removeImageFromContactForMeetingLayout(
								SsContactActivity.this,
								contactForMeetingLayout, index);
						DataLogic.removeItemFromContactListAtIndex(index);
						vHolder.inviteImage.setVisibility(View.GONE);
						if (DataLogic.getAddContactList().size() == 0) {
							
							contactForMeetingOutline.setVisibility(View.GONE);
						}
					}
				} else if (tmpXmppPhoneList.contains(entity.getPhone())) {
					// Otherwise the tap is stashed in the two pending fields and confirmed in
					// showMessageTipDialog. Contacts without an XMPP buddy are later sent an SMS
					// when the meeting starts.
					AddContact(entity, vHolder);
				} else {
					contactViewHolderToAdd = vHolder;
					contactEntityToAdd = entity;
					showMessageTipDialog();
				} 
			}  else if (DataLogic.getAddContactList().size() == 5) {

				// At exactly five picks, only removal is possible. Picking another contact shows
				// the limit toast instead.
				if (contactPhoneList.contains(nowPhone)) {
					if (!MeetingManager.getMeetingManager().isOnMeeting() || (MeetingManager.getMeetingManager().isOnMeeting() && !contactAlreadyOnMeetingPhoneList.contains(nowPhone))) {
						int index = contactPhoneList.indexOf(nowPhone);
						removeImageFromContactForMeetingLayout(
								SsContactActivity.this,
								contactForMeetingLayout, index);
						DataLogic.removeItemFromContactListAtIndex(index);
						vHolder.inviteImage.setVisibility(View.GONE);
						
					}
				} else {
					showToast(SsContactActivity.this, "最多只能邀请5个好友一起开会");

				}
			}

			contactForMeetingLayout.invalidate();
			Log.e(TAG, "==========>Add to contactForMeeting. adapter Counts: "
					+ xmppAdapterList.size());

		}
	};

	/**
	 * The contact and row tapped while showMessageTipDialog is open. Both buttons of the dialog
	 * clear them.
	 */
	private ContactEntity contactEntityToAdd;
	
	private ContactListAdapter.ContactViewHolder contactViewHolderToAdd;

	private void showMessageTipDialog() {
		final CustomDialog dialog = new CustomDialog(this,
				R.layout.layout_dialog_warning);
		View view = dialog.getCustomView();
		((TextView) view.findViewById(R.id.tv_warning_dialog_title))
				.setText(R.string.dialog_title_warning);
		((TextView) view.findViewById(R.id.tv_warning_dialog_content))
				.setText(R.string.invite_friend_message_content);
		view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(
				View.GONE);
		view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v1) {
						// Confirming adds the stashed contact to the strip and marks its row.
						// Cancelling only drops the stash.
						AddContact(contactEntityToAdd, contactViewHolderToAdd);
						contactEntityToAdd = null;
						contactViewHolderToAdd = null;
						dialog.dismiss();
						
					}
				});

		view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactEntityToAdd = null;
						contactViewHolderToAdd = null;
						dialog.dismiss();
					}
				});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
	
	
	/**
	 * Picks the portrait with the same rules as UpdateContactForMeetingViewsByData, except that a
	 * blank name uses the unknown-portrait drawable. It is called only below five picks, so the
	 * strip view and the data entry are both appended and stay index-aligned.
	 */
	private void AddContact(ContactEntity entity , ContactListAdapter.ContactViewHolder vHolder) {
		Bitmap bitmap;
		Bitmap photo = entity.getFriendBitmap();
		boolean isChineseLetter;

		if (photo != null) {

			if (entity.isOnline()) {
				photo = PublicUtil.getRoundedCornerBitmap(photo);
			} else {
				photo = PublicUtil.getRoundedCornerBitmap(PublicUtil
						.toGrayImage(photo));
			}
			bitmap = photo;
			isChineseLetter = false;
		} else {
			String trimName = entity.mName.trim();
			if (trimName.equals("") || trimName == null) {
				bitmap = null;
				if (entity.isOnline()) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.ss_contact_unknown_portrait);
					bitmap = PublicUtil.getRoundedCornerBitmap(bitmap);
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.ss_contact_unknown_portrait);
					bitmap = PublicUtil.toGrayImage(bitmap);
					bitmap = PublicUtil.getRoundedCornerBitmap(bitmap);
				}
				isChineseLetter = false;
			} else {
				String subStr = trimName.substring(0, 1);
				if (subStr.getBytes().length == 1) {
					isChineseLetter = false;

				} else {
					isChineseLetter = true;
				}

				int color = Color.BLACK;
				if (!entity.isOnline())
					color = Color.GRAY;
				Bitmap bmOverlay = Bitmap.createBitmap(60, 60,
						Bitmap.Config.ARGB_8888);

				bitmap = Util.GetContactModifiedPortrait(subStr,
						SsContactActivity.this, bmOverlay, color);
				bitmap = PublicUtil.getRoundedCornerBitmap(bitmap);

			}

		}
		contactForMeetingOutline.setVisibility(View.VISIBLE);

		String contactName = entity.getName();
			addImageToContactForMeetingLayout(bitmap, contactName,
				SsContactActivity.this, contactForMeetingLayout,
				isChineseLetter, entity.getPhone());
			DataLogic.addItemToContactList(entity);
		
		// The row's invite mark shows that this contact is picked.
		vHolder.inviteImage.setVisibility(View.VISIBLE);
	}


	public AdapterView.OnItemSelectedListener xmppGridViewItemOnSelect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * Does the same toggle as mItemClickListener for an XMPP grid cell, with the contact read from
	 * the cell's AppItem tag. Adding needs no SMS prompt here.
	 */
	public AdapterView.OnItemClickListener xmppGridViewItemOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			System.out.println("position=" + position);
			SsXmppGridViewAdapter.AppItem item = (SsXmppGridViewAdapter.AppItem) view
					.getTag();
			ContactEntity contact = item.mContactEntity;
			String nowPhone = contact.getPhone();
			ArrayList<ContactEntity> contactList = DataLogic.getAddContactList();
			int contactListSize = contactList.size();
			ArrayList<String> contactPhoneList = new ArrayList<String>();
			for (int i = 0; i < contactListSize; i++) {
				String phoneNum = contactList.get(i).getPhone();
				contactPhoneList.add(phoneNum);
			}
			ArrayList<String> contactAlreadyOnMeetingPhoneList = new ArrayList<String>();
			for (ContactEntity entity : contactsAlreadyOnMeetingList) {
				String phoneNum = entity.getPhone();
				contactAlreadyOnMeetingPhoneList.add(phoneNum);
			}
			if (DataLogic.getAddContactList().size() < 5) {
				if (contactPhoneList.contains(nowPhone)) {
					if (!MeetingManager.getMeetingManager().isOnMeeting() || (MeetingManager.getMeetingManager().isOnMeeting() && !contactAlreadyOnMeetingPhoneList.contains(nowPhone))) {
						int index = contactPhoneList.indexOf(nowPhone);
						removeImageFromContactForMeetingLayout(
								SsContactActivity.this,
								contactForMeetingLayout, index);
						DataLogic.removeItemFromContactListAtIndex(index);
						item.mCheckImage.setVisibility(View.GONE);
						item.mCheckImage.invalidate();
						if (DataLogic.getAddContactList().size() == 0) {
							
							contactForMeetingOutline.setVisibility(View.GONE);
						}
					}

				} else {

					Bitmap bitmap;
					Bitmap photo = contact.getFriendBitmap();
					boolean isChineseLetter;

					if (photo != null) {

						if (contact.isOnline()) {
							photo = PublicUtil.getRoundedCornerBitmap(photo);
						} else {
							photo = PublicUtil.getRoundedCornerBitmap(PublicUtil
									.toGrayImage(photo));
						}
						bitmap = photo;
						isChineseLetter = false;
					} else {
						String trimName = contact.mName.trim();

						// 名字为空或为11位手机号时使用默认头像
						if (trimName.equals("") || trimName == null
								|| (trimName.length() == 11 && trimName.substring(0, 1).equals("1"))) {
							// Reached when the name is blank, or has 11 characters and starts with
							// "1". In both cases the default portrait is used instead of a drawn
							// letter.
							bitmap = null;
							if (contact.isOnline()) {
								bitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ss_contact_unknown_center_image);
								bitmap = PublicUtil
										.getRoundedCornerBitmap(bitmap);
							} else {
								bitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ss_contact_unknown_center_image);
								bitmap = PublicUtil.toGrayImage(bitmap);
								bitmap = PublicUtil
										.getRoundedCornerBitmap(bitmap);
							}
							isChineseLetter = false;
						} else {
							String subStr = trimName.substring(0, 1);
							int bytes = subStr.getBytes().length;
							if (bytes == 1) {
								isChineseLetter = false;
							} else {
								isChineseLetter = true;
							}

							int color = Color.BLACK;
							if (!contact.isOnline())
								color = Color.GRAY;
							Bitmap bmOverlay = Bitmap.createBitmap(60, 60,
									Bitmap.Config.ARGB_8888);
							bitmap = Util.GetContactModifiedPortrait(subStr,
									SsContactActivity.this, bmOverlay, color);
						}

					}

					// The outline is shown before the portrait is added. The portrait and the data
					// entry are then appended together so their indexes stay equal.
					contactForMeetingOutline.setVisibility(View.VISIBLE);

					String contactName = contact.getName();
					
					addImageToContactForMeetingLayout(bitmap, contactName,
							SsContactActivity.this, contactForMeetingLayout,
							isChineseLetter, contact.getPhone());
					DataLogic.addItemToContactList(contact);
					item.mCheckImage.setVisibility(View.VISIBLE);
					item.mCheckImage.invalidate();
				}
			} else if (DataLogic.getAddContactList().size() == 5) {

				if (contactPhoneList.contains(nowPhone)) {
					if (!MeetingManager.getMeetingManager().isOnMeeting() || (MeetingManager.getMeetingManager().isOnMeeting() && !contactAlreadyOnMeetingPhoneList.contains(nowPhone))) {
						int index = contactPhoneList.indexOf(nowPhone);
						removeImageFromContactForMeetingLayout(
								SsContactActivity.this,
								contactForMeetingLayout, index);
						DataLogic.removeItemFromContactListAtIndex(index);
						item.mCheckImage.setVisibility(View.GONE);
						item.mCheckImage.invalidate();
					}
				} else {
					showToast(SsContactActivity.this, "最多只能邀请5个好友一起开会");

				}
			}

			contactForMeetingLayout.invalidate();

		}

	};

	/**
	 * Rebuilds the friend pages. Each page is a 5-column GridView whose adapter gets the full list
	 * and its page number j. Example: 12 friends give ceil(2.4) = 3 pages. An empty list gives no
	 * pages.
	 */
	private void updateXmppGridView(ArrayList<ContactEntity> xmppList) {
		Log.e(TAG, "============> update xmpp grid view. xmpp counts: "
				+ xmppList.size());
		xmppAdapterList.clear();
		mDataLoad = new DataLoading();

		mXmppScrollLayout = (SsXmppScrollLayout) findViewById(R.id.ss_xmpp_content_scroll_layout);
		mXmppScrollLayout.removeAllViews();
		GridView appPage;
		int pageNo = (int) Math.ceil(xmppList.size() / APP_PAGE_SIZE);
		for (int j = 0; j < pageNo; j++) {
			appPage = new GridView(this);
			SsXmppGridViewAdapter adpter = new SsXmppGridViewAdapter(this,
					xmppList, j);
			appPage.setAdapter(adpter);
			xmppAdapterList.add(adpter);
			appPage.setNumColumns((int) APP_PAGE_SIZE);
			appPage.setVerticalSpacing(4);
			appPage.setGravity(Gravity.CENTER);
			appPage.setOnItemClickListener(xmppGridViewItemOnClickListener);
			mXmppScrollLayout.addView(appPage);
		}

		// The page indicator and DataLoading are bound after all pages are added, because both
		// read the child count of the scroll layout.
		mXmppPageControl = (SsXmppPageControlView) findViewById(R.id.ss_xmpp_page_control);
		mXmppPageControl.bindScrollViewGroup(mXmppScrollLayout);

		mDataLoad.bindScrollViewGroup(mXmppScrollLayout);

	}

	private ArrayList<ContactEntity> tmpXmppContactList = new ArrayList<ContactEntity>();

	private ArrayList<ContactEntity> receivedXmppList = new ArrayList<ContactEntity>();
	
	private HashMap<String, ContactEntity> tmpXmppContactMap = new HashMap<String, ContactEntity>();
	
	/**
	 * Sorts by the stored invitation counts in descending order, then rebuilds the grid pages. It
	 * is synchronized on the runnable, so two runs do not overlap.
	 */
	private Runnable updateXmppSortedViewRunnable = new Runnable() {
		@Override
		public synchronized void run() {
			tmpXmppContactList = DataLogic.matchXmppInvitationCountsMap(tmpXmppContactList);
			tmpXmppContactList = DataLogic.getDescXmppList(tmpXmppContactList);
			updateXmppGridView(tmpXmppContactList);
		}
	};

	
	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			v.getId();
			return false;
		}
		
	};

	/**
	 * Returning true consumes long presses on the frs grid, so no click follows them.
	 */
	private OnItemLongClickListener mItemLongClickLinstener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			return true;
		}
	};

	/**
	 * Tapping removes a contact from the frs grid. With two or more contacts, position 0 cannot be
	 * removed. Example: [A, B]: tapping A does nothing, tapping B leaves [A], and tapping A then
	 * empties the list and hides the panel.
	 */
	private OnItemClickListener mItemClickLinstener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表有两人以上时，第一项不可移除
			if (contactGridList.size() >= 2) {
				if (position != 0) {
					contactGridList.remove(position);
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
	
	/**
	 * receivedContactList is the last contact list received. modifiedContactList is that list
	 * without XMPP buddies, and it feeds the address adapter.
	 */
	ArrayList<ContactEntity> receivedContactList = new ArrayList<ContactEntity>();
	ArrayList<ContactEntity> modifiedContactList = new ArrayList<ContactEntity>();

	private View.OnClickListener mOnStartMeetingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Log.e(TAG, "===============> START MEETING On Click!");
			Log.e(TAG, "=============> Meeting State:!! "
					+ MeetingManager.getMeetingManager().isOnMeeting());
			
			if (new Network().isNetworkAvailable(getApplicationContext())) {
			
				// During a meeting, the button reopens the meeting screen instead of creating a
				// meeting.
				if (MeetingManager.getMeetingManager().isOnMeeting()) {
					// 已经是会议状态，将会议UI切换到前台
					Log.d(TAG, "Meeting On, bring to front.");
					String phoneListAll = getPhoneList(DataLogic.getAddContactList());
					Log.d(TAG, "~~~~~~~~~~~~~~Return to meeting result list: "
							+ phoneListAll);
		
					ArrayList<String> alreadyOnMeetingPhones = new ArrayList<String>();
					Log.e(TAG, "====> contact on meeting size: "+ contactsAlreadyOnMeetingList.size());
		
					for (ContactEntity contact : contactsAlreadyOnMeetingList) {
						alreadyOnMeetingPhones.add(contact.getPhone());
					}
					// Example: picks A, B, C with A and B already in the meeting give phonelist
					// "A,B,C" and phonelisttosendmsg "C".
					ArrayList<ContactEntity> contactsToSendMsgArrayList = new ArrayList<ContactEntity>();
					for (ContactEntity contact : DataLogic.getAddContactList()) {
						if (!alreadyOnMeetingPhones.contains(contact.getPhone())) {
							contactsToSendMsgArrayList.add(contact);
						}
					}
					
					String phoneListToSendMsg = getPhoneList(contactsToSendMsgArrayList);
					Log.d(TAG, "~~~~~~~~~~~~~~Return to meeting result list: "
							+ phoneListToSendMsg);
					Intent intent = new Intent();
					intent.setClass(SsContactActivity.this, SsNMeetingActivity.class);
					// 带上一个标记，必都要创建者要加入sip会议
					if (MeetingManager.getMeetingManager().getCreateOrAdd()) {
						intent.putExtra("key", 1);
						intent.putExtra("buddy",
								PreferencesConfig.getUserNumber());
		
					} else {
						intent.putExtra("key", 2);
						intent.putExtra("buddy",
								PreferencesConfig.getUserNumber());
						MeetingManager.getMeetingManager().setMeetingName("普通会话");
					}
					intent.putExtra("callnumber",
							PreferencesConfig.getUserNumber());
					intent.putExtra("phonelist", phoneListAll);
					intent.putExtra("phonelisttosendmsg", phoneListToSendMsg);
					getHandler().removeCallbacks(mRunnable);
					SsContactActivity.this.startActivityForResult(intent, 0);
					
					return;
				}
				
				
				Log.i(TAG, "===================>正在创建并加入会议请稍后...");
				// Each picked contact without an XMPP buddy is sent an SMS invitation before the
				// meeting is created.
				for (ContactEntity contact : DataLogic.getAddContactList()) {
					if (DataLogic.getInstance().getXmppBuddy(contact.getUser()) == null) {
						sendMessageToContact(contact);
					}
				}
				
				// These assignments make DataLogic share the same list objects as this screen.
				// Later changes to either list are visible through both fields.
				DataLogic.savedXmppContactList = tmpXmppContactList;
				DataLogic.savedContactList = modifiedContactList;
				// Creator mode is set before MeetingCreate. The create-success event then joins as
				// creator, and WHAT_MEETING_ADD_ME builds the phone list from the picks.
				MeetingManager.getMeetingManager().setCreateOrAdd(true);
				MeetingManager.getMeetingManager().MeetingCreate();
				showProgressDialog("正在创建并加入会议请稍后...");
				isReCreat = false;
			} else {
				CustomDialog
				.createWarningDialog(
						SsContactActivity.this,
						R.string.dialog_title_caution,
						R.string.network_error_goto_setting,
						R.string.sure, mOnClickListener, R.string.cancel,
						null);
			}
		}
	};

	/**
	 * Drops all picks and strip views, hides the strip, and redraws the check marks in both lists.
	 */
	private View.OnClickListener mClearContactsForMeetingBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DataLogic.getAddContactList().clear();
			contactForMeetingViewList.clear();
			contactForMeetingLayout.removeAllViews();
			contactForMeetingOutline.setVisibility(View.GONE);
			mAddressAdapter.notifyDataSetChanged();
			for (SsXmppGridViewAdapter adapter : xmppAdapterList) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.e(TAG, "==========>isSearchEditShown: "+isSearchEditShown+ "mSearchMode: "+ mSearchMode);
			// The clear button is visible only for a non-blank key. A key that is empty after
			// trimming ends search mode.
			String key = s.toString().trim();
			if (key.length() > 0) {
				mClearButton.setVisibility(View.VISIBLE);
			} else {
				mClearButton.setVisibility(View.INVISIBLE);
			}
			if (!key.equals("")) {
				mSearchMode = true;
			} else {
				mSearchMode = false;
			}
			Log.e(TAG, "============>After EditText changed Search mode: "+ mSearchMode);
			// Searches only contacts that are not XMPP friends, matching the address page, and
			// passes both the result and the key to the adapter.
			mAddressAdapter.startSearch(
					ContactTools.searchContacts(DataLogic.getInstance().getContactListWithoutXmppFriends(), key), key);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "============> on key down Search mode: "+ mSearchMode);
		// Back closes an open drawer first. Otherwise, in search mode, it closes the search panel.
		// It falls through to the default only when neither applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mDrawer.isOpened()) {
			mDrawer.close();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && (mSearchMode	|| isSearchEditShown)) {
			mSearchEdit.setText("");
			mSearchLayout.setVisibility(View.GONE);
			xmppLayout.setVisibility(View.VISIBLE);
			if (DataLogic.getAddContactList().size() > 0) {
				contactForMeetingOutline.setVisibility(View.VISIBLE);
			}
			mKeyboardHandleLayout.setVisibility(View.VISIBLE);
			isSearchEditShown = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Subscribes this screen to DataLogic events, which arrive in handleDataEvent.
	 */
	@Override
	public void registerListener() {
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

	private OnItemClickListener drawerListListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Taps on the loadyinying footer are ignored. position indexes frschatList directly,
			// which is valid because the shown rows are a prefix of it.
			if (view.equals(loadyinying))
				return;
			mClickItemIndex = position;
			String messageType = frschatList.get(position).getType();
			// No meeting is created or joined while one is already running.
			if (MeetingManager.getMeetingManager().isOnMeeting()) {
				PublicUtil.showToast(SsContactActivity.this, "您已经在会议中", Toast.LENGTH_LONG);
				return;
			}
			// A typed message (a call record) re-creates a meeting as creator. isReCreat makes
			// WHAT_MEETING_ADD_ME take the phone list from this message.
			if (!TextUtils.isEmpty(messageType)) {
				
				if (new Network().isNetworkAvailable(getApplicationContext())) {
				
					if (MeetingManager.getMeetingManager().isOnMeeting()) {
						// 已经是会议状态，将会议UI切换到前台
						Log.d(TAG, "Meeting On, bring to front.");
						Intent intent = new Intent();
						intent.setClass(SsContactActivity.this, SsMeetingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
					} else {
						
						isReCreat = true;
						mCurrentMessage = frschatList.get(position);
						MeetingManager.getMeetingManager().MeetingCreate();
						showProgressDialog("正在创建并加入会议请稍后...");	
					}
					
					
				} else {
					CustomDialog
					.createWarningDialog(
							SsContactActivity.this,
							R.string.dialog_title_caution,
							R.string.network_error_goto_setting,
							R.string.sure, mOnClickListener, R.string.cancel,
							null);
				}
			} else {
			
				// An untyped message is an invitation and is joined. An unread message is first
				// marked read, with the count and the stored mark updated as in the add-to-meeting
				// button.
				if (new Network().isNetworkAvailable(getApplicationContext())) {
				
					if (mClickItemIndex >= 0
							&& mClickItemIndex < frschatAdapter.getCount()) {
						FrsChatEntity message = frschatAdapter
								.getItem(mClickItemIndex);
						isReCreat = false;
						mCurrentMessage = message;
						Log.e(TAG, "=================>MessageBox Item On Click.Get Phone Number:" +
								mCurrentMessage.getBuddyPhone() + "  " + PreferencesConfig.getUserPhone());
						if (mCurrentMessage.getAudioMarkRead() == 0) {
							mCurrentMessage
									.setAudioMarkRead(1);
							SsoundApplication
									.getApplication()
									.setNewMessageCount(
											SsoundApplication.getApplication()
													.getNewMessageCount() - 1);
							DataLogic.getInstance().sendMessage(
									DataLogic.WHAT_RESET_NEW_MESSAGE,
									PreferencesConfig.getUserNumber());
							DataLogic.getInstance().sendMessage(
									DataLogic.WHAT_UPDATE_AUDIO_MARKREAD,
									mCurrentMessage);
							frschatList.set(mClickItemIndex, mCurrentMessage);
							frschatAdapter.updateMessage(mCurrentMessage);
						}
					}
					
					// A message marked 2 after a failed join is skipped, so no second join attempt
					// starts from it.
					if (mCurrentMessage.getAudioMarkRead() != 2) {
					
						if (mCurrentMessage.getPhoneList() == null) {
							Vector<UserNode> userNodeList = mCurrentMessage.getUserNodeList();
			        		StringBuilder strBd = new StringBuilder();
							for(UserNode user : userNodeList) {
			        		
			        			strBd.append(user.getUid() + ",");
			        		}
							if (strBd != null) {
								strBd.deleteCharAt(strBd.length() - 1);
								phoneListCurrent = strBd.toString();
							}
							
						} else {
							phoneListCurrent = mCurrentMessage.getPhoneList();
						}

						String myPhone = PreferencesConfig.getUserPhone();
						String buddyPhone = mCurrentMessage.getBuddyPhone();
						Log.d(TAG, "======>发起人电话：" + buddyPhone);
						Log.e(TAG, "=====>PhoneList" + phoneListCurrent);
						if (phoneListCurrent.contains(myPhone)) {
							
						}

						// As in the add-to-meeting button, the picks become the message's contacts
						// with the inviter first, the conference id is set, and a join is
						// requested.
						ArrayList<ContactEntity> entityList = DataLogic.getInstance().getContactInfo(phoneListCurrent);
						Log.e(TAG, "=========>生成联系人List长度:"+entityList.size());
						DataLogic.setAddContactList(entityList);
						DataLogic.addFristItemToContactList(DataLogic.getInstance().getXmppContact(buddyPhone));

						Log.e(TAG,"===========>Add data to DataLogic, its SIZE ="+ DataLogic.getAddContactList().size());

						MeetingManager.getMeetingManager().setConfId(mCurrentMessage.getMeetingId());
						Log.i(TAG, "&&&&&&&&&&&&&---ConfID-08 =："+ mCurrentMessage.getMeetingId());
						
						MeetingManager.getMeetingManager()
								.MeetingAdd(PreferencesConfig.getUserNumber());

						MeetingManager.getMeetingManager().setCreateOrAdd(false);
						showProgressDialog("正在加入会议...");
					}
				} else {
					CustomDialog
					.createWarningDialog(
							SsContactActivity.this,
							R.string.dialog_title_caution,
							R.string.network_error_goto_setting,
							R.string.sure, mOnClickListener, R.string.cancel,
							null);
				}
			}
		}
	};

	/**
	 * Builds the same handle summary as setTitleInfo in doInBackground. The loop counter and the
	 * text are kept in fields so that onPostExecute, on the main thread, can tell whether a
	 * message matched.
	 */
	class DrawerTask extends
			AsyncTask<ArrayList<FrsChatEntity>, Integer, String> {
		String resultStr;
		int i;
		FrsChatEntity tfrsEntity;
		String curPhoneStr, myPhoneStr, firstPhoneStr;
		String msgType;
		@Override
		protected String doInBackground(ArrayList<FrsChatEntity>... params) {
			Log.e(TAG, "CCCCCCC:Executeing!!!");
			// Each run starts i at 0. After a full pass without a break, i equals the list size.
			for (i = 0; i < frschatList.size(); i++) {
				tfrsEntity = frschatList.get(i);
				msgType = tfrsEntity.getType();

				if (frschatList.get(i).getAudioMarkRead() == 0 &&
						TextUtils.isEmpty(msgType) && bTitleDisApper == true) {
					StringBuilder builder = new StringBuilder();
					String phonelist = tfrsEntity.getPhoneList();
					if (phonelist == null) {
						String callphone = tfrsEntity.getUser();
						builder.append(DataLogic.getInstance().getFriendName(
								null, callphone));
						builder.append("邀请您通话");
						resultStr = builder.toString();
						break;
					} else {
						String[] stringArray = phonelist.split(",");

						String callphone = tfrsEntity.getUser();
						builder.append(DataLogic.getInstance().getFriendName(
								null, callphone));
						if (stringArray.length >= 2) {
							myPhoneStr = PreferencesConfig.getUserNumber();
							firstPhoneStr = DataLogic.getInstance()
									.getFriendName(null, callphone);

							for (int j = 0; j < stringArray.length; j++) {

								curPhoneStr = DataLogic.getInstance()
										.getFriendName(null, stringArray[j]);

								if (!curPhoneStr.equals(myPhoneStr)
										&& !curPhoneStr.equals(firstPhoneStr)) {
									builder.append("，");
									builder.append(curPhoneStr);
									builder.append("等");
									builder.append(stringArray.length);
									builder.append("人");
									break;
								}

							}

						}
						Log.d(TAG,
								"zzzccc" + PreferencesConfig.getUserNumber());
						Log.d(TAG, "zzzccc" + stringArray.length);
						builder.append("邀请您通话");
						resultStr = builder.toString();
						break;
					}
				}
				
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// i equal to the size means no unread invitation was found, so the summary and the add
			// button are hidden.
			if (i == frschatList.size()) {
				if (toggle == DRAWER_CLOSE) {
					drawerText.setVisibility(View.VISIBLE);
				}
				infoImage.setVisibility(View.GONE);
				infoText.setVisibility(View.GONE);
				mDrawerAddToMeetingBtnButton.setVisibility(View.GONE);
				mDrawerAddToMeetingBtnButton.invalidate();
			} else {
				infoText.setText(resultStr);
				if (toggle == DRAWER_CLOSE) {
					infoText.setVisibility(View.VISIBLE);
					drawerImage.setVisibility(View.GONE);
					drawerText.setVisibility(View.GONE);
					infoImage.setVisibility(View.VISIBLE);
					mDrawerAddToMeetingBtnButton.setVisibility(View.VISIBLE);
					mDrawerAddToMeetingBtnButton.invalidate();
				}
				
			}
			Log.e(TAG, "CCCCCCC:ExecuteFinished!!!");
		}

	}

	class OpenDrawerTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		protected void onPostExecuted(String result) {
		}

	}

	/**
	 * Sends one SMS with the user's nickname and phone to the contact's phone. No sent or delivery
	 * intents are passed, so no result is reported back. A toast is shown for each contact.
	 */
	private void sendMessageToContact(ContactEntity contact) {
		String number = contact.getPhone();
		String smsbody = "老朋友，不相忘。(" + PreferencesConfig.getUserNickName() + PreferencesConfig.getUserPhone() +
				")邀请你来同声多人畅聊，链接地址:http://invite.example/d";
		SmsManager smsM = SmsManager.getDefault();
		smsM.sendTextMessage(number,null,smsbody, null, null);
		Toast.makeText(this, "已发送邀请短信", Toast.LENGTH_SHORT).show();
	}

	class InvitationTimeEntity {
		private int addTime = 0;
		private int beAddTime = 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "=====> On Activity Result! + " + resultCode);
		// Request code 0 is used by both launches of SsNMeetingActivity, so only the result code
		// is checked.
		switch (resultCode) {
			// RESULT_OK means the meeting was entered. The current picks are copied as already in
			// the meeting, their count fixes the long-press limit, and the strip is rebuilt.
			case RESULT_OK:
				Log.e(TAG, "=====> On Activity Result! OK ");
				setTitleInfoOnMeeting();
				mClearContactsForMeetingBtn.setVisibility(View.GONE);
				
				contactViewTagList.clear();
				for (View view : contactForMeetingViewList) {
					contactViewTagList.add(view.getTag());
				}
                
				// The view list is emptied before the rebuild so that slot numbers restart at 0.
				contactForMeetingViewList.clear();
				contactsAlreadyOnMeetingList.clear();
				for (ContactEntity entity : DataLogic.getAddContactList()) {
					contactsAlreadyOnMeetingList.add(entity);
				}
				
				contactsAlreadyOnMeetingNum = DataLogic.getAddContactList().size();
				
				UpdateContactForMeetingViewsByData(contactViewTagList);
				drawerText.setText(R.string.frs_meeting_zhong);
				
				Log.e(TAG, "=========> SsContactActivity on Resume Update Image End");
				break;
			// RESULT_CANCELED restores the title. A creator keeps the picks and rebuilds the
			// strip. A joiner drops them, because they came from the invitation.
			case RESULT_CANCELED:
				Log.e(TAG, "=====> On Activity Result! Canceled ");
				setTitleInfo();
				mClearContactsForMeetingBtn.setVisibility(View.VISIBLE);
				
				
				if (MeetingManager.getMeetingManager().getCreateOrAdd()) {
					if (DataLogic.getAddContactList().size() > 0) {
						contactViewTagList.clear();
						for (View view : contactForMeetingViewList) {
							contactViewTagList.add(view.getTag());
						}
						contactForMeetingViewList.clear();
						UpdateContactForMeetingViewsByData(contactViewTagList);
					} else {
						if (contactForMeetingViewList.size() > 0) {
							contactForMeetingViewList.clear();
							contactForMeetingLayout.removeAllViews();
							contactForMeetingOutline.setVisibility(View.GONE);
						} else {
							contactForMeetingOutline.setVisibility(View.GONE);
						}
						
					}
					mAddressAdapter.notifyDataSetChanged();
					for (SsXmppGridViewAdapter adapter : xmppAdapterList) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Log.e(TAG, "Not an ERROR. 删除前 DataLogic中联系人数据个数: "+DataLogic.getAddContactList().size());
					if (DataLogic.getAddContactList().size() > 0) {
						
						DataLogic.getAddContactList().clear();
					}
					Log.e(TAG, "Not an ERROR. 删除后 DataLogic中联系人数据个数: "+DataLogic.getAddContactList().size());
					if (contactForMeetingViewList.size() > 0) {
						contactForMeetingViewList.clear();
						contactForMeetingLayout.removeAllViews();
						contactForMeetingOutline.setVisibility(View.GONE);
					} else {
						contactForMeetingOutline.setVisibility(View.GONE);
					}
					mAddressAdapter.notifyDataSetChanged();
					for (SsXmppGridViewAdapter adapter : xmppAdapterList) {
						adapter.notifyDataSetChanged();
					}
					
				}
				// Both outcomes of a cancelled meeting end with the friend grid sorted again by
				// invitation counts.
				tmpXmppContactList = DataLogic.matchXmppInvitationCountsMap(tmpXmppContactList);
				tmpXmppContactList = DataLogic.getDescXmppList(tmpXmppContactList);
				updateXmppGridView(tmpXmppContactList);
				break;

			default:
				break;
		}
	}

	/**
	 * Joins the contacts' phones with commas, for example [A, B] gives "A,B". An empty list gives
	 * null.
	 */
	private String getPhoneList(ArrayList<ContactEntity> list) {
		String phoneList = null;
		StringBuilder sb = new StringBuilder();
		ArrayList<ContactEntity> memberList = new ArrayList<ContactEntity>();
		memberList.addAll(list);
		if (memberList.size() > 0 && memberList != null) {
			for (ContactEntity entity : memberList) {
				sb.append(entity.getPhone() + ",");
			}
			sb.deleteCharAt(sb.length() - 1);
			phoneList = sb.toString();
		}
		return phoneList;
	}
	
	private void addImageToContactForMeetingLayout(
			Bitmap contactPortraitBitmapWithStatus, String registerName,
			Context context, RelativeLayout r, boolean bChinese, String contactPhone) {
		int imageNum = contactForMeetingViewList.size();

		// A portrait is added only while fewer than five are shown. Its slot index is the current
		// view count.
		if (imageNum < 5) {
			View selectedContactView;

			Bitmap bitmap;
			// A name starting with a multi-byte character has its portrait drawn over a background
			// image before it is shown.
			if (bChinese) {
				Bitmap bkgBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ss_xmpp_bkg_big);
				bitmap = Util.DrawOverlayOnBitmap(
						contactPortraitBitmapWithStatus, bkgBitmap);

				selectedContactView = LayoutInflater.from(context)
						.inflate(
								R.layout.activity_ss_contact_select_for_meeting,
								null);
				ImageView contactImage = (ImageView) selectedContactView
						.findViewById(R.id.contact_image);
				contactImage.setImageBitmap(bitmap);
				contactImage.invalidate();
				TextView nameText = (TextView) selectedContactView
						.findViewById(R.id.contact_name_text);
				nameText.setText(registerName);
			} else {
				selectedContactView = LayoutInflater.from(context)
						.inflate(
								R.layout.activity_ss_contact_select_for_meeting,
								null);
				ImageView contactImage = (ImageView) selectedContactView
						.findViewById(R.id.contact_image);
				contactImage.setImageBitmap(contactPortraitBitmapWithStatus);
				TextView nameText = (TextView) selectedContactView
						.findViewById(R.id.contact_name_text);
				nameText.setText(registerName);
			}
			// The phone number in the tag is what onActivityResult collects into
			// contactViewTagList.
			selectedContactView.setTag(contactPhone);

			this.AddViewToLayout(selectedContactView, r, imageNum);

		}
	}

	private void AddViewToLayout(View selectedContactView, RelativeLayout r,
			int imageNum) {
		selectedContactView.invalidate();
		float scale = getResources().getDisplayMetrics().density;
		// Each portrait is a square 100 dp wide, converted to px with rounding.
		int imageWidth = (int) (100 * scale + 0.5f);

		RelativeLayout.LayoutParams selectedContactViewLayoutParams = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		selectedContactView.setLayoutParams(selectedContactViewLayoutParams);

		selectedContactView.setOnClickListener(mImageForMeetingOnClickListener);
		
		selectedContactView
				.setOnLongClickListener(imageOnLongClickListener);


		// When the portraits no longer fit, they overlap with even spacing x = floor((W - w) / (n
		// - 1)). Example: W = 580 px, w = 200 px, adding the third gives 3 * 200 = 600 > 580, so x
		// = floor(380 / 2) = 190 and the left margins are 0, 190 and 380.
		int layoutWidth = contactForMeetingLayoutWidth;
		r.getHeight();
		Log.e(TAG, "========> Add View To Layout, layout width: " + layoutWidth
				+ "  Image width: " + imageWidth);
		// 头像总宽度超出布局宽度时，按等间距重叠排列
		if ((imageNum + 1) * imageWidth > layoutWidth) {
			contactForMeetingViewList.add(selectedContactView);
			int size = contactForMeetingViewList.size();
			// The view is appended before the spacing is computed, so size counts it. Views 1 to
			// size-2 get new margins, and view 0 stays at margin 0.
			double x = Math.floor((layoutWidth - imageWidth) / (size - 1.0));
			Log.e(TAG, "========> margin: " + x);
			for (int i = 1; i < size - 1; i++) {
				RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(
						imageWidth, imageWidth);

				layout_param.leftMargin = (int) x * i;
				contactForMeetingViewList.get(i).setLayoutParams(layout_param);
			}
			RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(
					imageWidth, imageWidth);
			layout_param.leftMargin = (int) x * (size - 1);
			r.addView(selectedContactView, layout_param);
			// Views are raised from size-2 down to 0, so the leftmost ends on top and the new
			// portrait lies underneath.
			for (int j = size - 2; j >= 0; j--) {
				contactForMeetingViewList.get(j).bringToFront();
			}
		} else {
			RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(
					imageWidth, imageWidth);
			// While they fit, portraits sit side by side at imageNum * width.
			layout_param.leftMargin = imageNum * imageWidth;
			r.addView(selectedContactView, layout_param);
			contactForMeetingViewList.add(selectedContactView);
		}

	}

	/**
	 * Removes the portrait at index and lays out the rest again. The caller removes the same index
	 * from the DataLogic list so both lists stay aligned.
	 */
	private void removeImageFromContactForMeetingLayout(Context context,
			RelativeLayout r, int index) {
		if (contactForMeetingViewList.size() > 0) {
			r.removeView(contactForMeetingViewList.get(index));
			contactForMeetingViewList.remove(index);
			int imageNum = contactForMeetingViewList.size();
			int layoutWidth = contactForMeetingLayoutWidth;
			float scale = getResources().getDisplayMetrics().density;
			int imageWidth = (int) (100 * scale + 0.5f);
			// Still too wide: spacing is recomputed for the remaining count, and raising from
			// right to left leaves the leftmost portrait on top. Otherwise the portraits go back
			// to side-by-side margins.
			if (imageNum * imageWidth > layoutWidth) {
				double x_offset = Math.floor((layoutWidth - imageWidth)
						/ (imageNum - 1.0));
				for (int i = imageNum - 1; i >= 0; i--) {
					RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(
							imageWidth, imageWidth);
					layout_param.leftMargin = (int) x_offset * i;
					contactForMeetingViewList.get(i).setLayoutParams(
							layout_param);
					contactForMeetingViewList.get(i).bringToFront();
				}
			} else {
				for (int i = 0; i < imageNum; i++) {
					RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(
							imageWidth, imageWidth);
					layout_param.leftMargin = imageWidth * i;
					contactForMeetingViewList.get(i).setLayoutParams(
							layout_param);
				}
			}
		}
	}
	
	/**
	 * Tapping a strip portrait raises it above the others without changing any margins.
	 */
	private View.OnClickListener mImageForMeetingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View onTouchImageView) {
			if (contactForMeetingViewList.contains(onTouchImageView)) {
				int index = contactForMeetingViewList.indexOf(onTouchImageView);
				bringViewToFront(index);
			}
		}
	};
	/**
	 * Touch-down raises the touched portrait, and touch-up restores the order with the leftmost on
	 * top.
	 */
	public OnTouchListener imageOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View onTouchImageView, MotionEvent aMotionEvent) {
			if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				Log.i("log", "action_down");
				if (contactForMeetingViewList.contains(onTouchImageView)) {
					int index = contactForMeetingViewList
							.indexOf(onTouchImageView);
					bringViewToFront(index);
				}
				return true;
			} else if (aMotionEvent.getAction() == MotionEvent.ACTION_UP) {
				Log.i("log", "action_up");
				bringViewsToFrontFromBack();
				return true;
			} else if (aMotionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				Log.i("log", "action_move");

				return true;

			}
			return false;
		}
	};

	/**
	 * Raises portraits from right to left, so index 0 ends on top.
	 */
	public void bringViewsToFrontFromBack() {
		int listLength = contactForMeetingViewList.size();
		for (int i = listLength - 1; i >= 0; i--) {
			contactForMeetingViewList.get(i).bringToFront();
			contactForMeetingViewList.get(i).invalidate();
		}
	}

	/**
	 * Raises the views left of the index in order, then the views right of it from the far right
	 * inward, then the chosen view. Example with 5 views and index 2: the raise order is 0, 1, 4,
	 * 3, 2, so 2 is on top, with 3 just below it.
	 */
	public void bringViewToFront(int indexOfImageToBring) {
		int listLength = contactForMeetingViewList.size();
		for (int i = 0; i < indexOfImageToBring; i++) {
			contactForMeetingViewList.get(i).bringToFront();
			contactForMeetingViewList.get(i).invalidate();

		}
		for (int j = listLength - 1; j > indexOfImageToBring; j--) {
			contactForMeetingViewList.get(j).bringToFront();
			contactForMeetingViewList.get(j).invalidate();

		}
		contactForMeetingViewList.get(indexOfImageToBring).bringToFront();
		contactForMeetingViewList.get(indexOfImageToBring).invalidate();
		contactForMeetingLayout.invalidate();
	}
	
	/**
	 * A long press removes the portrait and its contact at the same index. During a meeting only
	 * indexes at or above contactsAlreadyOnMeetingNum can be removed. Example: with 3 members on
	 * the meeting, picks at indexes 3 and 4 can be removed.
	 */
	public View.OnLongClickListener imageOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View contactForMeetingView) {
			Log.e(TAG, "=============>On Long Click , to remove the image and Data!");
			Log.e(TAG, "======>>>> Meeting STATE"
					+ MeetingManager.getMeetingManager().isOnMeeting());
			Log.e(TAG, "=======>>>> Is Create:  "
					+ MeetingManager.getMeetingManager().getCreateOrAdd());
			Log.e(TAG, "=========>>>>>View List Size: "
					+ contactForMeetingViewList.size());
			Log.e(TAG, "=========>>>>>DataLogic list Size: "
					+ DataLogic.getAddContactList().size());
			int index = contactForMeetingViewList.indexOf(contactForMeetingView);
			Log.e(TAG, "=========>>>>>Index: " + index);
			if (contactForMeetingViewList.contains(contactForMeetingView)) {
				if (!MeetingManager.getMeetingManager().isOnMeeting()
						|| (MeetingManager.getMeetingManager().isOnMeeting() && index >= contactsAlreadyOnMeetingNum)) {
					removeImageFromContactForMeetingLayout(
							SsContactActivity.this,
							contactForMeetingLayout, index);
					DataLogic.removeItemFromContactListAtIndex(index);
					// Every grid page and the address list redraw so that the removed contact
					// loses its check mark. The strip is hidden once no picks remain.
					int size = xmppAdapterList.size();
					for (int i = 0; i < size; i++) {
						xmppAdapterList.get(i).notifyDataSetChanged();
					}
					mAddressAdapter.notifyDataSetChanged();
					if (DataLogic.getAddContactList().size() == 0) {
						contactForMeetingOutline.setVisibility(View.GONE);
					}
				}

			}
			Log.e(TAG, "=========>>>>>After DELETE!! View List Size: "
					+ contactForMeetingViewList.size());
			Log.e(TAG, "=========>>>>>After DELETE!! DataLogic list Size: "
					+ DataLogic.getAddContactList().size());
			return true;
		}
	};

}
