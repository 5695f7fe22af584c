/*
 * Lets the user start a chat either by typing a number or by picking from a merged list of
 * address-book contacts and XMPP buddies, and opens ChatActivity with "phone" and "uid" extras.
 * getAllFriends builds allList once while initView runs, and the text watcher then filters that
 * same list into the adapter on every edit. The "activity" extra set by the caller puts the screen
 * into a browse-only mode when it equals "CallActivity": no add button, no chat on tap, and an
 * address-list title.
 */
package com.garlero.ssound.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.ContactTools;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.adapter.ContactListAdapter;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;

public class NewChatActivity extends BaseActivity {
	
	private static final String TAG = "NewChatActivity";
    /**
     * Intent extra naming the launching screen; only the value "CallActivity" changes behaviour,
     * so SessionListActivity, which passes its own TAG, gets the full mode.
     */
    public static final String EXTRA_KEY_ACTIVITY = "activity";
	private ListView newchatListview;
	private EditText editHistory;
	private Button addButton;
	private ContactListAdapter contactNewChatlistadapter;
	private String mPerActivity;
	/**
	 * Merged contacts from getAllFriends; each search filters this full list, not the adapter's
	 * current, already filtered contents.
	 */
	ArrayList<ContactEntity> allList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newchatview);
		initView();
		mySkinView.setActivity(this);
		mySkinView.initSkins();
	}


	private void initView() {
		newchatListview = (ListView) findViewById(R.id.newchatListview);
		newchatListview.setOnItemClickListener(mItemClickListener);
		contactNewChatlistadapter = new ContactListAdapter(this);
		contactNewChatlistadapter.setShowHeader(false);
		newchatListview.setAdapter(contactNewChatlistadapter);
		editHistory = (EditText) findViewById(R.id.text_editor_history);
		editHistory.addTextChangedListener(mTextWatcher);
		addButton = (Button) findViewById(R.id.add_newchat_button);
		addButton.setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_cancel_create_new_chat).setOnClickListener(mOnClickListener);
		TextView tv_newchat_list_title = (TextView)findViewById(R.id.tv_newchat_list_title);
		
		// allList has to be filled before any typing can happen, because onTextChanged searches
		// it.
		getAllFriends();

        mPerActivity = getIntent().getStringExtra(EXTRA_KEY_ACTIVITY);
		// mItemClickListener checks the same value, so item taps also open no chat in this mode.
		if ("CallActivity".equals(mPerActivity)) {
			addButton.setVisibility(View.GONE);
			newchatListview.setClickable(false);
			editHistory.clearFocus();
			tv_newchat_list_title.setText(R.string.addressstr);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_newchat_button:
				String phone = editHistory.getText().toString();
				// Only a result of 1 is refused with a toast; any other result opens a chat with
				// the raw typed text as both uid and phone.
				int input = PublicUtil.checkNum(phone);
				if (input == 1) {
					Toast.makeText(NewChatActivity.this, "您输入的号码为空", 3000)
							.show();
				} else {
					Intent intent = new Intent(NewChatActivity.this,
							ChatActivity.class);
					intent.putExtra("uid", phone);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}
				break;
			case R.id.btn_cancel_create_new_chat:
				finish();
				break;
			default:
				break;
			}

		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Keeps taps inert when the caller was CallActivity, matching the mode chosen in
			// initView.
			if (!"CallActivity".equals(mPerActivity)) {
				Intent intent = new Intent(NewChatActivity.this,
						ChatActivity.class);
				ContactEntity contact = contactNewChatlistadapter.getItem(position);
				intent.putExtra("contact", contact);
				intent.putExtra("phone",contactNewChatlistadapter.getItem(position).getMobileNumber());
				intent.putExtra("uid", contactNewChatlistadapter.getItem(position).getUser());
				startActivity(intent);
			}
		}
	};
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String key = s.toString().trim();
			// Each keystroke searches the whole allList again with the trimmed text, so deleting
			// characters widens the results back out.
			contactNewChatlistadapter.startSearch(ContactTools.searchContacts(allList, key), key);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Starts from the address-book contacts and folds each XMPP buddy in at the front. A buddy
	 * whose phone matches a contact moves that contact to the front instead of adding the buddy.
	 * Example: contacts [A, B], buddy X matching B gives [B, A]; a later buddy Y matching nothing
	 * gives [Y, B, A].
	 */
	private void getAllFriends() {
		// 合并联系人和小v信息
		ArrayList<ContactEntity> xmppList = DataLogic.getInstance().getXmppList();
		allList = new ArrayList<ContactEntity>(2);
		allList.addAll(DataLogic.getInstance().getContactList());
		// 将小v排在前
		synchronized (xmppList) {
			for (ContactEntity xmppContact : xmppList) {
				// 列表为空时直接添加
				if (allList.size() < 1) {
					allList.add(xmppContact);
				}
				else 
				{
						String xmppPhone = xmppContact.getMobileNumber();
						String xmppName = xmppContact.getName();
						// Scans from the end and breaks on the first match, so the j == 0 insert
						// runs only when no entry matched, including a match-free index 0.
						for (int j = allList.size() - 1; j >= 0; j--) {
							ContactEntity contact = allList.get(j);
							if (ContactTools.matchPhoneNumber(
									contact.getMobileNumber(), xmppPhone)) {
								allList.remove(j);
								allList.add(0, contact);
								break;
							}
							if (j == 0)
								allList.add(0, xmppContact);
						}
						
				}
			}
		}
		contactNewChatlistadapter.setData(allList);
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
	}

	@Override
	public void registerListener() {
		// Subscribes to DataLogic, though handleDataEvent does nothing with the events here.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);

	}

}
