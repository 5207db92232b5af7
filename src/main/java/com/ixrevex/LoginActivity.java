/*
 * Hosts a two-step phone login: a phone-number fragment, then a captcha fragment, both added to
 * the container view, with the title text tracking which step is showing. initActivityViews reads
 * the isLogin, canchangeuser and phone extras. When a phone is given, it skips the phone step and
 * opens the captcha fragment directly; otherwise it adds the phone fragment with those flags as
 * arguments. goToLogin uses fManager, so it must run after initActivityViews has set it.
 */
package com.ixrevex;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.fragment.InputCaptchaFragment;
import com.ixrevex.fragment.InputPhoneFragment;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {
	private TextView tvTitle;
	private FragmentManager fManager;
	private boolean isLogin;
	private boolean canChangeUser = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first pops a captcha step that was pushed onto the back stack; with nothing
				// stacked, it closes the activity.
				if (fManager.getBackStackEntryCount() > 0)
					fManager.popBackStack();
				else
					finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("输入手机号");
		fManager = getSupportFragmentManager();
		fManager.addOnBackStackChangedListener(new OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				// The back stack grows only through goToLogin with isFrom 1, so a nonempty stack
				// means the captcha step is showing.
				if (fManager.getBackStackEntryCount() > 0)
					tvTitle.setText("输入验证码");
				else
					tvTitle.setText("输入手机号");
			}
		});
		isLogin = getIntent().getBooleanExtra("isLogin", true);
		canChangeUser = getIntent().getBooleanExtra("canchangeuser", true);
		String phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			tvTitle.setText("输入验证码");
			// Passes isFrom 0, so this captcha fragment is not on the back stack and the back
			// button finishes the activity.
			goToLogin(phone,true,0);
		}else{
			InputPhoneFragment ipf = new InputPhoneFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLogin", isLogin);
			bundle.putBoolean("canchangeuser", canChangeUser);
			ipf.setArguments(bundle);
			FragmentTransaction fragmentTransaction = fManager
					.beginTransaction();
			fragmentTransaction.add(R.id.container, ipf);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Overwrites isLogin with the given value before passing it to the captcha fragment along with
	 * the phone.
	 */
	public void goToLogin(String phone,boolean isLogins,int isFrom) {
		isLogin = isLogins;
		InputCaptchaFragment caption = new InputCaptchaFragment();
		Bundle b = new Bundle();
		b.putString("phone", phone);
		b.putBoolean("isLogin", isLogin);
		caption.setArguments(b);
		FragmentTransaction fragmentTransaction = fManager.beginTransaction();
		fragmentTransaction.add(R.id.container, caption);
		// Only isFrom 1 pushes the captcha fragment onto the back stack. Back then removes it to
		// reveal the phone step, and the title listener switches the text back.
		if (isFrom==1){
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ReadSettingEntity rse = new ReadSettingEntity(this);
		RelativeLayout coverLay = (RelativeLayout) findViewById(R.id.dayNightCover);
		// Shows or hides the night overlay on every resume, so the current night setting is
		// applied each time the screen returns.
		if (rse.GetNightStatus()) 
			coverLay.setVisibility(View.VISIBLE);
		else 
			coverLay.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
