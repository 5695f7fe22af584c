/*
 * Runs the user's settings screen. It shows the portrait, nickname and phone number read from
 * PreferencesConfig, and has rows that open sub-pages, check for an update, switch account or
 * quit. Every click goes through one onClick switch on the view id. The about and feedback rows
 * open SettingPageActivity with a PAGE extra. The update check runs on a background thread that
 * sends its outcome as a Message to myHandler, which closes the loading dialog on the main thread
 * and shows the matching dialog. Nickname and portrait edits go to XmppManager and are then stored
 * locally.
 */
package com.garlero.ssound.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.Base64;
import com.garlero.common.HttpInterface;
import com.garlero.common.PublicUtil;
import com.garlero.domparse.ParseUpdateResult;
import com.garlero.domparse.UpdateResult;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.ssound.view.CustomDialog;
import com.garlero.xmpp.XmppManager;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SettingActivity";

	/**
	 * The what codes that checkUpdateThread sends to myHandler. The forced and available codes
	 * carry an UpdateResult in obj; the error and needless codes carry nothing.
	 */
	private static final int UPDATE_FORCE = 10;
	private static final int UPDATE_AVAIILABLE = 11;
	private static final int UPDATE_ERROR = 12;
	private static final int UPDATE_NEEDLESS = 13;

	private RelativeLayout itemAboutUs;
	private RelativeLayout itemLogout;
	private RelativeLayout itemFeedBack;
	private RelativeLayout itemUpdate;
	private Button closeBtn;
	/**
	 * Created by checkUpdate and dismissed by myHandler when a result message arrives.
	 */
	private CustomDialog mProgressDialog;

	private TextView userPhonenum;

	private EditText nameEd;
	private EditText userName;
	/** 用户头像 */
	private ImageView userPortrait;
	/**
	 * Bytes of the last picked portrait, set in onActivityResult. They are used for the XMPP
	 * avatar and for the local file copy.
	 */
	private byte[] mPortrait;

	/** 请求码 选择图片 */
	private static final int RESULT_LOAD_IMAGE = 1;

	/**
	 * 弹出昵称编辑框对话框监听事件
	 */
	DialogInterface.OnClickListener nameListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String nickname = nameEd.getText().toString();
			userName.setText(nickname);
			if (XmppManager.getXmppManager().setNicknameAvatarMood(nickname, null,
					null)) {
				PreferencesConfig.putString("user_nickname",
						nickname);
				Toast.makeText(SettingActivity.this, "编辑成功！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(SettingActivity.this, "编辑失败，请重新提交！",
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	/**
	 * Built with the no-argument constructor while the activity is created, so it binds to that
	 * thread's looper and handleMessage may touch dialogs and views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A screen closed before the answer has no window left for the dialogs.
			if (isFinishing()) {
				return;
			}
			// Dismissed before the switch, so every what code, including an unknown one, clears
			// the loading spinner.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			// Forced and optional updates show the same dialog. The null check skips a message
			// that arrives without a result.
			case UPDATE_FORCE:
			case UPDATE_AVAIILABLE:
				if (msg.obj != null) {
					UpdateResult updateResult = (UpdateResult) msg.obj;
					showupDataDialog(updateResult);
				}
				break;
			case UPDATE_ERROR:
				CustomDialog.showWarningDialog(SettingActivity.this,
						"提示",
						"抱歉，检查更新失败，请稍候再试。", "确定",
						null);
				break;
			case UPDATE_NEEDLESS:
				CustomDialog.showWarningDialog(SettingActivity.this,
						"提示",
						"当前版本为最新版本，不需要更新。", "确定",
						null);
				break;
			default:

				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		itemAboutUs = (RelativeLayout) findViewById(R.id.setting_page_about);
		itemLogout = (RelativeLayout) findViewById(R.id.setting_page_logout);
		itemFeedBack = (RelativeLayout) findViewById(R.id.setting_page_feedback);
		itemUpdate = (RelativeLayout) findViewById(R.id.setting_page_update);
		closeBtn = (Button) findViewById(R.id.btn_closeapplication);
		closeBtn.setOnClickListener(this);
		itemAboutUs.setOnClickListener(this);
		itemLogout.setOnClickListener(this);
		itemFeedBack.setOnClickListener(this);
		itemUpdate.setOnClickListener(this);

		userPortrait = (ImageView) findViewById(R.id.setting_user_img);
		userPortrait.setOnClickListener(this);

		// The stored portrait is shown with rounded corners. With no stored bitmap, the layout's
		// default image stays.
		Bitmap bitmap = PublicUtil.getUserPortrait();
		if (bitmap != null) {
			userPortrait.setImageBitmap(PublicUtil.getRoundedCornerBitmap(bitmap));
		}

		userName = (EditText) findViewById(R.id.setting_et_name);
		userName.setText(PreferencesConfig.getUserNickName());
		userName.setOnClickListener(this);

		userPhonenum = (TextView) findViewById(R.id.setting_user_phonenum);
		userPhonenum.setText(PreferencesConfig.getUserPhone());

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "=============>onSettingResume");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SettingPageActivity.class);

		switch (v.getId()) {
		case R.id.btn_closeapplication:
			{
			final CustomDialog closeDialog = new CustomDialog(this,
					R.layout.layout_dialog_warning);
			final View closeView = closeDialog.getCustomView();
			((TextView) closeView.findViewById(R.id.tv_warning_dialog_title))
					.setText(R.string.dialog_title_warning);
			((TextView) closeView.findViewById(R.id.tv_warning_dialog_content))
					.setText("您确定退出同声客户端？");
			// Hides the icon so the quit dialog shows only its title and text.
			closeView.findViewById(R.id.tv_warning_dialog_iconview)
					.setVisibility(View.GONE);
			closeView.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The activity finishes before WHAT_USER_QUIT is posted at the front of
							// the ThreadLogic queue, so this screen is already closing when that
							// message runs.
							closeDialog.dismiss();
							SettingActivity.this.finish();
							ThreadLogic.getInstance().sendMessageAtFront(ThreadLogic.WHAT_USER_QUIT);
						}
					});
			closeView.findViewById(R.id.btn_warning_dialog_cancel)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							closeDialog.dismiss();
						}
					});
			closeDialog.setCanceledOnTouchOutside(true);
			closeDialog.show();
			}

			break;
		case R.id.setting_page_about:
			intent.putExtra(SettingPageActivity.PAGE,
					SettingPageActivity.ABOUT_US);
			startActivity(intent);
			break;
		case R.id.setting_page_logout:

			showLogoutDialog();
			break;
		case R.id.setting_page_feedback:
			intent.putExtra(SettingPageActivity.PAGE,
					SettingPageActivity.FEEDBACK);
			startActivity(intent);
			break;

		case R.id.setting_page_update:
			checkUpdate();
			break;

		case R.id.setting_et_name:

			final CustomDialog dialog = new CustomDialog(this,
					R.layout.layout_dialog_warning);
			final View view = dialog.getCustomView();
			((TextView) view.findViewById(R.id.tv_warning_dialog_title))
					.setText(R.string.account_name);
			((TextView) view.findViewById(R.id.tv_warning_dialog_content))
					.setVisibility(View.GONE);
			// Reassigned each time the dialog opens, so the OK listener below reads the field of
			// the dialog now on screen.
			nameEd = (EditText) view.findViewById(R.id.et_warning_dialog_edittext);
			nameEd.setVisibility(View.VISIBLE);
			nameEd.setText(PreferencesConfig.getUserNickName());
			// Places the cursor after the prefilled nickname. For a stored name "abc" the
			// selection is 3.
			nameEd.setSelection(nameEd.getText().toString().length());
			view.findViewById(R.id.tv_warning_dialog_iconview).setBackgroundResource(
					android.R.drawable.ic_dialog_info);
			view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							String nickname = nameEd.getText().toString();
							// The field on screen is updated before the XMPP call, so it shows the
							// new name even when setNicknameAvatarMood returns false. Only a true
							// result stores the name under "user_nickname".
							userName.setText(nickname);
							if (XmppManager.getXmppManager().setNicknameAvatarMood(nickname,
									null, null)) {
								PreferencesConfig.putString(
										"user_nickname", nickname);
								Toast.makeText(SettingActivity.this, "编辑成功！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SettingActivity.this, "编辑失败，请重新提交！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;

		case R.id.setting_user_img:
			// Opens the system image picker on external images. The choice comes back to
			// onActivityResult with request code RESULT_LOAD_IMAGE.
			Intent imageIt = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(imageIt, RESULT_LOAD_IMAGE);
			break;

		default:
			break;
		}

	}

	/**
	 * Assigns mProgressDialog before starting the thread, so the handler finds it when the result
	 * arrives. Cancelling the dialog does not stop the thread, and its result dialog still
	 * appears.
	 */
	private void checkUpdate() {
		mProgressDialog = CustomDialog.createLoadingDialog(this, 0,
				SsoundApplication.getApplication().getString(R.string.checking_update),
				0, null, false);
		mProgressDialog.setCancelable(true);
		new checkUpdateThread().start();
	}

	/**
	 * OK opens the result's URL with ACTION_VIEW and does not dismiss the dialog; cancel, or a
	 * touch outside, dismisses it.
	 */
	private void showupDataDialog(final UpdateResult updateResult) {
		final CustomDialog dialog = new CustomDialog(this,
				R.layout.layout_dialog_warning);
		final View view = dialog.getCustomView();
		((TextView) view.findViewById(R.id.tv_warning_dialog_title))
				.setText(R.string.update_warning);
		TextView desc = ((TextView) view
				.findViewById(R.id.tv_warning_dialog_content));
		desc.setText("版本号：" + updateResult.getVersion());
		view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(View.GONE);
		view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(updateResult.getUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
		view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Maps the server reply to a what code. Result 1 with forced 1 gives UPDATE_FORCE, and forced
	 * 0 gives UPDATE_AVAIILABLE; any other forced value gives UPDATE_NEEDLESS. Result 0 gives
	 * UPDATE_NEEDLESS. Any other result, or any exception from the request or the parse, gives
	 * UPDATE_ERROR. For example, result 1 with forced 2 shows the "already latest" dialog.
	 */
	private class checkUpdateThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The stored version is sent to the update interface, which decides whether a newer
			// one exists.
			String version = PreferencesConfig.getVersion();

			// One Message is obtained before the try, and each branch sends it once.
			Message msg = myHandler.obtainMessage();
			try {
				UpdateResult updateResult = new ParseUpdateResult(
						HttpInterface.getInstance().checkUpdateInterface(version))
						.getUpdateResult();
				if (updateResult.getResult() == 1) {
					if ((updateResult.getForced() == 1)) {
						msg.what = UPDATE_FORCE;
						msg.obj = updateResult;
						myHandler.sendMessage(msg);

					} else if (updateResult.getForced() == 0) {
						msg.what = UPDATE_AVAIILABLE;
						msg.obj = updateResult;
						myHandler.sendMessage(msg);
					} else {
						msg.what = UPDATE_NEEDLESS;
						myHandler.sendMessage(msg);
					}
				} else if (updateResult.getResult() == 0) {
					msg.what = UPDATE_NEEDLESS;
					myHandler.sendMessage(msg);
				} else {
					msg.what = UPDATE_ERROR;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.what = UPDATE_ERROR;
				myHandler.sendMessage(msg);

				e.printStackTrace();
			}
		}
	};

	/**
	 * OK posts the logout message, then starts LoginActivity with the extra autoLogin set to
	 * false. It then finishes both this screen and its parent, so it expects to run inside a
	 * parent activity.
	 */
	private void showLogoutDialog() {
		final CustomDialog dialog = new CustomDialog(this,
				R.layout.layout_dialog_warning);
		final View view = dialog.getCustomView();
		((TextView) view.findViewById(R.id.tv_warning_dialog_title))
				.setText("确认切换账号？");
		((TextView) view.findViewById(R.id.tv_warning_dialog_content))
				.setText("切换账号后，同声需要手动启动和重新登录，是否切换？");
		view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(View.GONE);
		view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// WHAT_USER_LOGOUT is posted before the login screen starts, so it is at the
						// front of the queue when handled.
						ThreadLogic.getInstance().sendMessageAtFront(ThreadLogic.WHAT_USER_LOGOUT);

						Bundle bundle = new Bundle();
						bundle.putBoolean("autoLogin", false);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(SettingActivity.this, LoginActivity.class);
						startActivity(intent);
						dialog.dismiss();
						SettingActivity.this.finish();
						SettingActivity.this.getParent().finish();
					}
				});
		view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			// 在相册上选择完成后
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The compressed bitmap is shown rounded, while the unrounded bitmap is what gets
				// converted to bytes, uploaded and saved.
				Bitmap bitmap = PublicUtil.compressImage(SettingActivity.this, uri);
				userPortrait.setImageBitmap(PublicUtil.getRoundedCornerBitmap(bitmap));
				mPortrait = PublicUtil.Bitmap2Bytes(bitmap);

				// When Bitmap2Bytes gives null, the avatar call still goes out, with strBase64 at
				// its initial value.
				String strBase64 = "";
				if (mPortrait != null) {
					strBase64 = Base64.encodeBytes(mPortrait);
				}
				XmppManager.getXmppManager().setNicknameAvatarMood(null, strBase64,
						null);

				// The file is named from the user number. Its path is stored under
				// "user_portrait_uri" only when the write returns a file.
				File file = PublicUtil.writeImageToFile(mPortrait,
						PreferencesConfig.getUserNumber());
				if (file != null) {
					PreferencesConfig.putString("user_portrait_uri",
							file.getPath());
				}
			}
		}
	}

	/**
	 * BaseActivity hooks left empty; this screen does not react to data events or register
	 * listeners.
	 */
	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {

	}

	@Override
	public void registerListener() {

	}

	@Override
	public void unregisterListener() {

	}

}
