/*
 * Runs a two-step sign-in (an 11-digit number starting with "1", then a 6-character SMS code) and
 * then logs in over XMPP. Get-code starts a SendCodeThread and a Timer countdown. Typing six code
 * characters either reuses tempCode or starts a VirifyCodeThread. Both threads post results to
 * handler h, which updates the step markers and the codeVerify and codeSuc flags on the UI thread.
 * Finish checks those flags and the number, then loginXMPP stores the credentials in
 * XmppConfiguration and queues a ThreadLogic message; handleDataEvent takes the result only while
 * isLogining is true. A saved number and password trigger auto-login from onCreate.
 */
package com.garlero.ssound.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.EncryptUtil;
import com.garlero.common.Network;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.analysis.AnalysisData;
import com.garlero.ssound.analysis.AnalysisDataController;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.http.PanInterfaceController;
import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.ssound.view.CustomDialog;
import com.garlero.ssound.xml.CheckCodeRsp;
import com.garlero.ssound.xml.ResponeCheckCodeResult;
import com.garlero.ssound.xml.ResponeSendCodeResult;
import com.garlero.ssound.xml.SendCodeRsp;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each constant is a what code for messages sent to handler h; the values all differ, so the
	 * switch in h can tell them apart.
	 */
	private final static int PROGRESSBAR_PROCESS = 110;

	private final static int GETPWDPROGRESS = 81;

	private final static int LOGIN_GETUSERINFO_FAIL = 150;

	private static final int REGISTEDNUM_GETPWD = 140;

	private final static int NETWORKFAIL = 70;

	private final static int UNREGISTEDPHONENUM = 41;

	private final static int RESETPWDSUCESS = 60;// 重置密码成功
	private final static int RESETPWDFAIL = 61;// 重置密码失败

	private final static int REGISTEDPHONENUM = 40;
	private final static int REGISTEDPHONENUMFAIL = 42;

	private final static int CHANGECODERESTTIME = 31;

	private final static int REGISTERPROGRESS = 80;
	private static final int REGISTERSUCESS = 20;
	private static final int REGISTERFAIL = 21;

	private final static int GETCODEOVERFLOW = 12;
	private final static int GETCODESUCESS = 10;
	private final static int GETCODEFAIL = 11;
	private final static int PWDGETCODEOVERFLOW = 13;

	private final static int VERYFYSUCESS = 50;
	private final static int VERYFYFAIL = 51;

	private final static int UPDATE_AVAIILABLE = 160;
	private final static int UPDATE_FORCE = 161;

	private final static int START_COUNT_TIME = 170;

	/**
	 * Number captured when a 6-character code was sent for checking; finish compares it with the
	 * phone field, so a code checked for one number is not used to log in another.
	 */
	private String loginPhonenum;

	/**
	 * The code row and its label start hidden and become visible in changeStep(2).
	 */
	RelativeLayout login_ll_code;
	TextView login_tv_codelabel;

	private Button nextStepButton;

	private EditText phoneEditText;
	private EditText codeEditText;
	private TextView finishTV;
	private TextView codehintTv;
	private TextView counttimeTv;
	private TextView bottomhintTv;
	private TextView restCodeNumTv;
	private ImageView phoneCheck;
	private ImageView codeCheck;
	private ProgressBar progressbar;

	private InputMethodManager mKeyboardIMM;
	private ProgressDialog mProgressDialog;

	private TextView step1Tv;
	private TextView step2Tv;
	private TextView step3Tv;

	/**
	 * isLogining gates handleDataEvent and the PictureChangeTask loop; codeVerify turns true once
	 * any verification answer arrives; codeSuc is true only after a successful one, and finish
	 * needs both.
	 */
	private boolean isLogining = false;
	private boolean codeVerify = false;
	private boolean codeSuc = false;

	/**
	 * Set just before finish on success; loginTimeout reads it so a late timeout shows nothing
	 * after success.
	 */
	private boolean isLoginingSuc = false;

	/** The first use, read before the guide clears the flag; the first login reports it. */
	private boolean firstUse;

	/**
	 * Created lazily and shared by showLoginDialog and showQuitDialog, so whichever runs later
	 * rewrites the same custom view.
	 */
	CustomDialog dialog;

	private RelativeLayout rlLoginView;

	/**
	 * Last code confirmed by VERYFYSUCESS; cleared on each new get-code, so a code is sent to the
	 * server for checking again after a fresh send.
	 */
	private String tempCode;

	/**
	 * Written by SendCodeThread only when sending returns 0, and read by VirifyCodeThread; while
	 * it is empty, verification fails without a network call.
	 */
	private String sendID;

	/**
	 * Decremented by the Timer thread once per tick; starting at 60, the ticks post 60, 59, ...
	 * down to 0, 61 values in all.
	 */
	private int counttime = 60;

	private Timer timer;

	/**
	 * Last started verification thread, interrupted when the code field stops holding exactly six
	 * characters.
	 */
	private VirifyCodeThread verifyThread;

	private ImageView loginPrgressImgView;

	public String getSendID() {
		return sendID;
	}

	public void setSendID(String sendID) {
		this.sendID = sendID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PublicUtil.showNotification(null, 5);

		setContentView(R.layout.activity_ss_login);

		// 联网登陆 如果用 户 是第一次使用，则显示导读页面
		firstUse = PreferencesConfig.getBoolean("user_first_use", true);
		if (firstUse) {
			PreferencesConfig.putBoolean("user_first_use", false);
			startActivity(new Intent().setClass(this, LeadingPageActivity.class));
		}

		// Math.random() is in [0,1), so the value is in [1,5) and the cast gives 1 to 4; for
		// example 0.74*4+1 = 3.96 becomes 3, so the default case never runs.
		int randomBG = (int) (Math.random() * 4 + 1);
		rlLoginView = (RelativeLayout) findViewById(R.id.login_rl_progress);
		switch (randomBG) {
		case 1:
			rlLoginView.setBackgroundResource(R.drawable.ss_leadpage1);
			break;
		case 2:
			rlLoginView.setBackgroundResource(R.drawable.ss_leadpage2);
			break;
		case 3:
			rlLoginView.setBackgroundResource(R.drawable.ss_leadpage3);
			break;
		case 4:
			rlLoginView.setBackgroundResource(R.drawable.ss_leadpage4);
			break;
		default:
			break;
		}

		// 获得验证码
		login_ll_code = (RelativeLayout) this
				.findViewById(R.id.login_ll_code);
		login_tv_codelabel = (TextView) this
				.findViewById(R.id.login_tv_codelabel);
		login_tv_codelabel.setVisibility(View.GONE);

		login_ll_code.setVisibility(View.GONE);

		
		//登录图标动画
		loginPrgressImgView = (ImageView) findViewById(R.id.login_img_progressbar);
		// The background is an animation resource; showLoginProgress casts it to AnimationDrawable
		// and starts it, so it must be set here first.
		loginPrgressImgView.setBackgroundResource(R.anim.login_progress2);	
		
		
		
		// The progress overlay stays hidden until showLoginProgress makes it visible.
		rlLoginView.setVisibility(View.GONE);

		nextStepButton = (Button) findViewById(R.id.login_btn_getcode);
		phoneEditText = (EditText) findViewById(R.id.login_edit_account);
		codeEditText = (EditText) findViewById(R.id.login_edit_code);

		finishTV = (TextView) findViewById(R.id.login_tv_finish);
		finishTV.setVisibility(View.GONE);

		codehintTv = (TextView) findViewById(R.id.login_tv_codehint1);
		codehintTv.setVisibility(View.INVISIBLE);

		restCodeNumTv = (TextView) findViewById(R.id.login_tv_codehint2);
		restCodeNumTv.setText("");

		phoneCheck = (ImageView) findViewById(R.id.login_iv_phone_check);
		codeCheck = (ImageView) findViewById(R.id.login_iv_code_check);

		step1Tv = (TextView) findViewById(R.id.login_tv_sign_step1);
		step2Tv = (TextView) findViewById(R.id.login_tv_sign_step2);
		step3Tv = (TextView) findViewById(R.id.login_tv_sign_step3);

		progressbar = (ProgressBar) findViewById(R.id.login_pb_gettingcode);
		progressbar.setVisibility(View.GONE);

		bottomhintTv = (TextView) findViewById(R.id.login_tv_hint_bottom);
		bottomhintTv.setText("");

		counttimeTv = (TextView) findViewById(R.id.login_tv_code_counttime);
		counttimeTv.setVisibility(View.GONE);

		nextStepButton.setOnClickListener(this);
		finishTV.setOnClickListener(this);

		// One watcher serves both fields; afterTextChanged tells them apart by which field has
		// focus.
		phoneEditText.addTextChangedListener(textwatcher);
		codeEditText.addTextChangedListener(textwatcher);

		// The saved number fills the phone field; the saved MD5 password is only used for
		// auto-login below.
		String savedNumber = PreferencesConfig.getUserNumber();
		String savedPswMD5 = PreferencesConfig.getUserPasswordMD5();

		phoneEditText.setText(savedNumber);

		SsoundApplication.getApplication().finishStartActivity();

		mKeyboardIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Starts on step 1, with only the first marker highlighted.
		changeStep(1);

		isLogining = false;
		codeVerify = false;
		codeSuc = false;

		// The autoLogin extra defaults to true; a caller passing false gets the form even when a
		// number is saved.
		boolean needAutoLogin = true;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			needAutoLogin = bundle.getBoolean("autoLogin", true);
		}

		// Auto-login needs a saved number. Without a network, the warning dialog passes this
		// activity as its OK listener, and onClick opens network settings for
		// btn_warning_dialog_ok.
		if (needAutoLogin
				&& !TextUtils.isEmpty(PreferencesConfig.getUserNumber())) {
			Network network = new Network();
			if (!network.isNetworkAvailable(getApplicationContext())) {
				CustomDialog.createWarningDialog(this,
						R.string.dialog_title_caution,
						R.string.network_error_goto_setting, R.string.sure,
						this, R.string.cancel, null);
			} else {
				showLoginProgress();
				loginXMPP(savedNumber, savedPswMD5);
			}
		}
	}

	/**
	 * Hides the soft keyboard for the window that holds the given field.
	 */
	private void closeKeyboard(EditText editText) {
		mKeyboardIMM.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * isLogining must be true before loginXMPP queues the login, or handleDataEvent would drop the
	 * result; analysis runs here, so every login attempt records a login event.
	 */
	private void showLoginProgress() {
		isLogining = true;

		analysis();

		rlLoginView.setVisibility(View.VISIBLE);
		((AnimationDrawable) loginPrgressImgView.getBackground()).start();
		PublicUtil.showNotification(this, 5);
		// If login has not reported success within 30 seconds, the timeout dialog appears; a
		// failed login, a cancel or leaving the screen cancels it.
		getHandler().removeCallbacks(loginTimeout);
		getHandler().postDelayed(loginTimeout, 30000);
	}

	/**
	 * Runs on the activity handler 30 seconds after showLoginProgress; it is removed by a failed
	 * login, by either cancel button and by onDestroy.
	 */
	private final Runnable loginTimeout = new Runnable() {

		@Override
		public void run() {
			if (!isLoginingSuc) {
				showQuitDialog();
			}
		}
	};

	/**
	 * Shows a wait message with only a Cancel button. Cancel clears isLogining so later
	 * ThreadLogic results are ignored, removes the timeout and disconnects XMPP.
	 */
	private void showLoginDialog() {
		if (dialog == null) {
			dialog = new CustomDialog(this, R.layout.layout_dialog_warning);
		}

		View view = dialog.getCustomView();

		TextView tvTitle = (TextView) view
				.findViewById(R.id.tv_warning_dialog_title);

		tvTitle.setText(R.string.dialog_title_warning);

		TextView tv = (TextView) view
				.findViewById(R.id.tv_warning_dialog_content);
		tv.setText("正在登录,请稍后...");

		view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(
				View.GONE);

		view.findViewById(R.id.btn_warning_dialog_ok).setVisibility(View.GONE);

		view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						isLogining = false;
						getHandler().removeCallbacks(loginTimeout);
						XmppManager.getXmppManager().disconnect();
					}
				});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**************** 显示登陆超时等操作步骤 ***************************/
	private void showQuitDialog() {
		// Hides the login overlay and shows a timeout message. The cancel button is hidden, so OK,
		// which finishes the screen and sends WHAT_USER_QUIT at the front of the queue, or a touch
		// outside are the ways out.
		if (dialog == null) {
			dialog = new CustomDialog(this, R.layout.layout_dialog_warning);
		}

		View view = dialog.getCustomView();
		rlLoginView.setVisibility(View.GONE);

		// 设置标题
		TextView tv = (TextView) view
				.findViewById(R.id.tv_warning_dialog_title);

		tv.setText(R.string.dialog_title_warning);

		tv = (TextView) view.findViewById(R.id.tv_warning_dialog_content);
		tv.setText("服务器连接超时，请退出重新登录!");

		view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(
				View.VISIBLE);

		view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
						ThreadLogic.getInstance().sendMessageAtFront(ThreadLogic.WHAT_USER_QUIT);
					}
				});

		view.findViewById(R.id.btn_warning_dialog_cancel).setVisibility(
				View.GONE);

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	/**
	 * Handles three sources: the OK button of network warning dialogs built with this listener,
	 * the get-code button and the finish text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_warning_dialog_ok:
			PublicUtil.jump2NetworkSetting(this);
			break;
		// ***************获取验证吗******************//
		case R.id.login_btn_getcode: {
			// Only empty input and input that is under 11 characters or not starting with "1" are
			// rejected here; for example "13800138000" passes, while "2380013800" clears the
			// field.
			String accountNumber = phoneEditText.getText().toString();

			PublicUtil.hideKeyBoard(this, phoneEditText);

			// 对输入的合法性进行验证
			if (TextUtils.isEmpty(accountNumber)) {
				showTextDialog(R.string.error_warning,
						R.string.empty_account);
			} else if (accountNumber.length() < 11
					|| !accountNumber.startsWith("1")) {
				showTextDialog(R.string.error_warning,
						R.string.error_account);

				phoneEditText.setText("");
			} else {
				Network network = new Network();
				if (!network.isNetworkAvailable(getApplicationContext())) {
					CustomDialog.createWarningDialog(this,
							R.string.dialog_title_caution,
							R.string.network_error_goto_setting,
							R.string.sure, this, R.string.cancel, null);
				} else {
					// Clearing tempCode forces the next code to be checked by the server even if
					// it equals the previous one.
					tempCode = "";

					phoneCheck.setBackgroundResource(R.drawable.ss_icon_ok);

					// 点击过获取验证码后，进入下一步，此时处于第二部：输入验证码
					changeStep(2);

					// Sending runs off the UI thread; its outcome returns through h as
					// GETCODESUCESS, GETCODEOVERFLOW or GETCODEFAIL.
					SendCodeThread sendCodeThread = new SendCodeThread(
							accountNumber);

					sendCodeThread.start();

					// 初始化定时器的时间
					counttime = 60;

					// An earlier countdown is cancelled first so two tasks never decrement
					// counttime together.
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}

					timer = new Timer();

					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							Message msg = h.obtainMessage();
							msg.what = START_COUNT_TIME;

							// 按钮显示的倒计时时间
							msg.arg1 = counttime--;
							// counttime-- posts the value before decrementing, so the first tick
							// shows 60 and the one that shows 0 makes h stop the timer.
							h.sendMessage(msg);
						}
					};

					// Zero delay and a 1000 ms period: the first tick is immediate and the button
					// comes back about 60 seconds later.
					timer.schedule(task, 0, 1000);

				}
			}

		}
			break;
		// Checks run in order: empty number, empty code, code under 6 characters, no network,
		// verification still pending (codeVerify false), wrong code (codeSuc false), then a number
		// changed since verification.
		case R.id.login_tv_finish: {
			String accountNumber = phoneEditText.getText().toString();
			String varifyCode = codeEditText.getText().toString();

			PublicUtil.hideKeyBoard(this, phoneEditText);
			PublicUtil.hideKeyBoard(this, codeEditText);

			if (TextUtils.isEmpty(accountNumber)) {
				showTextDialog(R.string.error_warning,
						R.string.empty_account);
			} else if (TextUtils.isEmpty(varifyCode)) {
				showTextDialog(R.string.error_warning,
						R.string.you_verify_code_empty);
			} else if (varifyCode.length() < 6) {
				showTextDialog(R.string.error_warning,
						R.string.you_code_error);
			} else {

				Network network = new Network();
				if (!network.isNetworkAvailable(getApplicationContext())) {
					CustomDialog.createWarningDialog(this,
							R.string.dialog_title_caution,
							R.string.network_error_goto_setting,
							R.string.sure, this, R.string.cancel, null);
				} else {

					if (!codeVerify) {
						showTextDialog(R.string.error_warning,
								R.string.you_code_varifying);
					} else {
						if (!codeSuc) {
							showTextDialog(R.string.error_warning,
									R.string.you_code_error);
						} else {
							if (!TextUtils.equals(loginPhonenum, accountNumber)) {
								showTextDialog(R.string.error_warning,
										R.string.phonenum_changed);
							} else {
								// The upper-case MD5 of the verified code is the XMPP password; on
								// success handleDataEvent saves it for auto-login.
								showLoginProgress();
								loginXMPP(accountNumber,
										EncryptUtil.MD5(varifyCode)
												.toUpperCase());
							}
						}
					}
				}
			}
			break;

		}
		}

	}

	/**
	 * Subscribes this activity to ThreadLogic, which delivers login results to handleDataEvent.
	 */
	@Override
	public void registerListener() {
		ThreadLogic.getInstance().addListener(this);

	}

	@Override
	public void unregisterListener() {
		ThreadLogic.getInstance().removeListener(this);
	}

	/**
	 * Step 2 also reveals the code row and step 3 reveals the finish text; a lower step only
	 * recolours markers and does not hide anything already shown.
	 */
	private void changeStep(int i) {
		switch (i) {
		case 1:
			step1Tv.setBackgroundResource(R.drawable.ss_bg_step3);
			step2Tv.setBackgroundResource(R.drawable.ss_bg_step_gray);
			step3Tv.setBackgroundResource(R.drawable.ss_bg_step_gray);
			break;
		case 2:
			step1Tv.setBackgroundResource(R.drawable.ss_bg_step3);
			step2Tv.setBackgroundResource(R.drawable.ss_bg_step3);
			step3Tv.setBackgroundResource(R.drawable.ss_bg_step_gray);

			login_tv_codelabel.setVisibility(View.VISIBLE);
			login_ll_code.setVisibility(View.VISIBLE);

			break;
		case 3:
			step1Tv.setBackgroundResource(R.drawable.ss_bg_step3);
			step2Tv.setBackgroundResource(R.drawable.ss_bg_step3);
			step3Tv.setBackgroundResource(R.drawable.ss_bg_step3);
			finishTV.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 校验输入的手机号码，验证码输满6位时进行验证
	 */
	TextWatcher textwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Phone field: exactly 11 characters starting with "1" shows the OK icon and closes the
		// keyboard, 11 others show the error icon, any other length clears it. Code field: exactly
		// 6 characters starts a check, anything else cancels it and shows the hint.
		@Override
		public void afterTextChanged(Editable s) {
			String editable = s.toString();
			if (phoneEditText.isFocused()) {
				if (editable.length() == 11 && editable.startsWith("1")) {
					// 第一步骤
					phoneCheck.setBackgroundResource(R.drawable.ss_icon_ok);

					closeKeyboard(phoneEditText);
				} else if (editable.length() == 11
						&& !editable.startsWith("1")) {
					phoneCheck.setBackgroundResource(R.drawable.ss_icon_no);
				} else {
					phoneCheck.setBackgroundDrawable(null);
				}

			} else if (codeEditText.isFocused()) {
				if (editable.length() == 6) {
					restCodeNumTv.setText("");
					String phonenum = phoneEditText.getText().toString();
					String code = codeEditText.getText().toString();

					// Verification starts only when the phone field also holds a valid number;
					// otherwise six code characters do nothing beyond clearing the hint.
					if (phonenum.length() == 11 && phonenum.startsWith("1")
							&& code.length() == 6) {

						loginPhonenum = phonenum;

						// Resetting codeVerify makes finish report that verification is in
						// progress until h receives the answer.
						codeVerify = false;

						progressbar.setVisibility(View.VISIBLE);
						codeCheck.setVisibility(View.GONE);

						// Touch focus is off while the check runs; VERYFYSUCESS and VERYFYFAIL
						// both turn it back on.
						codeEditText.setFocusableInTouchMode(false);
						// A code equal to tempCode was already confirmed, so success is posted
						// locally without asking the server again.
						if (!TextUtils.isEmpty(tempCode)
								&& TextUtils.equals(codeEditText.getText()
										.toString(), tempCode)) {
							Message msg = Message.obtain();
							msg.what = VERYFYSUCESS;
							h.sendMessage(msg);
						} else {
							verifyThread = new VirifyCodeThread(phonenum,
									code);
							if (verifyThread.isAlive()) {
								verifyThread.interrupt();
							}
							verifyThread.start();
						}
					}
				} else {
					if (verifyThread != null && verifyThread.isAlive()) {
						verifyThread.interrupt();
					}
					progressbar.setVisibility(View.GONE);
					codeCheck.setVisibility(View.VISIBLE);
					codeCheck.setBackgroundDrawable(null);
					restCodeNumTv.setText("验证码为短信中6位字符");
				}
			}
		}
	};

	/**
	 * Calls SendCodeInterface with 1 and the number. Result 0 posts GETCODESUCESS with the send
	 * count and stores the send id; 110407 posts GETCODEOVERFLOW; any other result posts
	 * GETCODEFAIL with the server description.
	 */
	public class SendCodeThread extends Thread {

		String phoneNum;

		public SendCodeThread(String accountNumber) {
			phoneNum = accountNumber;
		}

		@Override
		public void run() {
			super.run();
			Message msg = Message.obtain();
			try {
				SendCodeRsp sendCodeRsp = new ResponeSendCodeResult(
						PanInterfaceController.getInstance()
								.SendCodeInterface(1, phoneNum))
						.getSendCodeRsp();
				if (sendCodeRsp.getResult() == 0) {
					msg.obj = sendCodeRsp.getSendNum();
					msg.what = GETCODESUCESS;
					h.sendMessage(msg);

					// The id is stored only on result 0, so a failed send leaves any earlier id in
					// place.
					setSendID(sendCodeRsp.getSendId());

				} else if (110407 == sendCodeRsp.getResult()) {
					msg.what = GETCODEOVERFLOW;
					h.sendMessage(msg);
				} else {
					msg.what = GETCODEFAIL;
					msg.obj = sendCodeRsp.getDesc();
					h.sendMessage(msg);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Failures other than NoSuchAlgorithmException post GETCODEFAIL without obj, so h
				// falls back to the get_verify_code_fail string; NoSuchAlgorithmException posts
				// nothing.
				msg.what = GETCODEFAIL;
				h.sendMessage(msg);
			}
		}
	}

	/**
	 * Checks a code against the last send id through checkCodeInterface with 1, the number, the
	 * code and the id; result 0 posts VERYFYSUCESS, any other result VERYFYFAIL with the server
	 * description.
	 */
	public class VirifyCodeThread extends Thread {
		private String phoneNum;
		private String code;

		public VirifyCodeThread(String phonenum, String code) {
			phoneNum = phonenum;
			this.code = code;
		}

		@Override
		public void run() {
			super.run();

			Message msg = Message.obtain();

			try {
				if (TextUtils.isEmpty(getSendID())) {
					msg.what = VERYFYFAIL;
					h.sendMessage(msg);
				} else {

					CheckCodeRsp checkCodeRsp = new ResponeCheckCodeResult(
							PanInterfaceController
									.getInstance()
									.checkCodeInterface(1, phoneNum,
											code, getSendID()))
							.getcheckCodeRsp();

					if (checkCodeRsp.getResult() == 0) {
						msg.what = VERYFYSUCESS;
						h.sendMessage(msg);
					} else {
						msg.what = VERYFYFAIL;
						msg.obj = checkCodeRsp.getDesc();
						h.sendMessage(msg);
					}
				}

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Other failures post VERYFYFAIL without obj, so the generic verify_fail text is
				// shown; NoSuchAlgorithmException and InterruptedException post nothing.
				msg.what = VERYFYFAIL;
				h.sendMessage(msg);
			}
		}
	}

	/**
	 * Created as a field of the activity on the UI thread, so its messages run there; worker
	 * threads and the Timer reach the views only through it.
	 */
	final Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first closes the progress dialog if it is showing, whatever its what
			// code.
			dismissProgressDialog();
			switch (msg.what) {
			case START_COUNT_TIME: {

				nextStepButton.setVisibility(View.GONE);

				int time = msg.arg1;

				counttimeTv.setVisibility(View.VISIBLE);
				counttimeTv.setText("(" + String.valueOf(time) + ")");

				// At 0 the timer is stopped and the button comes back with a re-get label in place
				// of the countdown.
				if (time == 0) {

					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}

					counttimeTv.setVisibility(View.GONE);

					nextStepButton.setVisibility(View.VISIBLE);
					nextStepButton.setText("重新获取验证码");
				}

			}
				break;
			case GETCODESUCESS:// 获取验证码成功
				bottomhintTv.setText("还差一步咯！验证码为短信中6位数字符，打开短信就能看到！");
				// obj is the server's send count and the remaining count is 5 minus it; for
				// example "2" gives 3 left, while a missing obj leaves num at 0 and shows 0 left.
				int num = 0;
				if (msg.obj != null
						&& !TextUtils.isEmpty(msg.obj.toString())) {
					num = Integer.valueOf(String.valueOf(msg.obj));
					num = 5 - num;
				}
				if (num <= 0) {
					restCodeNumTv.setText("验证码获取剩余次数0次");
				} else {
					restCodeNumTv.setText("验证码获取剩余次数"
							+ String.valueOf(num) + "次");
					codehintTv.setVisibility(View.VISIBLE);
				}
				break;
			case GETCODEFAIL:// 获取验证码失败
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					showFailDialog(msg.obj.toString());
				} else {
					showFailDialog(R.string.get_verify_code_fail);

				}
				break;
			case GETCODEOVERFLOW:// 获取验证码失败
				showTextDialog(R.string.error_warning,
						R.string.get_virify_code_overflow);
				break;
			case VERYFYSUCESS:
				// Saving tempCode lets retyping the same code skip the server; both flags true let
				// finish proceed to login.
				tempCode = codeEditText.getText().toString();
				codeEditText.setFocusableInTouchMode(true);
				codeVerify = true;
				codeSuc = true;
				codeCheck.setBackgroundResource(R.drawable.ss_icon_ok);
				closeKeyboard(codeEditText);

				changeStep(3);

				progressbar.setVisibility(View.GONE);
				codeCheck.setVisibility(View.VISIBLE);

				bottomhintTv.setText("注册已完成，立即体验多人通话吧！");

				break;
			case VERYFYFAIL:
				// codeVerify true with codeSuc false makes finish report a wrong code rather than
				// a pending check.
				codeEditText.setFocusableInTouchMode(true);
				isLogining = false;

				codeVerify = true;
				codeSuc = false;
				codeCheck.setBackgroundResource(R.drawable.ss_icon_no);

				progressbar.setVisibility(View.GONE);
				codeCheck.setVisibility(View.VISIBLE);

				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					showFailDialog(msg.obj.toString());
				} else {
					showFailDialog(R.string.verify_fail);

				}
				break;
			// Posted by handleDataEvent for login error code 401.
			case REGISTEDNUM_GETPWD:
				showFailDialog( "对不起，服务器错误，请退出重试!");
				break;

			default:
				break;
			}
		}
	};

	/*****************************************************************************
	 * 显示进度对话框
	 */
	private void showProgressDialog(String message) {
		// The dialog is reused; each call sets a fresh cancel handler that clears isLogining,
		// removes the timeout, closes the dialog and disconnects XMPP.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}

		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isLogining = false;
				getHandler().removeCallbacks(loginTimeout);
				dismissProgressDialog();
				XmppManager.getXmppManager().disconnect();
			}
		});

		mProgressDialog.show();
	}

	/*****************************************************************************
	 * 关闭进度对话框
	 */
	private void dismissProgressDialog() {
		// Only dismisses when the dialog exists and is showing, so extra calls do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/*****************************************************************************
	 * 登录
	 */
	public void loginXMPP(String userName, String psd) {
		// The credentials are set in the shared configuration before WHAT_START_LOGIN_XMPP is queued.
		// The result returns as WHAT_XMPP_LOGIN_FAILED or WHAT_XMPP_LOGIN_SUCCESS in handleDataEvent.
		XmppConfiguration.setUserName(userName);
		// Delay 0 queues the start message at once; ThreadLogic picks up the credentials set just
		// above.
		XmppConfiguration.setPsd(psd);

		ThreadLogic.getInstance().sendMessageDeley(ThreadLogic.WHAT_START_LOGIN_XMPP, 0);
	}

	/**
	 * Acts only on events from the ThreadLogic instance and only while isLogining is true, so a
	 * result that arrives after cancel or failure is dropped.
	 */
	@Override
	public void handleDataEvent(Object object, int what, Object data) {

		// 非登录时 不处理
		if (object == ThreadLogic.getInstance() && isLogining) {

			switch (what) {
			case ThreadLogic.WHAT_XMPP_LOGIN_FAILED: {
				// Failure clears isLogining, removes the timeout, hides the overlay, disconnects
				// and stops password saving before the error code is shown.
				isLogining = false;
				getHandler().removeCallbacks(loginTimeout);
				rlLoginView.setVisibility(View.GONE);
				XmppManager.getXmppManager().disconnect();

				// 不保存密码
				PreferencesConfig.putBoolean("user_save_password", false);

				// data carries an Integer error code; 402 to 407 and 500 have their own texts, 401
				// goes through h, and any other code shows the same text as 500.
				int code = (Integer) data;
				if (PreferencesConfig.LOG_ENABLE) {
					Log.e("LoginActivity","login error " + code);
				}
				switch (code) {
				// ******注册协议操作失败******//
				case 401:
					Message msg = Message.obtain();
					msg.what = REGISTEDNUM_GETPWD;
					h.sendMessage(msg);
					break;
				case 402:
					showTextDialog(R.string.xmpp_error,
							R.string.xmpp_server_payment_required);
					break;
				case 403:
					showTextDialog(R.string.xmpp_error,
							R.string.xmpp_server_forbidden);
					break;
				case 404:
					showTextDialog(R.string.xmpp_error,
							R.string.xmpp_item_not_found);
					break;
				case 405:
					showTextDialog(R.string.xmpp_error,
							R.string.xmpp_item_not_allowed);
					break;
				case 406:
					showTextDialog(R.string.xmpp_error,
							R.string.xmpp_item_no_acceptable);
					break;
				case 407:
					showTextDialog(R.string.xmpp_error,
							R.string.xmpp_item_registration_required);
					break;
				case 500:
					showTextDialog(R.string.xmpp_error,
							R.string.xmpp_server_error);
					break;
				default:
					showTextDialog(R.string.xmpp_error,
							R.string.xmpp_server_error);
				}

				dismissProgressDialog();

			}
				break;
			case ThreadLogic.WHAT_XMPP_LOGIN_SUCCESS: {
				// The number in the phone field at success time is stored as user_number,
				// user_phone and user_id, so the next launch can auto-login with it.
				PreferencesConfig.putString("user_number",
						phoneEditText.getText().toString());

				// 用户号码与手机号码相同
				PreferencesConfig.putString("user_phone",
						phoneEditText.getText().toString());

				// The saved password is the one this login used (the upper-case MD5 of the
				// verification code); auto-login later reuses it.
				PreferencesConfig.putString(
						"user_password_md5", XmppConfiguration.getPassWord());
				PreferencesConfig.setLogined(true);

				PreferencesConfig
						.putString("user_id", phoneEditText
								.getText().toString());

				startActivity(new Intent().setClass(this,
						SsoundActivity.class));

				// Set before finish so a pending timeout shows nothing; the transition call swaps
				// in the alpha animations.
				isLoginingSuc = true;
				finish();
				overridePendingTransition(R.anim.alpha_in, R.anim.aplha_out);

				dismissProgressDialog();
			}
				break;
			}
		}
	}

	/****************************** 数据分析 ***************************/
	private void analysis() {
		// Builds a timestamp in "yyyy-MM-dd HH:mm:ss" format and reads the screen size, density
		// and dpi for the analysis reports.
		@SuppressWarnings("unused")
		String phone = PreferencesConfig.getUserPhone();

		Date currentdate = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(currentdate);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		int densityDPI = dm.densityDpi;

		Network network = new Network();
		if (network.isNetworkAvailable(getApplicationContext())) {
			// Online first use posts the first-use report and stores its time; offline first use
			// only stores the time.
			if (firstUse) {

				AnalysisData.setScreen(screenWidth, screenHeight, density,
						densityDPI, time);
				AnalysisDataController.postFrist(getBaseContext());
				PreferencesConfig.putString("config_first_logintime", time);
				Log.v("postFrist", "postFrist");

			} else {
				if (!firstUse
						&& PreferencesConfig.getString(
								"config_first_logintime", "") != "") {

					String fristlogintime = PreferencesConfig.getString(
							"config_first_logintime", "");
					AnalysisData.setScreen(screenWidth, screenHeight, density,
							densityDPI, fristlogintime);
					Log.v("postFristNOnet", "postFristNOnet");
				}

				// Each non-first login adds one URL-encoded Login element holding the time to the
				// stored backlog. For example, two offline logins store two elements, and the next
				// online login posts those two plus its own, then clears the store.
				StringBuffer sb = new StringBuffer();

				sb.append("<Login>");

				sb.append("<time>");
				sb.append(time);
				sb.append("</time>");

				sb.append("</Login>");

				Log.e("postLogin", sb.toString());

				String encoded_xml = null;
				try {
					encoded_xml = URLEncoder
							.encode(sb.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				String postlogindata = PreferencesConfig.getLoginData()
						+ encoded_xml;
				AnalysisDataController.postLogin(getBaseContext(),
						postlogindata);
				PreferencesConfig.putString("config_login_data", "");
				Log.e("postLogin", postlogindata);
			}
		} else {

			if (firstUse) {
				PreferencesConfig.putString("config_first_logintime", time);
			} else {

				StringBuffer sb = new StringBuffer();

				sb.append("<Login>");

				sb.append("<time>");
				sb.append(time);
				sb.append("</time>");

				sb.append("</Login>");

				String encoded_xml = null;
				try {
					encoded_xml = URLEncoder
							.encode(sb.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String postlogindata = PreferencesConfig.getLoginData()
						+ encoded_xml;
				PreferencesConfig.putString("config_login_data", postlogindata);
			}
		}
		// Cleared so any further login in this screen counts as a repeat login.
		firstUse = false;
	}

	@Override
	protected void onDestroy() {
		// Removes the pending timeout so its dialog cannot open after the activity is destroyed.
		getHandler().removeCallbacks(loginTimeout);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and sends WHAT_USER_QUIT at the front of the queue, the same
		// action as the timeout dialog's OK button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ThreadLogic.getInstance().sendMessageAtFront(ThreadLogic.WHAT_USER_QUIT);
			return true;
		} else {
			// Keys other than Back keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showToastMessage(int messageId) {
		Toast.makeText(getApplicationContext(), messageId, 3000).show();
	}

	/************************************************************************************
	 * 显示网络的对话框
	 */
	public void NetWorkDialog(String msg) {
		// The settings button opens wireless settings by action name; the cancel button's handler
		// has an empty body.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.network_fail_retry_later);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.setting,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(
								"android.settings.WIRELESS_SETTINGS");

						startActivity(intent);
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.show();
	}

	/**
	 * Shows a warning titled error_warning with the text from the given resource; endListener's
	 * empty body means the button adds no action here.
	 */
	private void showFailDialog(int failResId) {
		CustomDialog.showWarningDialog(
				this,
				SsoundApplication.getApplication().getString(
						R.string.error_warning),
				SsoundApplication.getApplication().getString(failResId),
				 SsoundApplication.getApplication()
		.getString(R.string.cancel), endListener);
	}

	/**
	 * Same as the resource version, but with a ready string such as a server description.
	 */
	private void showFailDialog(String failString) {
		CustomDialog.showWarningDialog(
				this,
				SsoundApplication.getApplication().getString(
						R.string.error_warning),
				failString,
				 SsoundApplication.getApplication()
		.getString(R.string.cancel), endListener);
	}

	/**
	 * Both title and content come from resources; the button uses the cancel label and
	 * endListener.
	 */
	private void showTextDialog(int titleResId, int contentResId) {
		CustomDialog.showWarningDialog(this, SsoundApplication
				.getApplication().getString(titleResId), SsoundApplication
				.getApplication().getString(contentResId),  SsoundApplication
		.getApplication()
		.getString(R.string.cancel), endListener);
	}

	/**
	 * Shared empty handler for the buttons of the warning dialogs shown by this screen.
	 */
	View.OnClickListener endListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		}
	};

	/****************************** 更新登录界面动画 *******************************/
	class PictureChangeTask extends AsyncTask<Object, Integer, Void> {

		/**
		 * The overlay and the image view come from the execute arguments at index 0 and 1 and are
		 * used again on the UI thread.
		 */
		private RelativeLayout layout;
		private ImageView imgv;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... arg0) {

			layout = (RelativeLayout) arg0[0];
			imgv = (ImageView) arg0[1];

			// While isLogining holds, frames 1, 2, 3 are published 300 ms apart: after 3, frame
			// becomes 4, which is over 3, so it resets to 1.
			int frame = 1;
			Integer[] progress;
			while (isLogining) {
				try {
					progress = new Integer[] { frame++ };
					publishProgress(progress);

					Thread.sleep(300);

					if (frame > 3) {
						frame = 1;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Once the loop ends because isLogining turned false, the overlay is hidden.
			if (!isLogining) {
				layout.setVisibility(View.GONE);
			}
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Frames 1 to 3 map to the three logo images; other values change nothing.
			switch (values[0]) {
			case 1:
				imgv.setImageResource(R.drawable.login_logo1);
				break;

			case 2:
				imgv.setImageResource(R.drawable.login_logo2);
				break;
			case 3:
				imgv.setImageResource(R.drawable.login_logo3);
				break;
			}
		}

	}
}
