/*
 * Shows one contact's profile, taken from the ContactEntity passed under the "contact" extra. It
 * uses DataLogic to find the matching XMPP buddy by user and the local phone-book entry by phone.
 * The text fields are filled from these objects. The call, message, meeting and invite buttons are
 * enabled or greyed depending on network, online status, SIM presence and whether those lookups
 * found anything. All clicks go through one shared listener that switches on view ID. If no cached
 * portrait exists, a request is posted to DataLogic and the reply arrives later in
 * handleDataEvent, but only while this activity is registered as a DataLogic listener.
 */
package com.garlero.ssound.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.Network;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.xmpp.XmppManager;
import com.garlero.xmpp.content.MessageContent;

import java.util.ArrayList;

public class ContactInfoActivity extends BaseActivity {

    private static final String TAG = "ContactInfoActivity";

    /**
     * Contact received in the intent; it supplies the name, phone, mobile number and user that
     * every button uses.
     */
    private ContactEntity mCurrentContact;
    /**
     * Null when DataLogic has no XMPP buddy for the user; the null check decides friend versus
     * non-friend throughout the screen.
     */
    private ContactEntity mXmppContact;// XMPP获取到的对象

    private ImageView mBuddyPortrait;
    private EditText mEditText;
    private TextView mName, mNickNameLabel, mNickName, mMood, mOnline, mPhone, mTocNum;
    private Bitmap mPortrait;

    /**
     * Set only in the online-check branch when the network is up and the contact is offline; true
     * means an XMPP buddy exists. It picks the invite SMS text and keeps the free call enabled.
     */
    private boolean bBtnfriend;
    /**
     * Null when the contact's phone is not in the local address book; it gates the phone call
     * buttons and the "phone" extra passed to chat.
     */
    private ContactEntity mLocalContact;// 本地手机通讯录

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        mName = (TextView) findViewById(R.id.tv_userinfo_name);
        mNickNameLabel = (TextView) findViewById(R.id.tv_userinfo_nicklabel);
        mNickName = (TextView) findViewById(R.id.tv_userinfo_nickname);
        mMood = (TextView) findViewById(R.id.tv_userinfo_mood);
        mOnline = (TextView) findViewById(R.id.tv_userinfo_online);
        mPhone = (TextView) findViewById(R.id.tv_userinfo_phone_number);
        mTocNum = (TextView) findViewById(R.id.tv_userinfo_toc_number);
        mBuddyPortrait = (ImageView) findViewById(R.id.img_userinfo_portrait);
        TextView sipCallText= (TextView) findViewById(R.id.btn_userinfo_sip_call_text);
        ImageView sipCall= (ImageView) findViewById(R.id.btn_userinfo_sip_call);
        sipCall.setOnClickListener(mOnClickListener);
        TextView call= (TextView) findViewById(R.id.btn_userinfo_call_text);
        ImageView img_call= (ImageView) findViewById(R.id.btn_userinfo_call);
        img_call.setOnClickListener(mOnClickListener);
        TextView btn_userinfo_self_call_text= (TextView) findViewById(R.id.btn_userinfo_self_call_text);
        ImageView btn_userinfo_self_call= (ImageView) findViewById(R.id.btn_userinfo_self_call);
        btn_userinfo_self_call.setOnClickListener(mOnClickListener);
        TextView btn_userinfo_send_msg_text= (TextView) findViewById(R.id.btn_userinfo_send_msg_text);
        ImageView btn_userinfo_send_msg= (ImageView) findViewById(R.id.btn_userinfo_send_msg);
        btn_userinfo_send_msg.setOnClickListener(mOnClickListener);
        View back= findViewById(R.id.btn_userinfo_activity_back);
        back.setOnClickListener(mOnClickListener);
        Button btn_userinfo_activity_yaoqing= (Button) findViewById(R.id.btn_userinfo_activity_yaoqing);
        btn_userinfo_activity_yaoqing.setOnClickListener(mOnClickListener);
        TextView userinfo_bind_text= (TextView) findViewById(R.id.userinfo_bind_text);
        Button btn_addMeeting=(Button)findViewById(R.id.userinfo_imgbtn_atonce_meeting);
        btn_addMeeting.setOnClickListener(mOnClickListener);

        // Both lookups below call methods on this object, so the launching intent must carry a
        // ContactEntity under "contact".
        mCurrentContact = (ContactEntity) getIntent().getSerializableExtra("contact");
        // 获取XMPP端对象
        mXmppContact = DataLogic.getInstance().getXmppBuddy(mCurrentContact.getUser());

