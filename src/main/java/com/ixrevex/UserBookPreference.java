/*
 * Shows male and female images, highlights the choice stored in CommonLocal, and on a tap saves
 * the new choice as 1 for male or 2 for female and closes at once. Views are wired directly in
 * onCreate.
 */
package com.ixrevex;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.local.CommonLocal;

public class UserBookPreference extends BaseActivity implements View.OnClickListener {
	private ImageView ivMale;
	private ImageView ivFemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid_viewpager_item);
		this.setSwipeAnyWhere(true);
		ivMale = (ImageView) this.findViewById(R.id.ivMale);
		ivMale.setOnClickListener(this);
		ivFemale = (ImageView) this.findViewById(R.id.ivFemale);
		ivFemale.setOnClickListener(this);
		int sex = CommonLocal.getInstance().getSex();
		// Any stored value other than 1, not just 2, highlights the female image.
		if (sex == 1) {
			ivMale.setImageResource(R.drawable.sex_gg_on);
		} else {
			ivFemale.setImageResource(R.drawable.sex_mm_on);
		}
	}

	@Override
	public void onClick(View v) {
		boolean isMale = v.getId() == R.id.ivMale;
		// Looks the tapped view up by its own id, so iv is the image just tapped; the other image
		// is switched off explicitly.
		ImageView iv = (ImageView) this.findViewById(v.getId());
		if (isMale) {
			iv.setImageResource(R.drawable.sex_gg_on);
			ivFemale.setImageResource(R.drawable.sex_mm);
		} else {
			iv.setImageResource(R.drawable.sex_mm_on);
			ivMale.setImageResource(R.drawable.sex_gg);
		}
		// Saved before finish; the image swap above is only briefly visible because the activity
		// closes right after.
		CommonLocal.getInstance().setSex(isMale ? 1 : 2);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity;
		settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}
}
