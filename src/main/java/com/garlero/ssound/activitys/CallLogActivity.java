/*
 * Shows the call history of one contact, picked by the "phone", "uid" and "type" intent extras,
 * and offers network calls, a direct phone call, chat and contact creation from the same screen.
 * onCreate resolves the contact and then calls initView, which loads the logs from DbHelper,
 * derives the missed-call subset through upDataMissed and binds the adapter to the full or the
 * missed list according to modeType. A long press opens a delete dialog. Confirming it removes the
 * entry from the database and from callLogsList, rebuilds the missed list, rewrites the stored
 * summary and broadcasts the change through DataLogic. While registered, handleDataEvent keeps the
 * list and the displayed name in step with DataLogic events.
 */
package com.garlero.ssound.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.ContactTools;
import com.garlero.common.Network;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.adapter.CallLogsAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.CallLogsEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.xmpp.XmppConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人的通话记录界面
 */
public class CallLogActivity extends BaseActivity {
    /**
     * Used only by the warning in handleDataEvent, and only when PreferencesConfig.LOG_ENABLE is
     * set.
     */
    private static final String TAG = "CallLogActivity";

    // UI
    private TextView mBuddyName;
    /**
     * Taken from the "phone" extra; it is used for the new-contact action, for local-contact
     * lookups and for the fallback contact.
     */
    private String mCurrentPhone;
    /**
     * Taken from the "uid" extra; it selects which call logs are loaded and which incoming log
     * events this screen accepts.
     */
    private String mCurrentUid;
    /**
     * Either the DataLogic contact for mCurrentUid or a placeholder built from mCurrentPhone, so
     * it is non-null once onCreate has passed the fallback.
     */
    private ContactEntity mCurrentContact;
    /* 通话记录列表 */
    private CallLogsAdapter callLogsAdapter;
    /** This screen's contact's call logs, loaded by initView. */
    private List<CallLogsEntity> callLogsList;
    /* 未接来电logsList */
    private List<CallLogsEntity> missedList;
    /**
     * Starts visible and is hidden as soon as the phone is known as a buddy or a local contact.
     */
    private ImageView calllog_title_btn_add;
    /**
     * "0" shows every log and "1" shows only missed calls; for any other value upDataMissed sets
     * neither the adapter mode nor its data.
     */
    private String modeType;
    /**
     * Set on long-press and read when the delete dialog is confirmed, so it must index
     * callLogsList, never missedList.
     */
    private int mCallLogItemIndex;

