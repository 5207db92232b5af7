/*
 * Hosts the recharge flow as a stack of fragments in R.id.container: a type picker at the root,
 * then a denomination screen chosen by payment type, then a success screen. Forward steps add a
 * fragment on top and push one back-stack entry each, and a back-stack listener rewrites the title
 * from the entry count, so the title matches the screen only while every step pushes exactly one
 * entry. A "fromchannel" extra of 1 skips straight to the success screen. The night-mode cover is
 * refreshed on each resume.
 */
package com.ixrevex;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.constant.ReadConstant;
import com.ixrevex.fragment.RechargeDenominationFragment;
import com.ixrevex.fragment.RechargeDenominationFragmentWeiXin;
import com.ixrevex.fragment.RechargeSuccessFragment;
import com.ixrevex.fragment.RechargeTypeFragment;

public class RechargeActivity extends BaseActivity {
	private TextView tvTitle;
	private FragmentManager fragmentManager;
	/**
	 * Payment type from the last goToRechargeDenomination call; the back-stack listener reads it
	 * to title depth 1, and it stays 0 until that call.
	 */
	private int type;
	/**
	 * Set from the "fromchannel" intent extra; 1 means the screen opened directly on the success
	 * step.
	 */
	int fromChannel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		this.setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();

		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back pops one step while any entry exists; only at count 0 does it close the
				// activity.
				if (fragmentManager.getBackStackEntryCount() > 0)
					fragmentManager.popBackStack();
				else
					finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.choose_recharge_type));

		fragmentManager = getSupportFragmentManager();
		fragmentManager
				.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						int count = fragmentManager.getBackStackEntryCount();
						// Depth picks the title: 0 is the root, 1 is the denomination screen, or
						// the success screen when fromChannel is 1 because that path pushes it as
						// the first entry, and 2 is the success screen pushed over a denomination.
						switch (count) {
						case 0:
							tvTitle.setText(getString(R.string.choose_recharge_type));
							break;
						case 1:
							if (fromChannel == 1) {
								tvTitle.setText("充值成功");
							} else if(type==ReadConstant.TYPE_WEIXIN||type==ReadConstant.TYPE_XIANZAIWEIXIN){
								tvTitle.setText(getString(R.string.recharge_weixin));
							}else{
							tvTitle.setText(getString(R.string.recharge_zhifubao));}
							break;
						case 2:
							tvTitle.setText("充值成功");
							break;

						default:
							break;
						}
					}
				});

		fromChannel = getIntent().getIntExtra("fromchannel", 0);

		// A recreated screen gets its fragments back with its state; only a new one adds the first.
		boolean restored = fragmentManager.findFragmentById(R.id.container) != null;
		if (fromChannel == 1) {
			tvTitle.setText("充值成功");
			if (!restored)
				goToRechargeSuccess();
		} else if (!restored) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// The root picker is added without addToBackStack, so back-stack count 0 means it is
			// showing and no pop removes it.
			ft.add(R.id.container, new RechargeTypeFragment());
			ft.commit();
		}
	}

	// type 2 or 4 for weixin, others for alipay
	public void goToRechargeDenomination(int type) {
		this.type = type;
		if (type != ReadConstant.TYPE_WEIXIN && type != ReadConstant.TYPE_XIANZAIWEIXIN) {
			RechargeDenominationFragment rdFragment = new RechargeDenominationFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			rdFragment.setArguments(bundle);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.msp_right_in, R.anim.msp_right_out);
			// Added rather than replaced, so the previous fragment stays underneath and reappears
			// when this entry is popped.
			ft.add(R.id.container, rdFragment);
			ft.addToBackStack(null);
			ft.commit();
		} else {
			RechargeDenominationFragmentWeiXin rdFragment = new RechargeDenominationFragmentWeiXin();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			rdFragment.setArguments(bundle);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.msp_right_in, R.anim.msp_right_out);
			ft.add(R.id.container, rdFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public void goToRechargeSuccess() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.msp_right_in, R.anim.msp_right_out);
		RechargeSuccessFragment successFragment = new RechargeSuccessFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fromchannel", fromChannel);
		successFragment.setArguments(bundle);
		ft.add(R.id.container, successFragment);
		ft.addToBackStack(null);
		// commitAllowingStateLoss lets this run after the activity has saved its state, for
		// example from initActivityViews or a late result, instead of throwing; such a transaction
		// can be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}
	
	public void back() {
		// popBackStack only queues one pop per call, so the count is read once up front; with 2
		// entries the loop queues two pops and returns to the root.
		int count = fragmentManager.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			fragmentManager.popBackStack();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity;
		settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		// Read on every resume so a night setting changed on another screen shows when the user
		// comes back.
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}
}
