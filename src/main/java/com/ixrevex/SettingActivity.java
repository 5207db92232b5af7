package com.ixrevex;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.ixrevex.entities.ReadSettingEntity;

/**
 * 阅读设置。各项写入 ReadSettingEntity 读取的 "iReadSetting" 文件(列表项存字符串，开关存布尔)，
 * 回到阅读界面时 onResume 重新读取。
 */
public class SettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("isFull", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_setting);
		getPreferenceManager().setSharedPreferencesName(ReadSettingEntity.FILENAME);
		addPreferencesFromResource(R.xml.setting_preference);
	}
}
