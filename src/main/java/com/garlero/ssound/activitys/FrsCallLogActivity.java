/*
 * Shows the user's call-log history from DataLogic in a list and lets them reopen, delete or clear
 * entries. Tapping a row copies its contacts and meeting name into shared singletons and opens
 * FrsMeetingActivity. A long press asks for confirmation, remembers the chosen row, and sends a
 * delete request to DataLogic. The answer comes back through handleDataEvent, which then removes
 * the row from the database and the list. The options menu clears all logs the same way. Worker
 * threads post their results to mHandler, which shows any failure on the UI thread.
 */
package com.garlero.ssound.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.ContactTools;
import com.garlero.meeting.MeetingManager;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.adapter.FrsCallLogsAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.FrsCallLogsEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.http.PanInterfaceController;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.view.CustomDialog;
import com.garlero.ssound.xml.Respone;
import com.garlero.ssound.xml.ResponeResult;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FrsCallLogActivity extends BaseActivity {

	private static final String TAG = "FrsCallLogActivity";

	private FrsCallLogsAdapter frscallLogsAdapter;

	/**
	 * Holds the list object returned by DataLogic.getFrsCallLogList(), and the adapter is given
	 * this same reference. In-place removes therefore appear after notifyDataSetChanged. Because
	 * the field is static, it is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	private static List<FrsCallLogsEntity> frscallLogsList;

	/** 历史记录列表项目序号 */
	private int mCallLogItemIndex;
	/** The row whose delete was last requested; the answer to that request removes this row. */
	private FrsCallLogsEntity mDeletingCallLog;
	/**
	 * Created lazily by showProgressDialog and then reused. Every message handled by mHandler
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Message codes posted by the worker threads to mHandler. The ONE pair answers a single-row
	 * delete and the ALL pair answers a clear-all; SUCESS messages carry no obj, and FAIL messages
	 * may carry the server's description.
	 */
	private static final int GETDELETEONESUCESS = 1001;
	private static final int GETDELETEONEFAIL = 1002;
	private static final int GETDELETEALLSUCESS = 1003;
	private static final int GETDELETEALLFAIL = 1004;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frscalllog);
		initView();

	}

	/**
	 * The adapter and frscallLogsList share one list object, so later changes to that list show
	 * here without calling setData again.
	 */
	private void initView() {
		ListView percallloglist = (ListView) findViewById(R.id.frs_calllog_list);
		frscallLogsAdapter = new FrsCallLogsAdapter(this);
		frscallLogsList = DataLogic.getInstance().getFrsCallLogList();
		frscallLogsAdapter.setData(frscallLogsList);
		percallloglist.setAdapter(frscallLogsAdapter);
		percallloglist.setOnItemClickListener(listItemClickListener);
		percallloglist.setOnItemLongClickListener(mItemLongClickLinstener);

	}

	/**
	 * 处理历史记录列表项点击事件
	 */
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			// The click position is used directly as an index into frscallLogsList, the same list
			// given to the adapter.
			FrsCallLogsEntity frsCalllogs = frscallLogsList.get(position);
			String phoneList = frsCalllogs.getPhoneList();

			Intent intent = new Intent();
			intent.setClass(FrsCallLogActivity.this, FrsMeetingActivity.class);
			intent.putExtra("key", "3");
			// The meeting's contacts are worked out from the row's phone list and stored
			// statically on DataLogic before the activity starts, not passed in the intent.
			DataLogic.setAddContactList(DataLogic.getInstance().getContactInfo(phoneList));
			// getType() must not be null here. A type of "1" sends cora "1", and any other value
			// sends "0".
			if (frsCalllogs.getType().equals("1")) {
				intent.putExtra("cora", "1");
			} else {
				intent.putExtra("cora", "0");
			}
			// The meeting name goes to the MeetingManager singleton rather than into the intent
			// extras.
			MeetingManager.getMeetingManager().setMeetingName(frsCalllogs.getMeetingName());
			intent.putExtra("buddy", frsCalllogs.getPhone());
			FrsCallLogActivity.this.startActivity(intent);

		}
	};

	private AdapterView.OnItemLongClickListener mItemLongClickLinstener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the index is stored; the confirm handler checks its range again before reading
			// the row. Returning true consumes the long press, so the normal item click does not
			// also fire.
			mCallLogItemIndex = position;
			showQuitDialog();
			return true;
		}
	};

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		// Events from any sender other than the DataLogic singleton are ignored.
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			// A meeting record (DataLogic has stored it) reloads the list; calls come this way too.
			case DataLogic.WHAT_UI_ADD_CALL_LOG_ADAPTER:// 初始化历史记录列表
				// Only an FrsChatEntity payload triggers a reload. The list reference is fetched
				// again and handed to the adapter again, because DataLogic may return a different
				// object.
				if (obj instanceof FrsChatEntity) {
					frscallLogsList = DataLogic.getInstance().getFrsCallLogList();
					frscallLogsAdapter.setData(frscallLogsList);
					if (PreferencesConfig.LOG_ENABLE)
						Log.w(TAG, "CALL_LOG_ADAPTER over");
				}
				break;
			case DataLogic.WHAT_MEETING_DELETECALLLOG:// 删除历史记录列表
				if (obj != null) {
					// The payload must be an Integer result code. Zero removes the pending row;
					// any other value leaves the row in place and shows the failure dialog.
					if (((Integer) obj).intValue() == 0) {
						// The row is the one whose delete was requested, whatever was pressed since.
						// A result of 0 means the delete succeeded, so the row is removed from the
						// database and from the shared list, and is then broadcast.
						FrsCallLogsEntity callLog = mDeletingCallLog;
						if (callLog != null) {
							DbHelper.getInstance().deleteCallLog(callLog.getId());
							frscallLogsList.remove(callLog);
							frscallLogsAdapter.notifyDataSetChanged();
							// The payload of the refresh message is the removed entity itself.
							DataLogic.getInstance().sendMessage(
									DataLogic.WHAT_UI_UPDATE_CALL_LOG_ADAPTER, callLog); // 发送刷新消息
						}
					} else {
						View.OnClickListener endListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}

						};
						CustomDialog.showWarningDialog(FrsCallLogActivity.this, "删除失败",
								SsoundApplication.getApplication().getString(R.string.frs_delete_callLog_fail),
								SsoundApplication.getApplication().getString(R.string.cancel), endListener);
					}
				}
				break;
			case DataLogic.WHAT_MEETING_ALL_DELETECALLLOGS:// 清空历史记录列表
				if (obj != null) {
					// On success the user sees a toast, then the database table and the shared
					// list are both cleared.
					if (((Integer) obj).intValue() == 0) {
						Toast.makeText(this, R.string.menu_clear_calllog_list, Toast.LENGTH_SHORT).show();
						DbHelper.getInstance().clearCallLogList();
						frscallLogsList.clear();
					} else {
						View.OnClickListener endListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}

						};
						CustomDialog.showWarningDialog(FrsCallLogActivity.this, "删除失败",
								SsoundApplication.getApplication().getString(R.string.frs_delete_callLog_fail),
								SsoundApplication.getApplication().getString(R.string.cancel), endListener);
					}
				}

				break;

			case DataLogic.WHAT_CLEAR_CALLLOG_LIST:// 清空列表显示
				// Clears only the rows the adapter shows; it does not touch the database or
				// frscallLogsList.
				frscallLogsAdapter.clearCallLogList();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Builds the confirmation from the warning layout with its icon hidden. OK requests the
	 * delete. Cancel or a touch outside only dismisses the dialog, leaving mCallLogItemIndex and
	 * mDeletingCallLog as they were.
	 */
	private void showQuitDialog() {
		final CustomDialog dialog = new CustomDialog(this, R.layout.layout_dialog_warning);
		View view = dialog.getCustomView();

		// 初始化控件
		TextView mTitle = (TextView) view.findViewById(R.id.tv_warning_dialog_title);
		TextView mMessage = (TextView) view.findViewById(R.id.tv_warning_dialog_content);
		mTitle.setText(R.string.dialog_title_warning);
		mMessage.setText(R.string.dialog_message_delete);
		view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(View.GONE);
		view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The list can change between the long press and the confirmation, so the index is
				// range-checked again before lookup. The delete itself is only requested here; the
				// row is removed when the answer arrives in handleDataEvent.
				if (mCallLogItemIndex >= 0 && mCallLogItemIndex < frscallLogsList.size()) {
					FrsCallLogsEntity callLog = frscallLogsList.get(mCallLogItemIndex);
					if (callLog != null) {
						mDeletingCallLog = callLog;
						DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_DELETECALLLOG, callLog);
					}
				}
			}
		});
		view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The positive button follows the same path as the OK button in showQuitDialog: check the
	 * range, remember the row, then send the delete request.
	 */
	private DialogInterface.OnClickListener dialogClickLinstener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (mCallLogItemIndex >= 0 && mCallLogItemIndex < frscallLogsList.size()) {
					FrsCallLogsEntity callLog = frscallLogsList.get(mCallLogItemIndex);
					if (callLog != null) {
						mDeletingCallLog = callLog;
						DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_DELETECALLLOG, callLog);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK and non-null data is handled. The picked contact is
		// forwarded as WHAT_ADD_NATIVE_CONTACT after a 200 ms delay.
		if (requestCode == 2) {
			if (data != null) {
				// Data 包含了联系人的id
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_ADD_NATIVE_CONTACT,
							ContactTools.getNativeContact(this, uri), 200L);
				}
			}
		}
	}

	/**
	 * One dialog instance is reused, with a new message each time. It cannot be cancelled by back
	 * or an outside touch. Its "取消" button has an empty handler, but like any AlertDialog button
	 * it still closes the dialog.
	 */
	private void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		// The null and isShowing checks let mHandler call this for every message, even when no
		// progress dialog was shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Asks the server to delete all call logs for the current user and reports to mHandler.
	 */
	public class deleteALLCallLogsThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = Message.obtain();
			Respone result;
			try {
				// The raw reply is parsed by ResponeResult. A code of 0 posts success with no obj.
				// Any other code posts failure with the server's description as obj.
				result = new ResponeResult(PanInterfaceController.getInstance().sendDeleteALLCallLogReportInterface(
						PreferencesConfig.getUserNumber())).getRsp();
				if (result.getCode() == 0) {
					msg.what = GETDELETEALLSUCESS;
					mHandler.sendMessage(msg);
				} else {
					msg.what = GETDELETEALLFAIL;
					msg.obj = result.getDesc();
					mHandler.sendMessage(msg);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Any other exception posts failure with no obj, so mHandler falls back to the
				// frs_delete_callLog_fail string.
				msg.what = GETDELETEALLFAIL;
				mHandler.sendMessage(msg);
			}
		}

	}

	public class deleteCallLogThread extends Thread {

		/**
		 * The meeting id and date are sent to the server together with the current user number to
		 * pick out the one log to delete.
		 */
		String phonemeetingId;
		String phonedate;

		public deleteCallLogThread(String meetingId, String date) {
			this.phonemeetingId = meetingId;
			this.phonedate = date;

		}

		@Override
		public void run() {
			super.run();
			Message msg = Message.obtain();
			Respone result;

			try {

				result = new ResponeResult(PanInterfaceController.getInstance().sendDeleteCallLogReportInterface(
						PreferencesConfig.getUserNumber(), this.phonemeetingId, this.phonedate)).getRsp();
				if (result.getCode() == 0) {
					msg.what = GETDELETEONESUCESS;
					mHandler.sendMessage(msg);
				} else {
					msg.what = GETDELETEONEFAIL;
					msg.obj = result.getDesc();
					mHandler.sendMessage(msg);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (Exception e) {
				msg.what = GETDELETEONEFAIL;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it. As a field
	 * initializer it runs on the activity's main thread, so results from the worker threads can
	 * safely show dialogs here.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case GETDELETEONESUCESS:
				break;
			case GETDELETEONEFAIL:

				View.OnClickListener endListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}

				};
				// The server's description is shown when it is non-empty. A null or empty obj, as
				// posted by the exception path, uses the resource string instead.
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					CustomDialog.showWarningDialog(FrsCallLogActivity.this, "删除失败", msg.obj.toString(),
							SsoundApplication.getApplication().getString(R.string.cancel), endListener);
				} else {
					CustomDialog.showWarningDialog(FrsCallLogActivity.this, "删除失败",
							SsoundApplication.getApplication().getString(R.string.frs_delete_callLog_fail),
							SsoundApplication.getApplication().getString(R.string.cancel), endListener);
				}
				break;
			case GETDELETEALLSUCESS:
				break;
			case GETDELETEALLFAIL:

				View.OnClickListener endListener1 = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}

				};
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					CustomDialog.showWarningDialog(FrsCallLogActivity.this, "删除失败", msg.obj.toString(),
							SsoundApplication.getApplication().getString(R.string.cancel), endListener1);
				} else {
					CustomDialog.showWarningDialog(FrsCallLogActivity.this, "删除失败",
							SsoundApplication.getApplication().getString(R.string.frs_delete_callLog_fail),
							SsoundApplication.getApplication().getString(R.string.cancel), endListener1);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * This and the two overloads below build a plain AlertDialog whose only button, close, just
	 * dismisses it. They differ only in whether a title is set and whether the message is a
	 * resource id or text.
	 */
	private void showFailDialog(int message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(message);
		ad.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.create().show();
	}

	private void showFailDialog(String title, String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.create().show();
	}

	private void showFailDialog(String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(message);
		ad.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the single menu entry, group 0, item id 1, labelled with the clear-list string.
		menu.add(0, 1, 0, R.string.menu_clear_calllog_list);
		return true;
	}

	/**
	 * The selected item is not checked; item 1 is the only one added. The payload is the user
	 * number, and the answer is handled under WHAT_MEETING_ALL_DELETECALLLOGS in handleDataEvent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 清空: on the web service first, then (on its answer) here
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_ALL_DELETECALLLOGS,
				PreferencesConfig.getUserNumber());
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "=============>onFrsCallLogResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (PreferencesConfig.LOG_ENABLE) {
			Log.i(TAG, "=============>onDestroy");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and the activity is not finished, so its list and listener registration
		// stay in place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按手机Back键退到后台
			SsoundApplication.getApplication().moveToBackground(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void registerListener() {
		// Registers with DataLogic so that handleDataEvent receives its events.
		DataLogic.getInstance().addListener(this);
	}

	/**
	 * Once this activity is removed from DataLogic, handleDataEvent no longer receives delete
	 * answers or list refreshes.
	 */
	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);

	}
}