        // 获取手机本地通讯录
        mLocalContact = DataLogic.getInstance().getLocalContact(mCurrentContact.getPhone());

        // Runs after the lookups because it reads mXmppContact for the mood fallback, the linked
        // number and the portrait request.
        initData();
        mySkinView.setActivity(this);
        mySkinView.initSkins();

        // No network only hides the invite button. Online shows the online status and hides
        // invite. Offline without a buddy shows the invite text and hides the nickname and meeting
        // button. Offline with a buddy shows the offline status and the call-friend text.
        if (new Network().isNetworkAvailable(ContactInfoActivity.this)) {
             if (!mCurrentContact.isOnline()) { // 与XMPP核对是否真的是离线状态
                if (mXmppContact == null) {
                    bBtnfriend = false;
                    // 本地通讯录中新增加的联系人也应该属于离线状态case XMPP has no this contance.
                    btn_userinfo_activity_yaoqing.setText(R.string.invate_friends);
                    mOnline.setText(R.string.user_status_default);
                    mNickNameLabel.setVisibility(View.GONE);
                    mNickName.setVisibility(View.GONE);
                    btn_addMeeting.setVisibility(View.GONE);
                } else {
                    bBtnfriend = true;
                    userinfo_bind_text.setText(R.string.mobile_number);
                    mOnline.setText(R.string.user_status_offline);
                    btn_userinfo_activity_yaoqing.setText(R.string.call_friends);
                }
                if (!bBtnfriend) {
                    // Must come after setOnClickListener above, because registering a click
                    // listener makes a view clickable again.
                    sipCall.setClickable(false);
                    sipCall.setImageResource(R.drawable.bottom_freecall_gray);
                    sipCallText.setTextColor(this.getResources().getColor(R.color.grey));
                }
            } else {
                userinfo_bind_text.setText(R.string.mobile_number);
                mOnline.setText(R.string.user_status_online);
                btn_userinfo_activity_yaoqing.setVisibility(View.GONE);
            }
        } else {
            btn_userinfo_activity_yaoqing.setVisibility(View.GONE);
        }

        // Without a SIM the carrier call button is greyed here; its click handler still checks
        // isSimCard again.
        if (!PublicUtil.isSimCard()) {//拨打本地电话
            btn_userinfo_self_call.setClickable(false);
            btn_userinfo_self_call.setImageResource(R.drawable.bottom_direct_gray);
            btn_userinfo_self_call_text.setTextColor(this.getResources().getColor(R.color.grey));
        }

