/*
 * Lets the user type a feedback message and submits it along with the user id and a device code
 * from CFun.getUUID. btnSubmit rejects blank text, and uploadData sends the message on a worker
 * thread. handler then turns the returned ZheStatus into a toast on the main thread and closes the
 * screen on status 200.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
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
import com.ixrevex.local.UserLocal;
import com.umeng.analytics.MobclickAgent;

import org.jsoup.helper.StringUtil;

/**
 * 添加反馈
 */
public class FeedBackWriteActivity extends BaseActivity {

	private Button btnLeft;
	private TextView tvTitle;
	private EditText etContent;
	/**
	 * Read once in initActivityViews and sent unchanged with each submission.
	 */
	private String mCode;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the activity has begun finishing are dropped without a
			// toast.
			if (!isFinishing()) {
				if (msg.what == 1) {
					ZheStatus zheStatus = (ZheStatus) msg.obj;
					if (zheStatus != null) {
						switch (zheStatus.getErrStatus()) {
						case 1:
							Toast.makeText(FeedBackWriteActivity.this, getString(R.string.error_sources), Toast.LENGTH_LONG)
									.show();
							break;
						case 8:
							Toast.makeText(FeedBackWriteActivity.this, getString(R.string.username_not_existing), Toast.LENGTH_LONG)
									.show();
							break;
						case 33:
							Toast.makeText(FeedBackWriteActivity.this, getString(R.string.error_code_33), Toast.LENGTH_LONG)
									.show();
							break;
						case 200:
							Toast.makeText(FeedBackWriteActivity.this, getString(R.string.sendSuccess), Toast.LENGTH_LONG)
									.show();
							finish();
							break;
						default:
							Toast.makeText(FeedBackWriteActivity.this, getString(R.string.error_unknown), Toast.LENGTH_LONG)
									.show();
							break;
						}
					} else {
						Toast.makeText(FeedBackWriteActivity.this, getString(R.string.error_not_network), Toast.LENGTH_LONG).show();
					}
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_write);

		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.advice));
		etContent = (EditText) findViewById(R.id.etContent);

		mCode = CFun.getUUID(this);
	}

	public void btnSubmit(View view) {
		// Text is trimmed before the blank check, so whitespace-only input shows the hint instead
		// of being sent.
		final String content = etContent.getText().toString().trim();
		if (StringUtil.isBlank(content)) {
			Toast.makeText(this, getString(R.string.feedback_hint), Toast.LENGTH_LONG).show();
		} else {
			uploadData(content);
		}
	}

	private void uploadData(final String content) {
		new Thread(new Runnable() { // 启动一个线程
			@Override
			public void run() {
				// Blocking network call made on this worker thread so the main thread stays
				// responsive; its result is always posted, null included.
				ZheStatus zheStatus = UserUtils.replyMessage(content,UserLocal.getInstance().getUser().getId(), mCode);
				handler.sendMessage(handler.obtainMessage(1, zheStatus));
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending result messages so no toast or finish runs after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Session statistics go to the analytics agent, then the night-mode cover is set from
		// saved settings.
		MobclickAgent.onResume(this);
		// 夜间模式还原状态
				ReadSettingEntity settingEntity = new ReadSettingEntity(this);
				RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
				if (settingEntity.GetNightStatus()) {
					dnCover.setVisibility(View.VISIBLE);
				} else {
					dnCover.setVisibility(View.GONE);
				}
	}	
}