    /**
     * Dispatches every button on this screen by view id. The three network actions check
     * connectivity first and show a toast instead when offline.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.calllog_activity_back:
                    finish();
                    break;
                case R.id.calllog_title_btn_add:
                    // 创建一个新的联系人
                    ContactTools.createNewContact(CallLogActivity.this, null,
                            mCurrentPhone);
                    break;
                /* 通过帐号发起网络电话 **/
                case R.id.btn_calllog_sip_call:
                    // Calls the contact's account (getUser), which for the fallback contact is the
                    // phone number itself.
                    if (new Network().isNetworkAvailable(CallLogActivity.this)) {
                        PublicUtil.CallPhone(CallLogActivity.this,
                                mCurrentContact.getUser());
                    } else {
                        Toast.makeText(CallLogActivity.this,
                                R.string.network_error_try_later,
                                3000).show();
                    }
                    break;
                /* 通过手机号发起网络电话 **/
                case R.id.btn_calllog_call:
                    // Calls the contact's mobile number over the network rather than the account.
                    if (new Network().isNetworkAvailable(CallLogActivity.this)) {
                        PublicUtil.CallPhone(CallLogActivity.this,
                                mCurrentContact.getMobileNumber());
                    } else {
                        Toast.makeText(CallLogActivity.this,
                                R.string.network_error_try_later,
                                3000).show();
                    }
                    break;
                /* 直接拨打本地电话 **/
                case R.id.btn_self_call:
                    // ACTION_CALL dials straight away instead of opening the dialer. Any exception
                    // thrown by startActivity is caught and printed, so a failed launch leaves the
                    // screen running.
                    if (PublicUtil.isSimCard()) {
                        Intent intentselfcall = new Intent(Intent.ACTION_CALL,
                                // 这里是你要拨打的电话号码
                                Uri.parse("tel:"
                                        + mCurrentContact.getMobileNumber()));
                        try {
                            startActivity(intentselfcall);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(CallLogActivity.this, R.string.issimcard,
                                3000).show();
                    }
                    break;
                /* 发送消息 **/
                case R.id.btn_calllog_send_msg:
                    // Hands both phone and uid to ChatActivity and then finishes this screen, so
                    // going back from the chat skips the call log.
                    if (new Network().isNetworkAvailable(CallLogActivity.this)) {
                        Intent intent = new Intent(CallLogActivity.this,
                                ChatActivity.class);
                        intent.putExtra("phone",
                                mCurrentContact.getMobileNumber());
                        intent.putExtra("uid", mCurrentContact.getUser());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(CallLogActivity.this,
                                R.string.network_error_try_later,
                                3000).show();
                    }
                    break;
            }

        }
    };

    /**
     * Converts the pressed position into an index of callLogsList, because the dialog listener
     * always deletes from that list. In mode "1" the position refers to missedList, so the entry
     * is matched by id; for example, with callLogsList [A,B,C,D] and missedList [B,D], pressing
     * position 1 (D) finds D at i=3. Returning true consumes the long press.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickLinstener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            if (modeType.equals("0")) {
                mCallLogItemIndex = position;
            } else if (modeType.equals("1")) {
                CallLogsEntity missCalllogs = missedList.get(position);
                for (int i = 0; i < callLogsList.size(); i++) {
                    CallLogsEntity callLogs = callLogsList.get(i);
                    if (callLogs.getId().equals(missCalllogs.getId())) {
                        mCallLogItemIndex = i;
                        break;
                    }
                }

            }
            new AlertDialog.Builder(CallLogActivity.this)
                    .setTitle(R.string.dialog_title_warning)
                    .setMessage(R.string.dialog_message_delete)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(R.string.delete, dialogClickLinstener)
                    .setNegativeButton(R.string.cancel, dialogClickLinstener)
                    .show();
            return true;
        }
    };

    /**
     * Serves both dialog buttons; only the positive button does any work.
     */
    private DialogInterface.OnClickListener dialogClickLinstener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Leaves silently when the stored index falls outside the current list.
                    if (mCallLogItemIndex < 0
                            || mCallLogItemIndex >= callLogsList.size())
                        return;
                    CallLogsEntity callLog = callLogsList
                            .get(mCallLogItemIndex);
                    if (callLog != null) {
                        DbHelper.getInstance().deleteCallLog(
                                callLog.getId());
                        // Removes the entry by object. upDataMissed then rebuilds missedList from
                        // the shortened list so that missedList.get(0) below is current.
                        callLogsList.remove(callLog);
                        upDataMissed();
                        // Passes the newest remaining entry, and the newest remaining missed one
                        // if any (both lists are newest first), so the stored summary for this
                        // user reflects what remains. With an empty list both are null, which
                        // clears the summary.
                        if (callLogsList.size() != 0) {
                            if (missedList.size() > 0) {
                                DbHelper.getInstance().updateAllCallLogs(
                                        callLogsList.get(0),
                                        missedList.get(0),
                                        callLog.getUser(), false,
                                        callLog.getType());
                            } else {
                                DbHelper.getInstance().updateAllCallLogs(
                                        callLogsList.get(0), null,
                                        callLog.getUser(), false,
                                        callLog.getType());
                            }
                        } else {
                            DbHelper.getInstance().updateAllCallLogs(
                                    null, null, callLog.getUser(), false,
                                    callLog.getType());
                        }
                        // Redraws the list and then broadcasts the deleted entry so that other
                        // DataLogic listeners can refresh. If the event comes back here,
                        // handleDataEvent reruns upDataMissed.
                        callLogsAdapter.notifyDataSetChanged();
                        // 通知通话记录已变更
                        DataLogic.getInstance().sendMessage(
                                DataLogic.WHAT_UI_UPDATE_CALL_LOG_ADAPTER, callLog);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * The order matters: the extras must be read and mCurrentContact resolved before initView,
     * which calls getUser and getPhone on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog);
        // 得到启动该activity的phone和uid
        mCurrentPhone = getIntent().getStringExtra("phone");
        mCurrentUid = getIntent().getStringExtra("uid");
        modeType = getIntent().getStringExtra("type");

        mCurrentContact = DataLogic.getInstance()
                .getContactByUid(mCurrentUid);
        // With no known contact for the uid, a stand-alone entry is built in which both phone and
        // user hold the phone number. Its XMPP address is a fixed prefix, then the phone, then "@"
        // and XmppConfiguration.XMPP_HOST.
        if (mCurrentContact == null) {
            mCurrentContact = new ContactEntity();
            mCurrentContact
                    .setPhone(mCurrentPhone);
            mCurrentContact
                    .setUser(mCurrentPhone);
            mCurrentContact
                    .setXmppUrl("950130"
                            + mCurrentPhone
                            + "@" + XmppConfiguration.XMPP_HOST);
        }

        // mySkinView is inherited; its skins are applied after initView has inflated and wired the
        // views.
        initView();
        mySkinView.setActivity(this);
        mySkinView.initSkins();
    }

    
    /**
     * 初始化控件
     */
    private void initView() {

        // Both lookups run before any view is set up; their results decide below which call
        // buttons are greyed out and whether the add button is hidden.
        ContactEntity contact = DataLogic.getInstance().getXmppBuddy(
                mCurrentContact.getUser());
        ContactEntity localContact = DataLogic.getInstance().getLocalContact(
                mCurrentContact.getPhone());

        mBuddyName = (TextView) findViewById(R.id.calllog_contact_name);

        findViewById(R.id.calllog_activity_back).setOnClickListener(
                mOnClickListener);
        ListView percallloglist = (ListView) findViewById(R.id.calllog_list);

        // The adapter and both lists must exist before upDataMissed, which clears missedList,
        // iterates callLogsList and calls setData on the adapter.
        callLogsAdapter = new CallLogsAdapter(this);
        callLogsList = initCallLogsMessages(mCurrentUid);
        missedList = new ArrayList<CallLogsEntity>(2);
        upDataMissed();
        percallloglist.setAdapter(callLogsAdapter);
        percallloglist.setOnItemLongClickListener(mItemLongClickLinstener);
        calllog_title_btn_add = (ImageView) findViewById(R.id.calllog_title_btn_add);
        calllog_title_btn_add.setOnClickListener(mOnClickListener);
        TextView btn_calllog_sip_call_text = (TextView) findViewById(R.id.btn_calllog_sip_call_text);
        ImageView btn_calllog_sip_call = (ImageView) findViewById(R.id.btn_calllog_sip_call);
        btn_calllog_sip_call.setOnClickListener(mOnClickListener);
        TextView btn_calllog_call_text = (TextView) findViewById(R.id.btn_calllog_call_text);
        ImageView btn_calllog_call = (ImageView) findViewById(R.id.btn_calllog_call);
        btn_calllog_call.setOnClickListener(mOnClickListener);
        TextView btn_self_call_text = (TextView) findViewById(R.id.btn_self_call_text);
        ImageView btn_self_call = (ImageView) findViewById(R.id.btn_self_call);
        btn_self_call.setOnClickListener(mOnClickListener);
        TextView btn_calllog_send_msg_text = (TextView) findViewById(R.id.btn_calllog_send_msg_text);
        ImageView btn_calllog_send_msg = (ImageView) findViewById(R.id.btn_calllog_send_msg);
        btn_calllog_send_msg.setOnClickListener(mOnClickListener);
        if (new Network().isNetworkAvailable(this)) {
            mCurrentContact.isOnline();
        }
        // Without a SIM the direct-call button is made unclickable and greyed, independent of the
        // contact checks further down.
        if (!PublicUtil.isSimCard()) {
            btn_self_call.setClickable(false);
            btn_self_call.setImageResource(R.drawable.bottom_direct_gray);
            btn_self_call_text.setTextColor(getResources()
                    .getColor(R.color.grey));
        }
        // Sets the displayed name before the button states are adjusted.
        initData();
        // 好友没有手机号或不在本地通讯录时，禁用电话按钮
        if (contact != null && (TextUtils.isEmpty(contact.getPhone())
                || localContact == null)) {
            btn_calllog_call.setClickable(false);
            btn_calllog_call.setImageResource(R.drawable.bottom_network_gray);
            btn_calllog_call_text
                    .setTextColor(getResources().getColor(R.color.grey));

            btn_self_call.setClickable(false);
            btn_self_call.setImageResource(R.drawable.bottom_direct_gray);
            btn_self_call_text.setTextColor(getResources()
                    .getColor(R.color.grey));
        }
        // The add button stays visible only when the phone is neither an XMPP buddy nor a local
        // contact, letting the user create a contact from mCurrentPhone.
        if (contact != null || localContact != null) {

            calllog_title_btn_add.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化该本地联系人所对应的通话记录表
     */
    private List<CallLogsEntity> initCallLogsMessages(String user) {
        // A null result from DbHelper becomes an empty list, so size(), get() and the loop in
        // upDataMissed never see null.
        List<CallLogsEntity> messages = DbHelper.getInstance()
                .getCallLogsList(user, 0, 0);
        if (null == messages) {
            messages = new ArrayList<CallLogsEntity>();
        }
        return messages;
    }

    /**
     * Rebuilds missedList from the entries whose type is "4", in callLogsList order. For example,
     * types ["1","4","2","4"] give the second and fourth entries. It then hands the adapter the
     * list that matches modeType. It must run after every change to callLogsList, or the missed
     * view and the delete index mapping go stale.
     */
    private void upDataMissed() {
        missedList.clear();
        for (CallLogsEntity calllogs : callLogsList) {
            if (calllogs.getType().equals("4")) {
                missedList.add(calllogs);
            }
        }
        if (modeType.equals("0")) {
            callLogsAdapter.setData(callLogsList);
            callLogsAdapter.setMode(0);
        } else if (modeType.equals("1")) {
            callLogsAdapter.setMode(1);
            callLogsAdapter.setData(missedList);
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {

        // The display name comes from DataLogic using both the uid and the phone.
        String name = DataLogic.getInstance().getFriendName(mCurrentUid,
                mCurrentPhone);
        mBuddyName.setText(name);
    }

    /**
     * 更新数据
     */
    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj) {
        // Only events whose sender is the DataLogic singleton are handled; anything else is
        // ignored.
        if (sender == DataLogic.getInstance()) {
            switch (dataId) {
                // Another screen, or this one, changed the logs; the missed list is recomputed and
                // the list redrawn.
                case DataLogic.WHAT_UI_UPDATE_CALL_LOG_ADAPTER:
                    upDataMissed();
                    callLogsAdapter.notifyDataSetChanged();
                    break;
                // 本地联系人变化时更新名称
                case DataLogic.WHAT_UPDATE_CONTACT_LIST:
                    // If the phone has just become a local contact, its name replaces the header
                    // and the add button is hidden; otherwise nothing changes.
                    ContactEntity localContact = DataLogic.getInstance()
                            .getLocalContact(mCurrentPhone);
                    if (localContact != null) {
                        mBuddyName.setText(localContact.getName());
                        calllog_title_btn_add.setVisibility(View.INVISIBLE);
                    }
                    break;
                // meeting records come this way too; only this contact's calls belong here
                case DataLogic.WHAT_UI_ADD_CALL_LOG_ADAPTER:

                    // TextUtils.equals also accepts null users. The adapter is pointed back at
                    // callLogsList before addCalllog, and upDataMissed then re-sets the data for
                    // the current mode.
                    if (obj instanceof CallLogsEntity
                            && TextUtils.equals(((CallLogsEntity) obj).getUser(), mCurrentUid)) {
                        callLogsAdapter.setData(callLogsList);
                        callLogsAdapter.addCalllog((CallLogsEntity) obj);
                        upDataMissed();
                        if (PreferencesConfig.LOG_ENABLE) {
                            Log.w(TAG, "CALL_LOG_ADAPTER over");
                        }

                    }
                    break;

            }
        }
    }

    /**
     * Only request code 2 is handled, and a null Intent or a result other than RESULT_OK is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从通讯录添加好友
        if (requestCode == 2) {
            if (data == null) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                // Sends WHAT_ADD_NATIVE_CONTACT with a 200 ms delay, carrying the contact read from
                // the picked URI.
                DataLogic.getInstance().sendMessageDeley(
                        DataLogic.WHAT_ADD_NATIVE_CONTACT,
                        ContactTools.getNativeContact(this, contactData), 200L);
            }

        }
    }

    /**
     * handleDataEvent receives DataLogic events only between this call and unregisterListener.
     */
    @Override
    public void registerListener() {
        DataLogic.getInstance().addListener(this);
    }

    @Override
    public void unregisterListener() {
        DataLogic.getInstance().removeListener(this);
    }
}
