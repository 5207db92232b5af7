/*
 * Shows a first-run guide pager whose last page asks the user to pick male or female, then records
 * the choice and opens MainActivity. onCreate checks the stored guide flag first and goes straight
 * to MainActivity when it is above zero. Otherwise it builds the page views, the indicator dots
 * and the pager in that order, because the adapter serves the prebuilt views and the page listener
 * indexes into dots. A tap on either gender image seeds the database with that gender's book list,
 * sets the guide flag to 1, and passes the choice to MainActivity as the isMale extra.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.ImageUtil;

import java.util.Date;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnClickListener {
	/**
	 * Background drawables, one per page; the length sets the page count, the views array size and
	 * the dot count. With a single entry, the only page is also the last, gender-choice page.
	 */
	private final int[] bgs = new int[] { R.drawable.z3 };
	private View[] views = new View[bgs.length];
	private ImageView ivMale;
	private ImageView ivFemale;
	private ImageView[] dots;
	/**
	 * Index of the dot currently highlighted; starts at 0 to match the dot initDots turns on.
	 */
	private int currentPosition = 0;
	private LayoutInflater inflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已选过性别的用户直接进入主页面
		if (CommonLocal.getInstance().getGuide() > 0) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning here keeps the layout and pager setup from running on an activity that is
			// already finishing.
			return;
		}
		setContentView(R.layout.activity_guid);
		initPagerViews();
		initDots();
		initViewPager();
	}

	@SuppressLint("InflateParams")
	private void initPagerViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView iv;
		int size = bgs.length;
		for (int i = 0; i < size; i++) {
			// Only the last page inflates the layout holding the gender buttons, so ivMale and
			// ivFemale are assigned only here. Earlier pages are plain full-screen, center-cropped
			// images.
			if (i == size - 1) {
				View v = inflater.inflate(R.layout.guid_viewpager_item, null);
				iv = (ImageView) v.findViewById(R.id.ivBg);
				iv.setImageBitmap(ImageUtil
						.getImageFromResource(this, bgs[i], 0, 0));

				ivMale = (ImageView) v.findViewById(R.id.ivMale);
				ivMale.setOnClickListener(this);
				ivFemale = (ImageView) v.findViewById(R.id.ivFemale);
				ivFemale.setOnClickListener(this);
				views[i] = v;
			} else {
				iv = new ImageView(this);
				iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				iv.setScaleType(ScaleType.CENTER_CROP);
				iv.setImageBitmap(ImageUtil.getImageFromResource(this, bgs[i],
						0, 0));
				views[i] = iv;
			}
		}
	}

	private void initDots() {
		LinearLayout llDots = (LinearLayout) findViewById(R.id.llDots);
		int size = bgs.length;
		int padding = applyDimension(5);
		dots = new ImageView[size];
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(this);
			// The first dot starts highlighted, matching currentPosition of 0.
			if (i == 0)
				iv.setImageResource(R.drawable.dot_red_on);
			else
				iv.setImageResource(R.drawable.dot_red);
			iv.setPadding(padding, padding, padding, padding);
			dots[i] = iv;
			llDots.addView(iv);
		}
	}

	private void initViewPager() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions outside the dots array are ignored rather than indexed.
				if (position < 0 || position >= bgs.length)
					return;
				// Moves the highlight. For example, going from page 0 to page 1 turns dot 0 off,
				// turns dot 1 on and stores 1.
				if (position != currentPosition) {
					dots[currentPosition].setImageResource(R.drawable.dot_red);
					dots[position].setImageResource(R.drawable.dot_red_on);
					currentPosition = position;
				}
			}
		});
	}

	// 填充ViewPager的数据适配器
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Each page view is built once in initPagerViews and reused. instantiateItem attaches it
		 * and returns the view itself as the page key, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views[position]);
			return views[position];
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views[position]);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		boolean isMale = v.getId() == R.id.ivMale;
		// Looks the clicked view up again by id to show its selected image. Only ivMale and
		// ivFemale have this listener, so any id other than ivMale counts as female.
		ImageView iv = (ImageView) findViewById(v.getId());
		if (isMale) {
			iv.setImageResource(R.drawable.sex_gg_on);
			saveData(MApplication.maleList);
		} else {
			iv.setImageResource(R.drawable.sex_mm_on);
			saveData(MApplication.femaleList);
		}
		// A value above zero makes onCreate skip the guide on later launches.
		CommonLocal.getInstance().setGuide(1);
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("isMale", isMale);
		startActivity(i);
		finish();
	}

	// 保存数据
	private void saveData(List<HotImgFav> list) {
		DbHelper help = DbHelper.Instance(this);
		// A null or empty list returns before the comment flag is changed, so nothing is written.
		if (list == null || list.isEmpty())
			return;
		CommonLocal.getInstance().setGetComment(false);
		// Each book is stored with its own id, author, name, first chapter id and cover, plus
		// fixed values 0, an empty string, 0.1f, the current time and true.
		for (HotImgFav tmp : list) {
			help.setBookShelf(tmp.getBId(), tmp.getAuthor(), tmp.getName(),
					tmp.getFirstChapterId(), 0, "", tmp.getCover(), 0.1f,
					new Date(), true);
		}
	}
}
