/*
 * Shows a dialpad over two swipeable call-log lists. One list holds every call-log entry and the
 * other only entries with missed calls, and both come from the list that DataLogic supplies. Keys
 * append characters to a number box, and each change to the box filters the visible tab's list.
 * Tapping a row opens CallLogActivity, and a long press offers deletion through a confirmation
 * dialog. DataLogic events arrive in handleDataEvent, which reloads or refreshes the adapters, and
 * the delete path posts one such event so both lists are rebuilt. The missed list is derived from
 * allcallLogsList by upDataMissed, so it has to be rebuilt after that list is replaced.
 */
package com.garlero.ssound.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.common.ContactTools;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.adapter.AllCallLogsAdapter;
import com.garlero.ssound.adapter.ViewPagerAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.AllCallLogsEntity;
import com.garlero.ssound.entity.CallLogsEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles three kinds of input: view clicks, long presses on list rows, and the
 * delete dialog's buttons. The two onClick overloads are told apart only by their parameter types.
 */
public class CallRecordActivity extends BaseActivity implements
        OnClickListener, OnItemLongClickListener, DialogInterface.OnClickListener {
    private static final String TAG = "CallRecordActivity";

    /**
     * Holds the per-call entries of the contact being cleaned up on the missed tab.
     * initAllCallLogsAdapterData replaces it, and so does the delete path. Because it is static,
     * every instance of the activity shares it.
     */
    static List<CallLogsEntity> callLogsList;

    /**
     * The unfiltered snapshot from DataLogic. The text watcher filters this list for the all-calls
     * tab, and upDataMissed derives the missed list from it.
     */
    List<AllCallLogsEntity> allcallLogsList;

    /**
     * upDataMissed clears and refills this list in place. initAllCallLogsAdapterData first swaps
     * in a fresh list before calling it.
     */
    List<AllCallLogsEntity> missedCallLogsList;

    private ListView allcallLogListView;

    private ListView missedCallLogsView;

    private ListView keyboardlv;

    private AllCallLogsAdapter allCallLogsAdapter;

    private AllCallLogsAdapter missedCallLogsAdapter;

    LinearLayout layoutKeyboardNumber;

    private Context mContext;

    private ImageView mHideKeybord;

    private View mDialpadMainLayout;

    private ViewPager mViewPager;

    private View mTitleFirst;

    private View mTitleSecond;

    private ViewPagerAdapter mPagerAdapter;

    /**
     * The page order must match the TAB_ constants, because they are used both as list indices and
     * as pager positions.
     */
    private List<View> mViewList = new ArrayList<View>(2);

    /**
     * The tab constants double as ViewPager page positions, indices into mViewList, and values
     * compared against mCurrentTab.
     */
    private static final int TAB_ALLCALL_LIST = 0;

    private static final int TAB_MISSED_LIST = 1;

    /**
     * Starts on the all-calls tab. changeTab only acts when its argument differs from this value,
     * so the changeTab(TAB_ALLCALL_LIST) call at the end of initView changes nothing.
     */
    private int mCurrentTab = TAB_ALLCALL_LIST;

    /**
     * Groups call states into three checks. A state is alive unless it is idle or disconnected. It
     * is ringing when incoming or waiting, and dialing when dialing or alerting.
     */
    public enum PhoneState {
        IDLE, ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING, DISCONNECTED;

        public boolean isAlive() {
            return !(this == IDLE || this == DISCONNECTED);
        }

        public boolean isRinging() {
            return (this == INCOMING || this == WAITING);
        }

        public boolean isDialing() {
            return (this == DIALING || this == ALERTING);
        }
    }

    private Boolean bLock;

    private int screenWidth = 420;

    private int screenHeight = 620;

    LinearLayout keyboard_text;

    /**
     * myHandler dials this value when it receives message 5.
     */
    private static String calleeValue;

    /**
     * The typed number. Every setText on it fires the matcher watcher, which refilters the current
     * tab.
     */
    TextView sip_uri_box;

    /**
     * A hint shown while the box is empty. The long-press clear and deleting the last character
     * show it, and refreshNumbers hides it.
     */
    TextView text_prompt;

    TextView mCallerloc;

    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // A long press on the delete key wipes the whole box. Returning true consumes the
            // event, so the ordinary click, which removes a single character, does not run as
            // well.
            if (v.getId() == R.id.btn_del_id) {
                sip_uri_box.setText("");
                checkCallerloc("");
                text_prompt.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        }
    };

    /**
     * position indexes the adapter of the tab currently shown. onPageSelected keeps mCurrentTab in
     * step with the visible page, so the item is read from the right list. The extra "type" is "0"
     * from the all-calls tab and "1" from the missed tab.
     */
    private OnItemClickListener listItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CallRecordActivity.this,
                    CallLogActivity.class);
            if (mCurrentTab == TAB_ALLCALL_LIST) {
                intent.putExtra("type", "0");
                intent.putExtra("phone",
                        allCallLogsAdapter.getItem(position).getPhone());
                intent.putExtra("uid",
                        allCallLogsAdapter.getItem(position).getUser());
            } else {
                intent.putExtra("phone",
                        missedCallLogsAdapter.getItem(position).getPhone());
                intent.putExtra("uid",
                        missedCallLogsAdapter.getItem(position).getUser());
                intent.putExtra("type", "1");
            }
            startActivity(intent);
        }
    };

    OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change of scroll state collapses the keypad, including the change back to idle.
            // The toggle icon is reset to its open image so it matches.
            layoutKeyboardNumber.setVisibility(View.GONE);
            mHideKeybord.setImageResource(R.drawable.keyboard_open);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }
    };

    TextWatcher matcher = new TextWatcher() {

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
            // Only the visible tab's adapter is refiltered. ContactTools gets the unfiltered
            // source list plus the typed text, and the text is passed to the adapter too.
            if (mCurrentTab == TAB_ALLCALL_LIST) {
                allCallLogsAdapter.setData(
                        ContactTools.getShowListOnTextChangeforAllCallLogs(
                                allcallLogsList, s.toString()), sip_uri_box
                                .getText().toString());
            } else if (mCurrentTab == TAB_MISSED_LIST) {
                missedCallLogsAdapter.setData(
                        ContactTools.getShowListOnTextChangeforAllCallLogs(
                                missedCallLogsList, s.toString()),
                        sip_uri_box.getText().toString());
            }
        }
    };

    /**
     * This Handler is created with no Looper, so it runs on the thread that builds the activity.
     * It acts only on message code 5; every other code is ignored.
     */
    final Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    PublicUtil.CallPhone(CallRecordActivity.this, calleeValue);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.keyboard_dialpad);

        initControl();
        mContext = this;
        initView();
        layoutKeyboardNumber = (LinearLayout) this
                .findViewById(R.id.linearlayout_keyborad_number_layout);
        keyboard_text = (LinearLayout) this
                .findViewById(R.id.keyboard_text);
        keyboard_text.setOnClickListener(this);
        mHideKeybord = (ImageView) this.findViewById(R.id.iv_hide_keybord);
        mHideKeybord.setOnClickListener(this);
        /** 控件实例化 * */
        sip_uri_box = (TextView) this.findViewById(R.id.textview_id);
        // Each refreshNumbers call, delete-key press and long-press clear goes through setText.
        // That triggers this watcher and refilters the list.
        sip_uri_box.addTextChangedListener(matcher);

        mCallerloc = (TextView) this.findViewById(R.id.tv_callerloc);
        text_prompt = (TextView) this.findViewById(R.id.text_prompt);

        /** keyboard_phone_number */

        ImageButton addContactButton = (ImageButton) this
                .findViewById(R.id.d_addcontact);
        addContactButton.setOnClickListener(this);

        ImageButton callButton = (ImageButton) this.findViewById(R.id.call_ll_id);
        callButton.setOnClickListener(this);

        ImageView d_delButton = (ImageView) this.findViewById(R.id.btn_del_id);
        d_delButton.setOnClickListener(this);
        // The delete key takes both gestures: a click removes one character and a long press
        // clears everything.
        d_delButton.setOnLongClickListener(mOnLongClickListener);

        // Each of the twelve keys below sends its own character to refreshNumbers through the
        // switch in onClick.
        ImageButton d_oneButton = (ImageButton) this.findViewById(R.id.d_one);
        d_oneButton.setOnClickListener(this);

        ImageButton d_twoButton = (ImageButton) this.findViewById(R.id.d_two);
        d_twoButton.setOnClickListener(this);

        ImageButton d_threeButton = (ImageButton) this.findViewById(R.id.d_three);
        d_threeButton.setOnClickListener(this);

        ImageButton d_fourButton = (ImageButton) this.findViewById(R.id.d_four);
        d_fourButton.setOnClickListener(this);

        ImageButton d_fiveButton = (ImageButton) this.findViewById(R.id.d_five);
        d_fiveButton.setOnClickListener(this);

        ImageButton d_sixButton = (ImageButton) this.findViewById(R.id.d_six);
        d_sixButton.setOnClickListener(this);

        ImageButton d_sevenButton = (ImageButton) this.findViewById(R.id.d_seven);
        d_sevenButton.setOnClickListener(this);

        ImageButton d_eightButton = (ImageButton) this.findViewById(R.id.d_eight);
        d_eightButton.setOnClickListener(this);

        ImageButton d_nineButton = (ImageButton) this.findViewById(R.id.d_nine);
        d_nineButton.setOnClickListener(this);

        ImageButton d_zeroButton = (ImageButton) this.findViewById(R.id.d_zero);
        d_zeroButton.setOnClickListener(this);

        ImageButton d_starButton = (ImageButton) this.findViewById(R.id.d_star);
        d_starButton.setOnClickListener(this);

        ImageButton d_poundButton = (ImageButton) this.findViewById(R.id.d_pound);
        d_poundButton.setOnClickListener(this);

        /**
         * keyboard_phone_connecting
         */

        TextView d_connecting_end_upButton = (TextView) this
                .findViewById(R.id.dail_connecting_end_up);
        d_connecting_end_upButton.setOnClickListener(this);

        /**
         * keyboard_phone_connected
         */

        ImageButton connected_d_oneButton = (ImageButton) this
                .findViewById(R.id.connected_d_one);
        connected_d_oneButton.setOnClickListener(this);

        ImageButton connected_d_twoButton = (ImageButton) this
                .findViewById(R.id.connected_d_two);
        connected_d_twoButton.setOnClickListener(this);

        ImageButton connected_d_threeButton = (ImageButton) this
                .findViewById(R.id.connected_d_three);
        connected_d_threeButton.setOnClickListener(this);

        ImageButton connected_d_fourButton = (ImageButton) this
                .findViewById(R.id.connected_d_four);
        connected_d_fourButton.setOnClickListener(this);

        ImageButton connected_d_fiveButton = (ImageButton) this
                .findViewById(R.id.connected_d_five);
        connected_d_fiveButton.setOnClickListener(this);

        ImageButton connected_d_sixButton = (ImageButton) this
                .findViewById(R.id.connected_d_six);
        connected_d_sixButton.setOnClickListener(this);

        ImageButton connected_d_sevenButton = (ImageButton) this
                .findViewById(R.id.connected_d_seven);
        connected_d_sevenButton.setOnClickListener(this);

        ImageButton connected_d_eightButton = (ImageButton) this
                .findViewById(R.id.connected_d_eight);
        connected_d_eightButton.setOnClickListener(this);

        ImageButton connected_d_nineButton = (ImageButton) this
                .findViewById(R.id.connected_d_nine);
        connected_d_nineButton.setOnClickListener(this);

        ImageButton connected_d_zeroButton = (ImageButton) this
                .findViewById(R.id.connected_d_zero);
        connected_d_zeroButton.setOnClickListener(this);

        ImageButton connected_d_starButton = (ImageButton) this
                .findViewById(R.id.connected_d_star);
        connected_d_starButton.setOnClickListener(this);

        ImageButton connected_d_poundButton = (ImageButton) this
                .findViewById(R.id.connected_d_pound);
        connected_d_poundButton.setOnClickListener(this);

        TextView d_connected_end_upButton = (TextView) this
                .findViewById(R.id.dail_connected_end_up);
        d_connected_end_upButton.setOnClickListener(this);

        /**
         * keyboard_phone_incoming
         */

        TextView d_incoming_answerButton = (TextView) this
                .findViewById(R.id.dail_incoming_answer);
        d_incoming_answerButton.setOnClickListener(this);

        TextView d_incoming_rejectButton = (TextView) this
                .findViewById(R.id.dail_incoming_reject);
        d_incoming_rejectButton.setOnClickListener(this);
    }

    /**
     * Both lists are inflated from the same layout with the same divider and selector. Only the
     * all-calls list gets fast scrolling, and the adapters are told apart by mode 0 or 1.
     */
    private void initView() {
        mTitleFirst = findViewById(R.id.callrecord_title_first);
        // The first title is selected by hand here because the later changeTab call does nothing
        // while mCurrentTab already equals TAB_ALLCALL_LIST.
        mTitleFirst.setSelected(true);
        mTitleFirst.setOnClickListener(this);
        mTitleSecond = findViewById(R.id.callrecord_title_second);
        mTitleSecond.setOnClickListener(this);

        allcallLogListView = (ListView) getLayoutInflater().inflate(
                R.layout.layout_listview, null);
        allcallLogListView.setDivider(getResources().getDrawable(R.drawable.linetwo));
        allcallLogListView.setSelector(R.drawable.selector_list_item);
        allcallLogListView.setFastScrollEnabled(true);

        allCallLogsAdapter = new AllCallLogsAdapter(this);
        allCallLogsAdapter.setMode(0);
        // The adapter gets this activity as its click listener. That is how views with id
        // all_calllogs_friend_photo reach onClick, which reads the number from their tag.
        allCallLogsAdapter.setOnClickListener(this);
        allcallLogListView.setAdapter(allCallLogsAdapter);
        allcallLogListView.setOnItemClickListener(listItemClickListener);
        allcallLogListView.setOnItemLongClickListener(this);
        allcallLogListView.setOnScrollListener(scrollListener);

        missedCallLogsView = (ListView) getLayoutInflater().inflate(
                R.layout.layout_listview, null);
        missedCallLogsView.setDivider(getResources().getDrawable(R.drawable.linetwo));
        missedCallLogsView.setSelector(R.drawable.selector_list_item);

        missedCallLogsAdapter = new AllCallLogsAdapter(this);
        missedCallLogsAdapter.setMode(1);
        missedCallLogsAdapter.setOnClickListener(this);
        missedCallLogsView.setAdapter(missedCallLogsAdapter);
        missedCallLogsView.setOnItemClickListener(listItemClickListener);
        missedCallLogsView.setOnItemLongClickListener(this);
        missedCallLogsView.setOnScrollListener(scrollListener);

        // The data is loaded before the pages are handed to the pager, so both adapters are
        // already filled when the pager first shows them.
        initAllCallLogsAdapterData();
        // Indexed adds into the empty list, 0 then 1, keep the page order equal to the tab
        // constants.
        mViewList.add(TAB_ALLCALL_LIST, allcallLogListView);
        mViewList.add(TAB_MISSED_LIST, missedCallLogsView);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_calllogs_lists);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mPagerAdapter = new ViewPagerAdapter(this, mViewList);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.setContainer(mViewPager);
        changeTab(TAB_ALLCALL_LIST);
    }

    private void initControl() {
        mDialpadMainLayout = findViewById(R.id.rl_keyboard_dial_layout);
    }

    /**
     * Reloads from DataLogic and gives the all-calls adapter the whole list, ignoring anything
     * typed in the box. It then creates fresh missed and per-call lists and derives the missed
     * entries. onCreate and two DataLogic events call it.
     */
    public void initAllCallLogsAdapterData() {
        allcallLogsList = DataLogic.getInstance().getCallLogList();
        allCallLogsAdapter.setData(allcallLogsList, "");
        missedCallLogsList = new ArrayList<AllCallLogsEntity>(2);
        callLogsList = new ArrayList<CallLogsEntity>(2);
        upDataMissed();
    }
    
    /**
     * Keeps every entry whose missed count is above zero, in the source order. Example: counts 0,
     * 2 and 1 keep the second and third entries. The missed adapter then gets the whole subset
     * without filtering.
     */
    private void upDataMissed() {
        missedCallLogsList.clear();
        for (AllCallLogsEntity allcalllogs : allcallLogsList) {
            if (allcalllogs.getMissedCallLogCount() > 0) {
                missedCallLogsList.add(allcalllogs);
            }
        }
        missedCallLogsAdapter.setData(missedCallLogsList, "");
    }
   
    /**
     * Ten or more characters show the caller-location view; only its visibility changes, not its
     * text. Shorter input clears and hides it. Example: "13800" hides it, while a ten-digit number
     * shows it.
     */
    private void checkCallerloc(String target) {
        if (target.length() >= 10) {
            mCallerloc.setVisibility(View.VISIBLE);
        } else {
            mCallerloc.setText("");
            mCallerloc.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the application-wide sound flag on every resume.
        SsoundApplication.isPlaySound = true;
        // Redraws the all-calls rows in case their data changed while the activity was in the
        // background.
        allCallLogsAdapter.notifyDataSetChanged();
        if (PreferencesConfig.LOG_ENABLE) Log.i(TAG, "=============>onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PreferencesConfig.LOG_ENABLE) Log.i(TAG, "=============>onDestroy");
    }

    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj) {
        // Events from any sender other than the DataLogic singleton are ignored.
        if (sender == DataLogic.getInstance()) {
            switch (dataId) {
                case DataLogic.WHAT_UPDATE_XMPP_LIST:
                    if (PreferencesConfig.LOG_ENABLE) Log.w(TAG, "GET_XMPP_FRIENDS over");
                    initAllCallLogsAdapterData();
                    break;
                case DataLogic.WHAT_CLEAR_CALLLOG_LIST:
                    // Only the adapters are emptied. allcallLogsList and missedCallLogsList keep
                    // their contents until the next reload.
                    allCallLogsAdapter.clearCallLogList();
                    missedCallLogsAdapter.clearCallLogList();
                    break;
                case DataLogic.WHAT_UI_UPDATE_CALL_LOG_ADAPTER:
                    initAllCallLogsAdapterData();
                    allCallLogsAdapter.notifyDataSetChanged();
                    break;
                case DataLogic.WHAT_UI_UPDATE_ALL_CALL_LOG_ADAPTER:
                    // A null payload is ignored. Otherwise the adapter is reset to
                    // allcallLogsList, the new entry is added through addAllCalllog, and the
                    // missed tab is re-derived from allcallLogsList.
                    if (obj != null) {
                        allCallLogsAdapter.setData(allcallLogsList, "");
                        allCallLogsAdapter
                                .addAllCalllog((AllCallLogsEntity) obj);
                        if (PreferencesConfig.LOG_ENABLE) Log.w(TAG, "ALL_CALL_LOG_ADAPTER over");
                        upDataMissed();
                    }
                    break;
                case DataLogic.WHAT_UPDATE_CONTACT_LIST:
                    allCallLogsAdapter.notifyDataSetChanged();
                    break;
                case DataLogic.WHAT_PRESENCE_CHANGED:
                    allCallLogsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the contact editor (request 2) hands back the new contact, added as in CallLogActivity
        if (requestCode == 2 && data != null && resultCode == RESULT_OK) {
            // The contact is read from the returned URI now, but WHAT_ADD_NATIVE_CONTACT is posted
            // with a 200 ms delay.
            DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_ADD_NATIVE_CONTACT,
                    ContactTools.getNativeContact(this, data.getData()), 200L);
        }
    }

    @Override
    public void registerListener() {
        // Subscribes to DataLogic so that handleDataEvent receives its events. unregisterListener
        // removes the subscription.
        DataLogic.getInstance().addListener(this);
    }

    @Override
    public void unregisterListener() {
        DataLogic.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_calllogs_friend_photo:
                // Photo views without a tag are ignored. Otherwise the tag's text is used as the
                // number for a new contact.
                if (v.getTag() != null) {
                    ContactTools.createNewContact(this, null, v.getTag().toString());
                }
                break;
            case R.id.keyboard_text:
                // Toggles the keypad. The keyboard_away icon shows while the keypad is open and
                // keyboard_open while it is hidden. The iv_hide_keybord case repeats this same
                // logic.
                if (layoutKeyboardNumber.getVisibility() == View.GONE) {
                    mHideKeybord.setImageResource(R.drawable.keyboard_away);
                    layoutKeyboardNumber.setVisibility(View.VISIBLE);
                } else {
                    mHideKeybord.setImageResource(R.drawable.keyboard_open);
                    layoutKeyboardNumber.setVisibility(View.GONE);
                }
                break;
            case R.id.d_one:
                refreshNumbers("1");
                break;
            case R.id.d_two:
                refreshNumbers("2");
                break;
            case R.id.d_three:
                refreshNumbers("3");
                break;
            case R.id.d_four:
                refreshNumbers("4");
                break;
            case R.id.d_five:
                refreshNumbers("5");
                break;
            case R.id.d_six:
                refreshNumbers("6");
                break;
            case R.id.d_seven:
                refreshNumbers("7");
                break;
            case R.id.d_eight:
                refreshNumbers("8");
                break;
            case R.id.d_nine:
                refreshNumbers("9");
                break;
            case R.id.d_star:
                refreshNumbers("*");
                break;
            case R.id.d_zero:
                refreshNumbers("0");
                break;
            case R.id.d_pound:
                refreshNumbers("#");
                break;
            case R.id.callrecord_title_first:
                changeTab(TAB_ALLCALL_LIST);
                break;
            case R.id.callrecord_title_second:
                changeTab(TAB_MISSED_LIST);
                break;
            case R.id.iv_hide_keybord:
                if (layoutKeyboardNumber.getVisibility() == View.GONE) {
                    mHideKeybord.setImageResource(R.drawable.keyboard_away);
                    layoutKeyboardNumber.setVisibility(View.VISIBLE);
                } else {
                    mHideKeybord.setImageResource(R.drawable.keyboard_open);
                    layoutKeyboardNumber.setVisibility(View.GONE);
                }
                break;
            case R.id.d_addcontact:
                // Opens the new-contact flow with whatever is in the box, even when the box is
                // empty.
                ContactTools.createNewContact(this, null, sip_uri_box.getText().toString());
                break;
            case R.id.call_ll_id:
                String number = sip_uri_box.getText().toString();
                // Typing exactly this code and pressing call shows a text dialog instead of
                // placing a call.
                if (number != null && number.equals("*#06#")) {
                    PublicUtil.showTextDialog(this, "易信客户端内部版本号", "Ssound For Android V0.9.b6.300");
                } else {
                    PublicUtil.CallPhone(this, number);
                    // After dialing, the same text is looked up in DataLogic as a contact uid.
                    DataLogic.getInstance().getContactByUid(sip_uri_box.getText().toString());
                }
                break;
            case R.id.btn_del_id:
                String target = sip_uri_box.getText().toString();
                // An empty box is left alone. With one character left, the prompt comes back
                // because the box is about to become empty. Example: "123" becomes "12".
                if (target.length() != 0) {
                    if (target.length() == 1) {
                        text_prompt.setVisibility(View.VISIBLE);
                    }
                    target = target.substring(0, target.length() - 1);
                    sip_uri_box.setText(target);
                    checkCallerloc(target);
                }
                break;
        }
    }

    /**
     * A swipe calls changeTab with the new page. A title tap goes through changeTab and then
     * setCurrentItem, which fires onPageSelected. By then mCurrentTab already holds that position,
     * so the second changeTab call returns without doing anything and the two cannot loop.
     */
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            changeTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * mCurrentTab is updated before setCurrentItem so the re-entrant call from onPageSelected sees
     * the tab as unchanged. Values other than the two tab constants are still stored but move no
     * page and change no title.
     */
    private void changeTab(int viewId) {
        if (viewId != mCurrentTab) {
            mCurrentTab = viewId;
            if (viewId == TAB_ALLCALL_LIST) {
                mViewPager.setCurrentItem(TAB_ALLCALL_LIST, true);
                mTitleFirst.setSelected(true);
                mTitleSecond.setSelected(false);
            } else if (viewId == TAB_MISSED_LIST) {
                mViewPager.setCurrentItem(TAB_MISSED_LIST, true);
                mTitleFirst.setSelected(false);
                mTitleSecond.setSelected(true);
            }
        }
    }

    /**
     * Appends one key and pushes the result through setText, which fires the filter. Example: "13"
     * plus "5" gives "135", hides the prompt, and checkCallerloc keeps the location view hidden
     * because the text is under ten characters.
     */
    private void refreshNumbers(String addNumber) {
        text_prompt.setVisibility(View.GONE);
        String target = sip_uri_box.getText().toString() + addNumber;
        sip_uri_box.setText(target);
        checkCallerloc(target);
    }

    /**
     * The row picked by the last long press, until the dialog answers.
     */
    private AllCallLogsEntity mSelectItem;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row is taken from the current tab's adapter and kept until the dialog answers.
        // Returning true stops the short item click from also firing.
        mSelectItem = (mCurrentTab == TAB_ALLCALL_LIST ? allCallLogsAdapter
                : missedCallLogsAdapter).getItem(position);
        new AlertDialog.Builder(CallRecordActivity.this)
                .setTitle(R.string.dialog_title_warning)
                .setMessage(R.string.dialog_message_delete)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.delete, this)
                .setNegativeButton(R.string.cancel, this).show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AllCallLogsEntity allcalllogs;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                {
                    allcalllogs = mSelectItem;
                    if (allcalllogs != null) {
                        // On the all-calls tab the whole aggregate row is deleted through
                        // DbHelper, then dropped from the adapter and redrawn.
                        if (mCurrentTab == TAB_ALLCALL_LIST) {
                            DbHelper.getInstance().deleteAllCallLogs(allcalllogs);
                            allCallLogsAdapter.removeItem(allcalllogs);
                            allCallLogsAdapter.notifyDataSetChanged();
                        } else if (mCurrentTab == TAB_MISSED_LIST) {
                            callLogsList.clear();
                            // Reloads that user's individual call entries from the database into
                            // the shared static list.
                            callLogsList = DbHelper.getInstance().getCallLogsList(
                                                  allcalllogs.getUser(), 0, 0);
                            List<CallLogsEntity> logsList = new ArrayList<CallLogsEntity>(2);
                            // The loop walks a copy because callLogsList shrinks with each removal
                            // inside it. Example: with entries [missed, answered, missed], both
                            // missed ones are deleted and the loop still visits all three.
                            logsList.addAll(callLogsList);
                            CallLogsEntity missCalllogs;
                            for (int i = 0; i < logsList.size(); i++) {
                                missCalllogs = logsList.get(i);
                                // type "4" marks a missed call
                                if (missCalllogs.getType().equals("4")) {
                                    DbHelper.getInstance().deleteCallLog(
                                            missCalllogs.getId());
                                    callLogsList.remove(missCalllogs);
                                    // callLogsList.get(0) is the newest remaining entry after the
                                    // removal; none is left when every call was missed.
                                    DbHelper.getInstance().updateAllCallLogs(
                                            callLogsList.isEmpty() ? null : callLogsList.get(0),
                                            null,
                                            missCalllogs.getUser(),
                                            false,
                                            missCalllogs.getType());
                                }
                            }
                            // The row leaves the missed list right away. The all-calls adapter
                            // only catches up when the event posted below reloads it.
                            missedCallLogsAdapter.removeItem(allcalllogs);
                            missedCallLogsAdapter.notifyDataSetChanged();
                        }
                        // Both tabs finish by posting WHAT_UI_UPDATE_CALL_LOG_ADAPTER, which
                        // handleDataEvent answers by reloading both lists from DataLogic; that
                        // rebuilds the missed list as well.
                        DataLogic.getInstance().sendMessage(
                                DataLogic.WHAT_UI_UPDATE_CALL_LOG_ADAPTER,
                                allcalllogs);
                    }
                }
                break;
        }
    }
}
