/*
 * Screen for writing a comment on one book. The book id arrives as the intent extra bookId and is
 * 0 when absent. btnSubmit checks the text, and uploadData sends it with UserUtils.saveComment on
 * a worker thread. The ZheStatus result comes back as message 1 to the handler, which dismisses
 * the loading dialog and maps the status code to a toast, closing the screen only on 200.
 * onDestroy drops any queued message so it is not handled after the screen is gone.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;
import com.umeng.analytics.MobclickAgent;

import org.jsoup.helper.StringUtil;

public class WriteCommentActivity extends BaseActivity {

	private int bookId;
	private EditText etContent;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		bookId = getIntent().getIntExtra("bookId", 0);
		dialog = new UserLoadDialog(WriteCommentActivity.this,
				R.style.loading_dialog);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.write_comment));
		etContent = (EditText) findViewById(R.id.etContent);
	}

	public void btnSubmit(View view) {
		String content = etContent.getText().toString().trim();
		// Rejects empty or whitespace-only text and anything under 5 characters after trimming;
		// for example "good" (4) fails and "great" (5) passes.
		if (StringUtil.isBlank(content) || content.length() < 5) {
			showToast(R.string.write_comment_hint);
			return;
		}
		this.uploadData(content);
	}

	private void uploadData(final String content) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays 0 when no user is stored locally, and 0 is then sent as the user id.
				int uId = 0;
				if (UserLocal.getInstance().getUser() != null) {
					uId = UserLocal.getInstance().getUser().getId();
				}
				ZheStatus zheStatus = UserUtils.saveComment(content, uId,
						bookId);
				handler.sendMessage(handler.obtainMessage(1, zheStatus));
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed before the finishing check, so it is closed even when the
			// screen is already finishing.
			if (dialog != null) {
				dialog.dismiss();
			}
			// A screen that is already closing shows no toast and starts no login screen.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				ZheStatus zheStatus = (ZheStatus) msg.obj;
				if (zheStatus != null) {
					switch (zheStatus.getErrStatus()) {
					case 200:
						showToast(R.string.commendSuccess);
						finish();
						break;
					case 1:
						showToast(R.string.error_sources);
						break;
					case 2:
						// Status 2 opens the login screen but leaves this screen open with the
						// typed text.
						showToast("登录后即可评论");
						startActivity(new Intent(context,LoginActivityOther.class));
						break;
					case 8:
						showToast(R.string.username_not_existing);
						break;
					case 19:
						showToast(R.string.error_code_19);
						break;
					default:
						showToast(zheStatus.getErrorMessage());
						break;
					}
				} else {
					showToast(R.string.error_unknown);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any result message still queued, so the handler does not toast or start a screen
		// for a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ReadSettingEntity settingEntity= new ReadSettingEntity(this);
		RelativeLayout dnCover=(RelativeLayout)findViewById(R.id.dayNightCover);
		if(settingEntity.GetNightStatus()){
			dnCover.setVisibility(View.VISIBLE);
		}else{
			dnCover.setVisibility(View.GONE);
		}
	}
}
