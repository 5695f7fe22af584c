/*
 * Lets the user pick friends from the XMPP friend list into a selection grid and hand that
 * selection back through DataLogic. Setup builds a one-page ViewPager holding the friend list and
 * a GridView backed by contactGridList, which is seeded from DataLogic.getAddContactList() with a
 * trailing "NEWONE" entry dropped. While invite mode (bOnClick) is on, tapping a friend appends it
 * to the grid and marks it in ContactListAdapter; tapping or long-pressing grid cells removes them
 * and clears the mark, and emptying the grid hides the panel. DataLogic events refresh portraits,
 * list data, presence and the selection. The confirm button writes contactGridList back to
 * DataLogic before finishing, while cancel only finishes.
 */
package com.garlero.ssound.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.garlero.ssound.adapter.ViewPagerAdapter;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class ChooseActivity extends BaseActivity {


    private static final String TAG = "ChooseActivity";
    private GridView contactGrid;
    /**
     * Backing list shared with the grid adapter and changed in place, so notifyDataSetChanged
     * shows each change; the confirm button hands this same list to DataLogic.
     */
    private ArrayList<ContactEntity> contactGridList;
    private FrsContactGridViewAdapter adapter;
    private RelativeLayout frsViewList;
    /**
     * Invite mode flag: when true, taps on the friend list add to the grid instead of opening
     * contact details. It is mirrored into the friend adapter through setInviteView.
     */
    private Boolean bOnClick;
    private int mClickItemIndex;
    private TextView frs_sure_btn;
    private TextView contact_edittext;
    private TextView frs_cancel_btn;
    private ListView pinyinListView;

    private static final int TAB_XMPP_LIST = 0;

    private static final int TAB_ADDRESS_LIST = 1;
    /**
     * Pager pages indexed by tab constant; only the friend list is ever added, at TAB_XMPP_LIST.
     */
    private List<View> mViewList = new ArrayList<View>(2);
    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private ListView mXmppListView;

    private int mCurrentTab = TAB_XMPP_LIST;
    private ContactListAdapter mXmppAdapter;

    private TextView mTitleFirst;

    private Toast toast = null;
    private EditText mSearchEdit;
    /**
     * True while the search box holds non-blank text. In that state list updates from DataLogic
     * are not applied, and Back clears the search instead of leaving.
     */
    private boolean mSearchMode;

    private ImageButton mClearButton;


    /**
     * Records whether the selection panel is open, so changeTab can bring back the buttons and
     * panel in the same state.
     */
    private Boolean bfrsView = false;
    private FrameLayout tipLayout;// 提示layout

    private PopupWindow mFreeCallPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        initView();
    }

    /**
     * Order matters: mXmppAdapter must exist before changeTab and showGridView run, since both
     * call into it, and the page list is filled before the pager adapter is built from it.
     */
    private void initView() {


        frsViewList = (RelativeLayout) findViewById(R.id.frs_choose_view_list);
        frsViewList.setVisibility(View.GONE);
        contactGrid = (GridView) findViewById(R.id.contact_gridview);
        contactGridList = new ArrayList<ContactEntity>();
        adapter = new FrsContactGridViewAdapter(ChooseActivity.this, contactGridList);
        contactGrid.setAdapter(adapter);
        contactGrid.setOnItemClickListener(mItemClickLinstener);
        contactGrid.setOnItemLongClickListener(mItemLongClickLinstener);

        frs_sure_btn = (TextView) findViewById(R.id.frs_choose_sure_btn);
        frs_sure_btn.setOnClickListener(mOnClickListener);
        frs_sure_btn.setVisibility(View.GONE);

        frs_cancel_btn = (TextView) findViewById(R.id.frs_choose_cancel_btn);
        frs_cancel_btn.setOnClickListener(mOnClickListener);
        frs_cancel_btn.setVisibility(View.GONE);

        contact_edittext = (TextView) findViewById(R.id.contact_edittext);

        mTitleFirst = (TextView) findViewById(R.id.choose_title_first);
        mTitleFirst.setSelected(true);
        mTitleFirst.setOnClickListener(mOnClickListener);

        mSearchEdit = (EditText) findViewById(R.id.et_search_weight_input_keyword);
        mSearchEdit.addTextChangedListener(mTextWatcher);

        mClearButton = (ImageButton) findViewById(R.id.btn_clear);
        mClearButton.setOnClickListener(mOnClickListener);

        // Inflated with no parent; it only becomes visible as the first entry of mViewList handed
        // to the pager adapter.
        mXmppListView = (ListView) getLayoutInflater().inflate(R.layout.layout_listview, null);
        mXmppAdapter = new ContactListAdapter(this);
        mXmppAdapter.setShowHeader(false);
        mXmppListView.setAdapter(mXmppAdapter);
        mXmppListView.setOnItemClickListener(mItemClickListener);
        mXmppAdapter.setOnClickListener(mOnClickListener);
        mXmppAdapter.setData(DataLogic.getInstance().getXmppList());
        mViewList.add(TAB_XMPP_LIST, mXmppListView);


        mViewPager = (ViewPager) findViewById(R.id.viewpager_choose_lists);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mPagerAdapter = new ViewPagerAdapter(this, mViewList);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.setContainer(mViewPager);
        // mCurrentTab already starts at TAB_XMPP_LIST, so this call returns at its first check and
        // the title state comes from setSelected above.
        changeTab(TAB_XMPP_LIST);
        bOnClick = false;
        // The screen therefore opens with the panel shown, invite mode on and the grid filled from
        // DataLogic.
        showGridView();
    }

    /**
     * Reuses one Toast: the first call creates and centres it, later calls only replace its text
     * before showing it again.
     */
    public void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, 100);

            toast.setGravity(Gravity.CENTER, 0, 50);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * Closes the popup only when it exists and is currently showing; otherwise nothing happens.
     */
    public void dismissFreeCallTip() {
        if (mFreeCallPop != null && mFreeCallPop.isShowing()) {
            mFreeCallPop.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding the keyboard and clearing focus keeps the search box from taking input on return,
        // and the grid marks are then reapplied to the friend list.
        PublicUtil.hideKeyBoard(ChooseActivity.this, mSearchEdit);
        Log.i(TAG, "=============>onContactActivityResume");
        SsoundApplication.isPlaySound = true;

        mSearchEdit.clearFocus();
        changeListChecked();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks are applied here as well as in onResume, so they are set before the screen becomes
        // interactive.
        changeListChecked();

    }

    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj) {

        // Only events sent by the DataLogic singleton are handled; any other sender also skips the
        // hint refresh at the end.
        if (sender == DataLogic.getInstance()) {

            // handle data logic event
            switch (dataId) {

                case DataLogic.WHAT_GET_CONTACT_PORTRAIT:
                    mXmppAdapter.notifyDataSetChanged();
                    break;

                case DataLogic.WHAT_UPDATE_XMPP_LIST:

                    // If the friend list page is no longer in mViewList, it is put back in its tab
                    // slot through the pager adapter.
                    if (!mViewList.contains(mXmppListView)) {
                        mPagerAdapter.setView(TAB_XMPP_LIST, mXmppListView);
                    }
                    // While a search is active the new list is dropped, so the filtered results
                    // stay on screen.
                    if (!mSearchMode) {
                        mXmppAdapter.setData((ArrayList<ContactEntity>) obj);
                    }
                    break;

                case DataLogic.WHAT_PRESENCE_CHANGED:
                    if (obj != null) {
                        Presence presence = (Presence) obj;
                        // Matching is by substring: the first grid contact whose user string
                        // occurs in the sender gets the new online state, e.g. a sender
                        // "u1@host/res" matches a user "u1"; the loop stops at that first match.
                        String phone = presence.getFrom();
                        for (ContactEntity e : contactGridList) {
                            if (phone.indexOf(e.getUser()) >= 0) {
                                e.setOnline(presence.isAvailable());
                                // The status text is copied only for an available presence, so a
                                // contact going offline keeps its last mood.
                                if (presence.isAvailable()) {
                                    e.setNetMood(presence.getStatus());
                                }
                                break;
                            }
                        }
                        changeListChecked();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // The grid is refilled only when it already holds entries; in every case invite
                // mode, both buttons and the panel are then switched on.
                case DataLogic.WHAT_UPDATE_ADDCONTACTLIST_ADD:
                    if (contactGridList != null && contactGridList.size() != 0) {
                        contactGridList.clear();
                        contactGridList.addAll(DataLogic.getAddContactList());
                        if ("NEWONE".equals(contactGridList.get(contactGridList.size() - 1).getName())) {
                            contactGridList.remove(contactGridList.size() - 1);
                        }
                        adapter.notifyDataSetChanged();
                        changeListChecked();

                    }
                    bOnClick = true;
                    mXmppAdapter.setInviteView(bOnClick);
                    frs_sure_btn.setVisibility(View.VISIBLE);
                    frs_cancel_btn.setVisibility(View.VISIBLE);
                    frsViewList.setVisibility(View.VISIBLE);
                    bfrsView = true;

                    break;
                // Same refill as above, but it leaves invite mode and the panel as they are.
                case DataLogic.WHAT_UPDATE_ADDCONTACTLIST:
                    if (contactGridList != null && contactGridList.size() != 0) {
                        contactGridList.clear();
                        contactGridList.addAll(DataLogic.getAddContactList());
                        if ("NEWONE".equals(contactGridList.get(contactGridList.size() - 1).getName())) {
                            contactGridList.remove(contactGridList.size() - 1);
                        }
                        adapter.notifyDataSetChanged();
                        changeListChecked();

                    }
                    break;
            }
            // The hint count is recomputed after every DataLogic event, since any of them may
            // change the list.
            refreshSearchHint();
        }
    }

    /**
     * Marks each grid contact's mobile number as both changed and checked in the friend adapter.
     * Grid taps test the checked flag to refuse removal, so contacts loaded from DataLogic stay
     * fixed, while contacts added by tapping a friend get only setCbChanged. Numbers not in the
     * grid are left as they were.
     */
    private void changeListChecked() {
        if (mXmppAdapter != null && contactGridList != null) {
            for (int i = 0; i < contactGridList.size(); i++) {
                mXmppAdapter.setCbChanged(contactGridList.get(i).getMobileNumber(), true);
                mXmppAdapter.setCbChicked(true, contactGridList.get(i).getMobileNumber());

            }

        }
    }


    private void addView(String tag, ContactEntity contact) {

    }

    private void delView(String tag) {

    }

    /**
     * Plays scale_in with fill-after so the panel keeps its end state, switches on invite mode and
     * shows the buttons.
     */
    private void showGridView() {
        Animation moveinAanimation = AnimationUtils.loadAnimation(
                ChooseActivity.this, R.anim.scale_in);
        moveinAanimation.setFillAfter(true);
        moveinAanimation.setStartOffset(0);
        frsViewList.startAnimation(moveinAanimation);
        frsViewList.setVisibility(View.VISIBLE);

        bOnClick = true;
        mXmppAdapter.setInviteView(bOnClick);
        frs_sure_btn.setVisibility(View.VISIBLE);
        frs_cancel_btn.setVisibility(View.VISIBLE);
        contact_edittext.setVisibility(View.VISIBLE);
        bfrsView = true;
        contactGridList.clear();

        // Marks are cleared before the refill, so changeListChecked re-marks only the fresh copy
        // from DataLogic.
        mXmppAdapter.cleanCbCheck();
        contactGridList.addAll(DataLogic.getAddContactList());
        // A trailing entry named "NEWONE" is dropped from the grid copy.
        if (!contactGridList.isEmpty()
                && "NEWONE".equals(contactGridList.get(contactGridList.size() - 1).getName())) {
            contactGridList.remove(contactGridList.size() - 1);

        }
        adapter.notifyDataSetChanged();
        changeListChecked();
    }

    /**
     * Reverse of showGridView: the panel stays on screen while scale_out plays, and after 1000 ms
     * the runnable hides it, empties the grid, clears all marks and leaves invite mode. Until that
     * runnable runs, the grid and flags keep their old values.
     */
    private void hideGridView() {
        Animation outAanimation = AnimationUtils.loadAnimation(
                ChooseActivity.this, R.anim.scale_out);
        outAanimation.setFillAfter(false);
        outAanimation.setStartOffset(0);
        frsViewList.startAnimation(outAanimation);
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {

                frsViewList.setVisibility(View.GONE);
                contactGridList.clear();
                mXmppAdapter.cleanCbCheck();
                bfrsView = false;
                frs_sure_btn.setVisibility(View.GONE);
                frs_cancel_btn.setVisibility(View.GONE);
                bOnClick = false;
                mXmppAdapter.setInviteView(bOnClick);
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * Returns at once when the requested tab equals mCurrentTab. Otherwise mCurrentTab becomes
     * TAB_XMPP_LIST whatever the argument, only the TAB_XMPP_LIST branch changes views, and every
     * call reaches refreshSearchHint; e.g. onPageSelected(1) only refreshes the hint.
     */
    private void changeTab(int viewId) {
        if (viewId == mCurrentTab) {
            return;
        }
        mCurrentTab = TAB_XMPP_LIST;
        if (viewId == TAB_XMPP_LIST) {
            mTitleFirst.setTextColor(getResources().getColor(R.color.white));
            mViewPager.setCurrentItem(TAB_XMPP_LIST, true);
            mTitleFirst.setSelected(true);

            // The panel state is rebuilt only when the confirm button is hidden, and bfrsView
            // decides whether invite mode comes back on or stays off.
            if (frs_sure_btn.getVisibility() != View.VISIBLE) {
                if (bfrsView) {
                    frs_sure_btn.setVisibility(View.VISIBLE);
                    frs_cancel_btn.setVisibility(View.VISIBLE);
                    frsViewList.setVisibility(View.VISIBLE);
                    bOnClick = true;
                    mXmppAdapter.setInviteView(bOnClick);
                } else {
                    bOnClick = false;
                    mXmppAdapter.setInviteView(bOnClick);
                }
            }
        }
        refreshSearchHint();
    }

    /**
     * It handles no view id and returns false, so long presses on views using it are not consumed.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View btn) {
            switch (btn.getId()) {
                default:
                    break;
            }
            return false;
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View btn) {
            switch (btn.getId()) {
                case R.id.frs_choose_cancel_btn:
                    finish();
                    break;
                case R.id.frs_choose_sure_btn:
                    // Hands the grid list itself to DataLogic as the new selection, then closes
                    // the screen.
                    DataLogic.setAddContactList(contactGridList);
                    finish();
                    break;
                case R.id.tv_title_first: // 老友列表
                    changeTab(TAB_XMPP_LIST);
                    break;
                case R.id.tv_title_second: // 通讯录列表
                    changeTab(TAB_ADDRESS_LIST);
                    break;
                case R.id.create_tip_close: // 关闭
                    // Shrinks the tip from full size to nothing around a pivot at 90% of the
                    // parent's width on its top edge, holds the end state, and stores the
                    // preference flag before the animation starts.
                    ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f,
                            0.0f, Animation.RELATIVE_TO_PARENT, 0.9f,
                            Animation.ABSOLUTE, 0.0f);
                    scale.setDuration(1000);
                    scale.setFillAfter(true);
                    PreferencesConfig.putBoolean(
                            "show_free_call_tip", true);
                    tipLayout.startAnimation(scale);
                    break;

                case R.id.btn_clear:
                    clearSearchKey();
                    break;

            }
        }
    };
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // dismiss tip
            dismissFreeCallTip();
        }

        @Override
        public void onPageSelected(int position) {
            changeTab(position);
        }
    };
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                                long id) {
            // In invite mode a tap adds the friend to the grid only if getCbCheck reports its
            // number as unchecked, so a contact is never added twice; the return keeps the details
            // screen from opening.
            ContactEntity contact = mXmppAdapter.getItem(index);
            // In invite mode a tap puts the friend in the grid, whose taps take people out again.
            if (bOnClick) {
                if (!mXmppAdapter.getCbCheck(contact.getMobileNumber())) {
                    contactGridList.add(contact);
                    mXmppAdapter.setCbChanged(contact.getMobileNumber(), true);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Outside invite mode the tapped contact is passed as the "contact" extra to
            // ContactInfoActivity.
            Intent intent = new Intent(ChooseActivity.this,
                    ContactInfoActivity.class);
            intent.putExtra("contact", contact);

            startActivity(intent);
        }
    };

    /**
     * Same removal rules as the grid tap listener below, but it returns true so the long press is
     * consumed and no click follows.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickLinstener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int index, long id) {
            ContactEntity item;
            if (contactGridList.size() >= 2) {
                if (index != 0) {
                    item = (ContactEntity) adapter.getItem(index);
                    if (mXmppAdapter.getCbChicked(item.getMobileNumber())) {
                        return true;
                    }
                    contactGridList.remove(index);
                    mXmppAdapter.setCbChanged(item.getMobileNumber(), false);
                    mXmppAdapter.notifyDataSetChanged();
                }

            } else {
                contactGridList.remove(index);
            }
            if (contactGridList.size() == 0) {
                hideGridView();
            }
            adapter.notifyDataSetChanged();

            return true;
        }

    };

    private AdapterView.OnItemClickListener mItemClickLinstener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                                long id) {
            ContactEntity item;
            // With two or more entries, index 0 is never removed and entries whose checked flag is
            // set are kept; e.g. grid [A,B,C] with C added by tapping: a tap on index 2 removes C
            // and unmarks it. With fewer than two entries the tapped one is removed
            // unconditionally, and an empty grid then starts hideGridView.
            if (contactGridList.size() >= 2) {
                if (index != 0) {
                    item = (ContactEntity) adapter.getItem(index);
                    if (mXmppAdapter.getCbChicked(item.getMobileNumber())) {
                        return;
                    }
                    contactGridList.remove(index);
                    mXmppAdapter.setCbChanged(item.getMobileNumber(), false);
                    mXmppAdapter.notifyDataSetChanged();
                }

            } else {
                contactGridList.remove(index);
            }
            if (contactGridList.size() == 0) {
                hideGridView();
            }
            adapter.notifyDataSetChanged();

        }

    };


    /**
     * Only afterTextChanged acts; the other two callbacks do nothing.
     */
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
            // The trimmed key drives everything below, so a key of only spaces counts as empty.
            // The clear button is set INVISIBLE rather than GONE when the key is blank, so it
            // keeps its space in the layout.
            String key = s.toString().trim();
            if (key.length() > 0) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.INVISIBLE);
            }
            mSearchMode = key.equals("") ? false : true;
            // Each change, an empty key included, reruns searchContacts on the full DataLogic
            // friend list and hands the result and key to the adapter.
            mXmppAdapter.startSearch(ContactTools.searchContacts(DataLogic.getInstance().getXmppList(), key), key);
        }
    };

    private void clearSearchKey() {
        // setText fires the watcher above, which resets the clear button and mSearchMode before
        // the hint is refreshed.
        mSearchEdit.setText("");
        refreshSearchHint();
    }

    private void refreshSearchHint() {
        int cnt = mXmppAdapter.getCount();
        // The hint embeds whatever mXmppAdapter.getCount() returns at the moment of the call.
        String searchHint = "\u5171" + cnt + "\u4f4d\u8001\u53cb";

        mSearchEdit.setHint(searchHint);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rt = true;
        // Back during a search clears the key, hides the keyboard and drops focus, and returns
        // true so the activity stays open; every other key, and Back with no search, goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSearchMode) {
            mSearchEdit.setText("");
            PublicUtil.hideKeyBoard(this, mSearchEdit);
            mSearchEdit.clearFocus();
        } else {
            rt = super.onKeyDown(keyCode, event);
        }
        return rt;
    }

    @Override
    public void registerListener() {
        // Registering with DataLogic is what routes its events into handleDataEvent.
        DataLogic.getInstance().addListener(this);
    }

    @Override
    public void unregisterListener() {
        // Removes this activity from DataLogic's listeners so no further events reach
        // handleDataEvent.
        DataLogic.getInstance().removeListener(this);
    }
}
