/*
 * Shows a book classification screen. The "sex" value from the launching intent is handed to a
 * BookClassFragment that fills the container. The left button closes the screen, and each resume
 * shows or hides a night-mode cover according to the saved reading settings.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.fragment.BookClassFragment;
import com.umeng.analytics.MobclickAgent;

public class BookClassActivity extends BaseActivity {

	private int sex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookclassactivity);
		setSwipeAnyWhere(true);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initActivityViews() {
		this.findViewById(R.id.btnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		TextView title = (TextView) this.findViewById(R.id.tvTitle);
		title.setText(this.getString(R.string.classify));

		Intent intent = this.getIntent();
		// Falls back to 1 when the launching intent carries no "sex" extra.
		sex = intent.getIntExtra("sex", 1);

		BookClassFragment fragments = new BookClassFragment();

		Bundle bundle = new Bundle();
		// The value is passed on under the same key it was read from.
		bundle.putInt("sex", sex);
		fragments.setArguments(bundle);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.container, fragments);
		// Unlike commit, this does not throw if state was already saved, but the replacement can
		// then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Settings are read again on every resume, so a night-mode change made on another screen
		// shows on return.
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		// 设置夜间模式的半透明蒙板
		RelativeLayout dnCover = (RelativeLayout) this
				.findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}
}
