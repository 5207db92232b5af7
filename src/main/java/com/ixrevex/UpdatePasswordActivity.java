/*
 * Lets the signed-in user change password: the form is checked on the main thread, both passwords
 * pass through CFun.MD5, and UserUtils.changePassWord runs on a new thread. Its ZheStatus comes
 * back through the handler as message 1, which hides the loading dialog and either toasts success
 * and closes or shows the server's error text. The dialog is created in initActivityViews before
 * the button that shows it is wired, and queued messages are dropped in onDestroy.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.MyConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

import org.jsoup.helper.StringUtil;

public class UpdatePasswordActivity extends BaseActivity {
	private Dialog dialog;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first so the loading dialog goes away on every result, even when the
			// activity is already finishing.
			if(dialog!=null)
				dialog.dismiss();
			// Skips toasts and finish once the activity is closing, since the result can arrive
			// after the user has left.
			if (!UpdatePasswordActivity.this.isFinishing() && msg.what == 1) {
				ZheStatus status = (ZheStatus) msg.obj;
				if (status != null) {				
					// Only errStatus 200 counts as success; any other value shows the message
					// carried in the status.
					if (status.getErrStatus() == 200) {
						showToast(R.string.password_success);
						finish();
					} else {
						showToast(status.getErrorMessage());
					}
				} else {
					// A null status gets the generic unknown-error toast, shown long.
					Toast.makeText(UpdatePasswordActivity.this,
							getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		this.setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		dialog=new DefaultLoadDialog(this, R.style.loading_dialog);

		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.update_password));

		final EditText etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		final EditText etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		final EditText etAffirmPassword = (EditText) findViewById(R.id.etAffirmPassword);

		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in field order and stop at the first failure, so one tap shows at
				// most one toast.
				String oldPassword = etOldPassword.getText().toString().trim();
				if (StringUtil.isBlank(oldPassword)) {
					Toast.makeText(UpdatePasswordActivity.this,
							getString(R.string.please) + getString(R.string.input_old_password),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Both bounds are inclusive: a length equal to PASSWORD_MINIMUM or
				// PASSWORD_MAXIMUM passes.
				if (oldPassword.length() < MyConstant.PASSWORD_MINIMUM || oldPassword.length() > MyConstant.PASSWORD_MAXIMUM) {
					Toast.makeText(UpdatePasswordActivity.this,
							getString(R.string.check_password), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				String newPassword = etNewPassword.getText().toString().trim();
				if (StringUtil.isBlank(newPassword)) {
					Toast.makeText(UpdatePasswordActivity.this,
							getString(R.string.please) + getString(R.string.input_new_password),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (newPassword.length() < MyConstant.PASSWORD_MINIMUM || newPassword.length() > MyConstant.PASSWORD_MAXIMUM) {

					Toast.makeText(UpdatePasswordActivity.this,
							getString(R.string.check_password), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				String affirmPassword = etAffirmPassword.getText().toString()
						.trim();
				if (StringUtil.isBlank(affirmPassword)) {
					Toast.makeText(UpdatePasswordActivity.this,
							getString(R.string.please) + getString(R.string.input_affirm_password),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Compared on the trimmed plain text, before hashing, so surrounding spaces cannot
				// cause a mismatch.
				if (!affirmPassword.equals(newPassword)) {
					Toast.makeText(UpdatePasswordActivity.this,
							getString(R.string.check_affirm_password), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Only the hashed forms are passed on; UpdatePassword never receives the typed
				// text.
				oldPassword = CFun.MD5(oldPassword);
				newPassword = CFun.MD5(newPassword);

				UpdatePassword(oldPassword, newPassword);
			}
		});
	}

	private void UpdatePassword(final String oldPWD, final String newPWD) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user id is read from UserLocal on the worker thread at request time.
				ZheStatus obj = UserUtils.changePassWord(UserLocal.getInstance()
						.getUser().getId(), oldPWD, newPWD);
				// Posting to handler moves the result onto the main thread, where the views and
				// dialog may be touched.
				handler.sendMessage(handler.obtainMessage(1, obj));
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps a result that arrives after destruction from being
		// handled; the worker thread itself keeps running.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity;
		settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		// Cover visibility follows the night setting each time the screen resumes.
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}
}
