/*
 * Hosts one settings sub-page, chosen by the PAGE int extra. setPage inflates the matching layout
 * into ll_setting_page and points its clickable views at the shared onClick. Only ABOUT_US and
 * FEEDBACK build a page; any other value leaves the content area empty and the title unchanged.
 * Submitting feedback checks the text and the network, sends it with SendAdviceAsyncTask and
 * closes the screen. onStop passes the current page index to setConfig.
 */
package com.garlero.ssound.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.HttpInterface;
import com.garlero.common.Network;
import com.garlero.ssound.R;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.view.CustomDialog;

public class SettingPageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key. onCreate reads it with a default of 0, which matches no page.
	 */
	public static final String PAGE = "SETTING_PAGE";

	public static final int INFO_PAGE = 10;
	public static final int ACCOUNT_RESTMONEY = 20;
	public static final int DIAL_SETTING = 30;
	public static final int CALL_SETTING = 40;
	public static final int FRIEND_VERIFY = 50;// 好友验证
	public static final int FRIEND_RECOMMEND = 60; // 好友推荐
	public static final int FRIEND_INVITE = 70;
	public static final int ABOUT_US = 80;
	public static final int HELP = 90;
	public static final int FEEDBACK = 100;
	public static final int SOUND_SETTING = 110;

	private static final int RESULT_LOAD_IMAGE = 120;
	private static final int CHANGEPWD_SUCCESS = 110;
	private static final int CHANGEPWD_FAIL = 111;
	private static final int SET_BALANCE = 112;
	private static final int SET_BALANCE2 = 113;

	private EditText popNameEt;
	private EditText popMoodEt;
	private EditText et_newPwd;
	private EditText et_newEnsurePwd;
	private TextView accountNameTv;

	private Button backBtn; // 返回
	private Button freshBtn;

	private ImageView accountImg;
	private TextView mUserStatus; // 用户的状态显示

	private TextView accountMoodTv;

	private CheckBox dialSoundCB;
	private CheckBox dialVibrateCB;
	private CheckBox connectVibrateCB;
	private CheckBox msgSoundCB;
	private CheckBox callInNetworkCb;
	private CheckBox callInFreeCB;
	private CheckBox callWarningCb;

	private TextView smsAccountTv;
	private TextView feeTv;
	private TextView feeTimeTv;
	private TextView totalAccountTv;
	private TextView totalAccountTimeTv;
	private TextView callAccountTv;
	private TextView callAccountTimeTv;

	private CheckBox friendNeedVarifyCb;
	private CheckBox friendNoVarifyCb;

	private CheckBox friendRecommendOnCb;
	private CheckBox friendRecommendOffCb;

	private TextView webSiteTV;

	private TextView titleTV;
	private TextView feedbackEmailTv;
	private TextView feedbackTxtTv;

	private ListView inviteFriendsList;

	/**
	 * The last value given to setPage, read by onStop.
	 */
	private int pageIndex = 0;
	private int settingInfoEdit = 0;
	/**
	 * Stays null until a known page is inflated; addView and setConfig are skipped while it is
	 * null.
	 */
	private View settingPage = null;

	private LinearLayout settingPageLayout;
	private PopupWindow userNameWindow;
	private PopupWindow userMoodWindow;
	private PopupWindow changePwdWindow;
	private ProgressDialog mProgressDialog;

	/** 用户头像 */

	private byte[] mPortrait;

	// 好友邀请 是否全部选择
	private boolean choose_all_friends = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_page);

		settingPageLayout = (LinearLayout) findViewById(R.id.ll_setting_page);
		titleTV = (TextView) findViewById(R.id.tv_setting_page_title);

		backBtn = (Button) findViewById(R.id.btn_setting_page_back);
		freshBtn = (Button) findViewById(R.id.btn_setting_fresh);

		backBtn.setOnClickListener(this);
		freshBtn.setOnClickListener(this);

		Intent intent = getIntent();
		// Must run after titleTV and settingPageLayout are found, since setPage writes to both.
		setPage(intent.getIntExtra(PAGE, 0));
		mySkinView.setActivity(this);
		mySkinView.initSkins();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs whenever the screen stops, including after the finish that follows a feedback
		// submit.
		setConfig(pageIndex);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_setting_page_back:
			finish();
			break;
		case R.id.tv_website: {
			Uri uri = Uri.parse("http://www.app-site.example/");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		}
		case R.id.btn_feedback_submit:
			// The emptiness check uses the trimmed text, so whitespace-only input is rejected; the
			// task below gets the untrimmed text.
			String content = feedbackTxtTv.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(SettingPageActivity.this,
						R.string.setting_feedback_fail_empty, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// With no network, a caution dialog appears and the screen stays open with the typed
			// text.
			if (!(new Network().isNetworkAvailable(getApplicationContext()))) {
				CustomDialog.createWarningDialog(SettingPageActivity.this,
						R.string.dialog_title_caution,
						R.string.network_error_retry_later, R.string.sure, this,
						R.string.cancel, null);
				break;
			}
			SendAdviceAsyncTask sendAdviceAsyncTask = new SendAdviceAsyncTask(
					feedbackEmailTv.getText().toString(), feedbackTxtTv
							.getText().toString());

			// Runs in the background; finishing the activity right away does not stop it, and a
			// failure is told in a toast.
			sendAdviceAsyncTask.execute(FEEDBACK);

			finish();
			break;
		}

	}

	/**
	 * Holds the email and text captured at submit time, so it does not read the views after the
	 * activity finishes.
	 */
	private class SendAdviceAsyncTask extends AsyncTask<Integer, Integer, String> {

		private String email;
		private String text;

		public SendAdviceAsyncTask(String email, String text) {
			this.email = email;
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Credentials come from preferences, with an empty string as the default for each.
			String uid = PreferencesConfig.getString("user_id", "");
			String md5Passwd = PreferencesConfig.getString("user_password_md5",
					"");
			try {
				// A failure returns its message for onPostExecute; success returns null.
				HttpInterface.getInstance().feedbackInterface(uid, email, text,
						md5Passwd);
			} catch (Exception e) {
				e.printStackTrace();
				// String.valueOf gives the exception's toString, so any failure yields a non-null
				// result.
				return String.valueOf(e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// onClick finishes the activity right after execute, so the toast uses the
				// application context rather than the activity.
				Toast.makeText(getApplicationContext(), R.string.network_error_retry_later,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * For FEEDBACK (100): sets the feedback title, inflates setting_feedback, wires its submit
	 * button and keeps the email and text fields for onClick. The page is added to fill the
	 * layout.
	 */
	private void setPage(int pageindex) {
		switch (pageindex) {

		case ABOUT_US:
			titleTV.setText(R.string.about_us);
			settingPage = View.inflate(this, R.layout.setting_about_us, null);
			webSiteTV = (TextView) settingPage.findViewById(R.id.tv_website);
			webSiteTV
					.setText(Html.fromHtml("<u>http://www.app-site.example</u>"));
			webSiteTV.setOnClickListener(this);

			break;
		case FEEDBACK:
			titleTV.setText(R.string.feedback);
			settingPage = View.inflate(this, R.layout.setting_feedback, null);
			settingPage.findViewById(R.id.btn_feedback_submit)
					.setOnClickListener(this);
			feedbackEmailTv = (TextView) settingPage
					.findViewById(R.id.feedback_email_tv);
			feedbackTxtTv = (TextView) settingPage
					.findViewById(R.id.feedback_text_tv);
			break;

		default:
			break;
		}
		// Recorded even for unknown values, so onStop passes the same index to setConfig.
		pageIndex = pageindex;
		if (settingPage != null) {
			settingPageLayout.addView(settingPage, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * The switch has only a default branch, so for every page index this returns with no change.
	 */
	private void setConfig(int pageindex) {
		if (settingPage != null) {
			switch (pageindex) {

			default:
				break;
			}
		}
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {

	}

	@Override
	public void registerListener() {

	}

	@Override
	public void unregisterListener() {

	}

	/**
	 * Reuses one ProgressDialog, created on first use. An empty title or message keeps whatever
	 * the dialog already showed.
	 */
	private void showProgressDialog(String title, String message) {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}

		if (!TextUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}
		if (!TextUtils.isEmpty(message)) {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);

		mProgressDialog.show();
	}

}
