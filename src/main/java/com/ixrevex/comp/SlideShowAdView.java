/*
 * Shows a rotating banner of up to five ads for one ad class. setAdClass first shows any cached
 * list, then starts a thread that fetches fresh ads, stores them in the cache and posts them to
 * the handler, which calls show. show rebuilds the pages, dots and adapter and restarts the
 * auto-advance runnable, which reschedules itself every four seconds. The page-change listener
 * keeps the dots in step with the selected page. Detaching from the window clears the handler of
 * its pending runnable and messages, which ends the rotation.
 */
package com.ixrevex.comp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrevex.BookDetailActivity;
import com.ixrevex.R;
import com.ixrevex.entities.AdInfo;
import com.ixrevex.local.BookStoreLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城顶部轮播广告：the ads of one ad class (10 to 13, from setAdClass or the adClass attribute),
 * shown from the cache at once and then from indexad.aspx, as pages of pictures that turn by
 * themselves, with one dot per ad; tapping a picture opens its book.
 */
public class SlideShowAdView extends FrameLayout {

	/**
	 * Caps both the ads shown and the dots: the layout holds exactly five dot views, and the fetch
	 * asks for this many ads.
	 */
	private static final int IMAGE_COUNT = 5; // v_dot1..v_dot5
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final int TIME_INTERVAL = 4000;
	private static final int MSG_AD_DATA = 1;

	private ViewPager viewPager;
	private View[] dots;
	private List<AdInfo> adList = new ArrayList<AdInfo>();

	/**
	 * Bound to the thread that builds the view, so background results reach show through
	 * MSG_AD_DATA messages rather than touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_AD_DATA)
				show((List<AdInfo>) msg.obj);
		}
	};

	/**
	 * Advances one page with wrap-around: with 3 ads, page 2 goes to (2+1)%3 = 0. With one ad or
	 * none it does not move, but it still reschedules itself, so the loop runs until it is
	 * removed.
	 */
	private Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (adList.size() > 1)
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adList.size());
			handler.postDelayed(this, TIME_INTERVAL);
		}
	};

	public SlideShowAdView(Context context) {
		this(context, null);
	}

	public SlideShowAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dots = new View[] { findViewById(R.id.v_dot1), findViewById(R.id.v_dot2), findViewById(R.id.v_dot3),
				findViewById(R.id.v_dot4), findViewById(R.id.v_dot5) };
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.length; i++)
					dots[i].setBackgroundResource(i == position ? R.drawable.dot_ora : R.drawable.dot_white);
			}
		});
		// The adClass attribute defaults to 0, which skips loading; a positive value starts it at
		// construction.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideShowAdView);
		int adClass = a.getInt(R.styleable.SlideShowAdView_adClass, 0);
		a.recycle();
		if (adClass > 0)
			setAdClass(adClass);
	}

	/**
	 * Each call shows the cache and starts its own fetch thread; every answer that arrives
	 * replaces what is shown.
	 */
	public void setAdClass(final int adClass) {
		List<AdInfo> cache = BookStoreLocal.getInstance().getAdData(adClass);
		if (cache != null)
			show(cache);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the list goes through the handler because views may
				// only be changed on the main thread.
				List<AdInfo> list = AdUtils.GetIndexAdInfo(adClass, IMAGE_COUNT);
				// An empty answer (no ads, or the network failed) keeps what is shown.
				if (!list.isEmpty()) {
					BookStoreLocal.getInstance().setAdData(adClass, list);
					handler.sendMessage(handler.obtainMessage(MSG_AD_DATA, list));
				}
			}
		}).start();
	}

	private void show(List<AdInfo> list) {
		// subList is a view of the incoming list, not a copy; with 7 ads only the first 5 become
		// pages.
		adList = list.size() > IMAGE_COUNT ? list.subList(0, IMAGE_COUNT) : list;
		final List<ImageView> pages = new ArrayList<ImageView>();
		for (final AdInfo ad : adList) {
			ImageView iv = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.layout_slideadshow, viewPager, false);
			ImageLoader.getInstance().displayImage(ad.imgUrl, iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// as the shelf's banner: the ad's ClassId is the book id
					Intent intent = new Intent(getContext(), BookDetailActivity.class);
					intent.putExtra("bid", ad.ClassId);
					getContext().startActivity(intent);
				}
			});
			pages.add(iv);
		}
		// Dots appear only when there are at least two ads, one per ad: 3 ads show dots 1 to 3 and
		// hide 4 and 5; a single ad hides all of them.
		for (int i = 0; i < dots.length; i++)
			dots[i].setVisibility(i < adList.size() && adList.size() > 1 ? View.VISIBLE : View.GONE);
		// The adapter adds and removes the same ImageView objects built above for each position,
		// so isViewFromObject can compare identity.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setCurrentItem(0);
		// Dots are painted for page 0 directly, so they are right even if the selection listener
		// does not fire for this reset.
		for (int i = 0; i < dots.length; i++)
			dots[i].setBackgroundResource(i == 0 ? R.drawable.dot_ora : R.drawable.dot_white);
		// An empty list hides the whole banner.
		setVisibility(adList.isEmpty() ? View.GONE : View.VISIBLE);
		// Removing before posting keeps a single rotation loop; otherwise the cache call and the
		// network call to show would stack runnables and turn pages twice as often.
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, TIME_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Passing null removes both the rotation runnable and any queued ad message.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
