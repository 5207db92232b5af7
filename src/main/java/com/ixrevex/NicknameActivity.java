/*
 * Lets the signed-in user change their nickname. The field is prefilled from the user stored in
 * UserLocal, and btnSubmit starts a background call to UserUtils.updateNickname. The result comes
 * back to the UI thread as message 1 on the handler, which hides the dialog and either saves the
 * name and closes the screen or shows a toast. The nickname field is shared by the submit path and
 * the handler, so the handler saves the value that was last submitted.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;

/**
 *用户昵称页
 */
public class NicknameActivity extends BaseActivity {

	private EditText etContent;
	private User user;
	private String nickname;
	private Dialog dialog;
	
	/**
	 * Runs on the main thread for the message posted by uploadData. The dialog is dismissed first
	 * so it is hidden whichever branch follows, and nothing else runs once the activity is
	 * finishing.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(dialog!=null) dialog.dismiss();
			if(!isFinishing()){
				if(msg.what==1){
					ZheStatus zheStatus = (ZheStatus) msg.obj;
					if(zheStatus!=null){
						switch (zheStatus.getErrStatus()) {
						case 200:
							// Only status 200 saves the name locally and closes the screen. Status
							// 9 shows a duplicate-name message and any other code shows a generic
							// error.
							UserLocal.getInstance().setNickname(nickname);
							showToast(R.string.success);
							finish();
							break;
						case 9:
							showToast("该昵称已存在");
							break;
						default:
							showToast(R.string.error_unknown);
							break;
						}
					} else {
						showToast(R.string.error_not_network);
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		
		dialog = new UserLoadDialog(this, R.style.loading_dialog);
		
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.nickname));
		
		etContent = (EditText) findViewById(R.id.etContent);
		user = UserLocal.getInstance().getUser();
		nickname = user.getNickname();
		if(!TextUtils.isEmpty(nickname)) etContent.setText(nickname);
	}

	/**
	 * Click handler bound from the layout by name. It uploads only a non-blank trimmed name that
	 * differs from the stored one; for example, "  Tom " with stored "Tom" trims to "Tom" and
	 * nothing is sent.
	 */
	public void btnSubmit(View view){
		nickname = etContent.getText().toString().trim();
		if(!TextUtils.isEmpty(nickname) && (TextUtils.isEmpty(user.getNickname()) || !nickname.equals(user.getNickname())))
			uploadData();
	}
	
	private void uploadData(){
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result, possibly null, is posted as message 1 to the handler, which turns
				// null into the network-error toast.
				ZheStatus zheStatus = UserUtils.updateNickname(UserLocal.getInstance().getUser().getId(), nickname);
				handler.sendMessage(handler.obtainMessage(1, zheStatus));
			}
		}).start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover=(RelativeLayout)findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus())
		{
			dnCover.setVisibility(View.VISIBLE);	
		}
		else
		{
			dnCover.setVisibility(View.GONE);
		}
	}
}