        // Runs after the network branches and can override them. A known buddy with an empty
        // phone, or one no longer in the local phone book, loses both number-based call buttons
        // and the invite button. Contacts without a buddy skip this block.
        if(mXmppContact!= null&&(TextUtils.isEmpty(mXmppContact.getPhone())||mLocalContact==null)){
            //判断手机本地是否还存在这个联系人   或者这个人是否有电话号码
            img_call.setClickable(false);
            img_call.setImageResource(R.drawable.bottom_network_gray);
            call.setTextColor(this.getResources().getColor(R.color.grey));

            btn_userinfo_self_call.setClickable(false);
            btn_userinfo_self_call.setImageResource(R.drawable.bottom_direct_gray);
            btn_userinfo_self_call_text.setTextColor(this.getResources().getColor(R.color.grey));

            btn_userinfo_activity_yaoqing.setVisibility(View.GONE);
        }
    }

    private void initData() {
        String name = mCurrentContact.getName();
        String nickName = mCurrentContact.getXmppNickname();
        if (!TextUtils.isEmpty(name)) {
            // A name starting with "1" is replaced by R.string.unknown; for example "1abc" shows
            // unknown while "Ann" is shown as is. The else branch reassigns the same value.
            if (name.startsWith("1")) {
                name = getString(R.string.unknown);
            }else{
                name=mCurrentContact.getName();
            }
        }
        // Covers a null or empty name, which the block above leaves untouched.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.unknown);
        }
        mName.setText(name);

        if (!TextUtils.isEmpty(nickName)) {
            mNickName.setText(nickName);
        } else {
            mNickName.setText(R.string.unset);
        }

        // With no mood text, the fallback is moodmoren_one when an XMPP buddy exists and
        // moodmoren_two otherwise.
        if (!TextUtils.isEmpty(mCurrentContact.getMood())) { // 手机本地获取
            mMood.setText(mCurrentContact.getMood());
        } else {
            if (mXmppContact != null) { // 如果好友的个人资料没有填写时
                mMood.setText(R.string.moodmoren_one);
            } else {
                mMood.setText(R.string.moodmoren_two);
            }
        }

        // Without a buddy, mTocNum keeps whatever the layout shows.
        if (mXmppContact != null) {// 好友关联号码
            mTocNum.setText(mXmppContact.getUser());
        }

        mPhone.setText(mCurrentContact.getPhone());// 手机本地获取
        // A portrait cached for this user is shown rounded right away, and no network request is
        // made.
        mPortrait = PublicUtil.getPortraitUsePhone(mCurrentContact.getUser());
        if (mPortrait != null) {// 手机本地缓存头像
            mBuddyPortrait.setImageBitmap(PublicUtil.getRoundedCornerBitmap(mPortrait));
        }else{
            // With neither a cached portrait nor a buddy, nothing is requested and the layout
            // image stays. Otherwise the request is queued with no delay, and the reply is handled
            // in handleDataEvent.
            if (mXmppContact != null) {
                // 请求好友头像，结果在handleDataEvent中处理
                DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_GET_CONTACT_PORTRAIT,
                        mXmppContact, 0L);
            }
        }

    }
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_userinfo_activity_back://返回
                finish();
                break;
            // The network is checked again at click time, since it may have changed after
            // onCreate. The free call dials the contact's user value, not a phone number.
            case R.id.btn_userinfo_sip_call://拨打免费电话
                if (new Network().isNetworkAvailable(ContactInfoActivity.this)) {
                    PublicUtil.CallPhone(ContactInfoActivity.this, mCurrentContact.getUser());
                } else {
                    Toast.makeText(ContactInfoActivity.this, R.string.network_error_try_later,
                            3000).show();
                }
                break;
            // Same network check as the free call, but dials the mobile number through
            // PublicUtil.CallPhone.
            case R.id.btn_userinfo_call://拨打手机号免费电话
                if (new Network().isNetworkAvailable(ContactInfoActivity.this)) {
                    PublicUtil.CallPhone(ContactInfoActivity.this, mCurrentContact.getMobileNumber());
                } else {
                    Toast.makeText(ContactInfoActivity.this, R.string.network_error_try_later,
                            3000).show();
                }
                break;

            case R.id.btn_userinfo_self_call://拨打运营商电话
                if (PublicUtil.isSimCard()) {
                    // ACTION_CALL places the call directly rather than opening the dialer. Any
                    // exception, for example a refused permission, is only printed, so the screen
                    // stays open.
                    Intent intentselfcall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + mCurrentContact.getMobileNumber()));
                    try {
                        ContactInfoActivity.this.startActivity(intentselfcall);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ContactInfoActivity.this, R.string.issimcard, 3000)
                        .show();
                }
                break;
            // The "phone" extra is added only when the contact exists locally. This screen
            // finishes after launching chat, so Back from chat skips it.
            case R.id.btn_userinfo_send_msg://发消息
                if (new Network().isNetworkAvailable(ContactInfoActivity.this)) {
                    Intent intent = new Intent(ContactInfoActivity.this, ChatActivity.class);
                    if (mLocalContact != null) {
                        intent.putExtra("phone", mCurrentContact.getMobileNumber());
                    }
                    intent.putExtra("uid", mCurrentContact.getUser());
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(ContactInfoActivity.this, R.string.network_error_try_later,
                            3000).show();
                }
                break;
                    // Builds a two-entry list: the current user first, typed "11" with the own
                    // number used as user, phone and XMPP URL, then the viewed contact.
                    case R.id.userinfo_imgbtn_atonce_meeting: // 加入会议

                        ArrayList<ContactEntity> contactGridList =new ArrayList<ContactEntity>();
                        ContactEntity userContact = new ContactEntity();
                        userContact.setName(PreferencesConfig.getUserNickName());
                        userContact.setUser(PreferencesConfig.getUserNumber());
                        userContact.setPhone(PreferencesConfig.getUserNumber());
                        userContact.setXmppUrl(PreferencesConfig.getUserNumber());
                        userContact.setType("11");
                        contactGridList.add(userContact);
                        contactGridList.add(mCurrentContact);

                        Intent intent = new Intent();
                        intent.setClass(ContactInfoActivity.this, FrsMeetingActivity.class);

                        // Blanks the node ID and creator fields on both entries. This also changes
                        // mCurrentContact itself, since the list holds that same object.
                        for (ContactEntity contactInfo : contactGridList) {
                            if (!TextUtils.isEmpty(contactInfo.getUserNodeID())) {
                                contactInfo.setUserNodeID("");
                            }
                            if (!TextUtils.isEmpty(contactInfo.getUserCreate())) {
                                contactInfo.setUserCreate("");
                            }

                        }
                        // The participants reach FrsMeetingActivity through DataLogic's static
                        // list; the intent itself carries only "key" = "1".
                        DataLogic.setAddContactList(contactGridList);// 联系人添加列表保存

                        intent.putExtra("key", "1");
                        finish();
                        startActivity(intent);
                        break;


            // Invites are sent as SMS through the XMPP chat channel to MessageContent.SMS_CENTER.
            // ChatActivity.getSmsContent combines the target mobile number with the text.
            case R.id.btn_userinfo_activity_yaoqing:// 邀请好友
                String smsText;
                // A friend gets one message naming the sender's nickname and phone. A non-friend
                // gets two messages, where the second is sent only if the first succeeds, because
                // && short-circuits. Success is reported only when every message sent returned
                // true.
                if (bBtnfriend) {
                    smsText = getString(R.string.your_friend_text_c)+
                            getString(R.string.your_friend)+ PreferencesConfig.getString("user_nickname", "")+
                            "(" +  PreferencesConfig.getString("user_phone", "")+ ")"+
                            getString(R.string.your_friend_text_b);

                    if (XmppManager.getXmppManager().sendChat(MessageContent.SMS_CENTER,ChatActivity.getSmsContent(mCurrentContact.getMobileNumber(),smsText))) {
                        Toast.makeText(ContactInfoActivity.this, R.string.your_send_hupeng_text, 3000).show();
                    } else {
                        Toast.makeText(ContactInfoActivity.this, "发送失败，请重新发送", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    smsText = getString(R.string.your_friend_d)+
                            "("+ PreferencesConfig.getString("user_phone", "")+ ")"+
                            getString(R.string.your_friend_text_a);
                    if ((XmppManager.getXmppManager().sendChat(MessageContent.SMS_CENTER,ChatActivity.getSmsContent(mCurrentContact.getMobileNumber(), smsText)))
                        && (XmppManager.getXmppManager().sendChat(MessageContent.SMS_CENTER, ChatActivity.getSmsContent(mCurrentContact.getMobileNumber(),getString(R.string.your_friend_text_e))))) {
                        Toast.makeText(ContactInfoActivity.this, R.string.your_send_yaoqing_text, 3000).show();
                    } else {
                        Toast.makeText(ContactInfoActivity.this, "发送失败，请重新发送", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };

    /**
     * Logs the lifecycle step only when PreferencesConfig.LOG_ENABLE is set; onDestroy below does
     * the same.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PreferencesConfig.LOG_ENABLE)
            Log.i(TAG, "=============>onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PreferencesConfig.LOG_ENABLE)
            Log.i(TAG, "=============>onDestroy");
    }

    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj) {
        // Events from any sender other than the DataLogic singleton are ignored. Only the portrait
        // reply is handled.
        if (sender == DataLogic.getInstance()) {
            switch (dataId) {
            case DataLogic.WHAT_GET_CONTACT_PORTRAIT:// 好友头像
                // A null reply, or bytes that bytes2Bitmap turns into null, leaves the current
                // image unchanged. A decoded bitmap is shown rounded, like the cached one in
                // initData.
                if(null != obj) {
                    ContactEntity _contact = (ContactEntity) obj;
                    mPortrait = PublicUtil.bytes2Bitmap(_contact.getFriendphoto());
                    if (mPortrait != null) {
                        mBuddyPortrait.setImageBitmap(PublicUtil.getRoundedCornerBitmap(mPortrait));
                    }
                }
                break;
            }
        }

    }

    /**
     * Registers for DataLogic's answer (WHAT_GET_CONTACT_PORTRAIT) with the friend's portrait.
     */
    @Override
    public void registerListener() {
        DataLogic.getInstance().addListener(this);
    }

    @Override
    public void unregisterListener() {
        // Removes this activity from DataLogic's listeners, after which no more portrait replies
        // reach handleDataEvent.
        DataLogic.getInstance().removeListener(this);
    }
}
