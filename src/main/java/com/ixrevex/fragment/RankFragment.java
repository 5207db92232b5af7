/*
 * Shows book ranking boards for male and female readers, plus a strip of three editor picks, and
 * orders the two board panels by the "sex" argument. prepareData first paints any cached rank info
 * from CommonLocal. It then starts two background threads: one fetches and caches fresh rank info,
 * and the other fetches the pick list. Each thread posts its result, which may be null, to the
 * handler. The handler sends what 0 to parseData and what 1 to initData on the thread that created
 * it. The isFirst flag records whether there was no cache, so a failed fetch shows the retry view
 * only when nothing else is on screen.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.BookListActivity;
import com.ixrevex.R;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.AppBookRankInfo;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.constant.RankConstant;
import com.ixrevex.local.CommonLocal;

import java.util.List;

public class RankFragment extends StatefulFragment {

	private LinearLayout contentView;
	private View errorView;
	private TextView bookcommentmore, txt1, txt2, txt3;
	private ImageView img1, img2, img3;
	private DisplayImageOptions options;
	private int sex;
	/**
	 * True only when prepareData found no cached rank info; parseData reads it to choose between
	 * showing the error view and keeping the stale content already on screen.
	 */
	private boolean isFirst = false;
	private TextView hotM, hotMDate, SearchM, SearchMDate, OverM, OverMDate;
	private TextView hotG, hotGDate, SearchG, SearchGDate, OverG, overGDate;

	/**
	 * Created on the fragment's thread, so results posted by the worker threads reach the views
	 * here; messages handled after isFinishing() reports true are dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == 0) {
				// msg.obj is null when the fetch threw, and parseData handles that case.
				parseData((AppBookRankInfo) msg.obj);
			} else if (msg.what == 1) {
				// 主编推荐
				initData((List<AppCommendImg>) msg.obj);
			}
		};
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_ranking;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(View view) {
		super.initViews(view);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 主编推荐
		img1 = (ImageView) view.findViewById(R.id.commendRankImg1);
		img2 = (ImageView) view.findViewById(R.id.commendRankImg2);
		img3 = (ImageView) view.findViewById(R.id.commendRankImg3);
		bookcommentmore = (TextView) view.findViewById(R.id.bookcommentmore);

		txt1 = (TextView) view.findViewById(R.id.commendRank1);
		txt2 = (TextView) view.findViewById(R.id.commendRank2);
		txt3 = (TextView) view.findViewById(R.id.commendRank3);

		// One option set is shared by all three pick covers: the same placeholder shows while
		// loading, for an empty URI and on failure, and RGB_565 stores two bytes per pixel instead
		// of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_img_gg)
				.showImageForEmptyUri(R.drawable.user_img_gg)
				.showImageOnFail(R.drawable.user_img_gg)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		contentView = (LinearLayout) view.findViewById(R.id.container);
		// Both panels are inflated without a parent, so only the panel that gets params below
		// carries the margin.
		View maleView = inflater.inflate(R.layout.ranking_male, null);
		View femaleView = inflater.inflate(R.layout.ranking_female, null);
		// A value of 1 puts the male panel first; any other value puts the female panel first,
		// including 0 from getInt when the key is absent. Only the first panel gets the bottom
		// margin, which spaces it from the second.
		sex = getArguments().getInt("sex");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.ranking_margin);
		if (sex == 1) {
			maleView.setLayoutParams(params);
			contentView.addView(maleView);
			contentView.addView(femaleView);
		} else {
			femaleView.setLayoutParams(params);
			contentView.addView(femaleView);
			contentView.addView(maleView);
		}

		maleView.findViewById(R.id.pHotMan).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.MALE_HOT, getString(R.string.male_hot));
					}
				});
		femaleView.findViewById(R.id.pHotGirl).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.FEMALE_HOT, getString(R.string.female_hot));
					}
				});
		maleView.findViewById(R.id.pPopMan).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.MALE_POP, getString(R.string.male_pop));
					}
				});
		femaleView.findViewById(R.id.pPopGirl).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.FEMALE_POP, getString(R.string.female_pop));
					}
				});
		maleView.findViewById(R.id.pNewMan).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.MALE_FINISH, getString(R.string.male_finish));
					}
				});
		femaleView.findViewById(R.id.pNewGirl).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.FEMALE_FINISH, getString(R.string.female_finish));
					}
				});

		hotM = (TextView) maleView.findViewById(R.id.TxtHotMan);
		hotMDate = (TextView) maleView.findViewById(R.id.TxtHotManLastDate);
		hotG = (TextView) femaleView.findViewById(R.id.TxtHotGirl);
		hotGDate = (TextView) femaleView.findViewById(R.id.TxtHotGirlLastDate);
		SearchM = (TextView) maleView.findViewById(R.id.TxtSearchMan);
		SearchMDate = (TextView) maleView
				.findViewById(R.id.TxtSearchManLastDate);
		SearchG = (TextView) femaleView.findViewById(R.id.TxtSearchGirl);
		SearchGDate = (TextView) femaleView
				.findViewById(R.id.TxtSearchGirlLastDate);
		OverM = (TextView) maleView.findViewById(R.id.TxtOverMan);
		OverMDate = (TextView) maleView.findViewById(R.id.TxtOverManLastDate);
		OverG = (TextView) femaleView.findViewById(R.id.TxtOverGirl);
		overGDate = (TextView) femaleView
				.findViewById(R.id.TxtOverGirlLastDate);

		errorView = view.findViewById(R.id.error);

		// Tapping the error view hides it and retries only the rank fetch; the pick list is not
		// fetched again.
		errorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				initRankInfo();
			}
		});

	}

	@Override
	protected void prepareData() {
		super.prepareData();
		errorView.setVisibility(View.GONE);
		// Cached rank info is painted at once, so the screen has content while the network fetch
		// runs.
		AppBookRankInfo cont = CommonLocal.getInstance().getBookRankInfo();
		if (cont == null) {
			contentView.setVisibility(View.GONE);
			isFirst = true;
		} else {
			isFirst = false;
			showRankContent(cont);
		}
		// Both fetches run on every prepareData, even when the cache was already shown.
		initRankInfo();
		initRankCmtInfo();
	}

	/**
	 * The ranking id travels as a string under "sc" with "to" set to 2, while the editor pick
	 * "more" link sends "bc" with "to" set to 3.
	 */
	private void gotoBookList(final int iClass, final String title) {
		Intent intent = new Intent();
		intent.putExtra("sc", iClass + "");
		intent.putExtra("ctitle", title);
		intent.putExtra("to", 2);
		intent.setClass(getActivity(), BookListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 获取排行列表并保存到本地
	private void initRankInfo() {
		// Each call starts a new thread, so repeated retries can run side by side.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppBookRankInfo cont = null;
				try {
					cont = new BookUtils().getBookRankInfo();
					CommonLocal.getInstance().setBookRankInfo(cont);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// cont stays null only when getBookRankInfo throws; posting in finally means
					// the handler hears back on success and on failure.
					handler.sendMessage(handler.obtainMessage(0, cont));
				}
			}
		}).start();
	}

	// 主编推荐排序列表
	private void initRankCmtInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<AppCommendImg> bookCmtInfo = null;
				try {
					// The first argument is 2 for sex 1 and 3 otherwise, the same values the
					// "more" link sends under "bc"; initData fills the strip only if exactly three
					// items come back.
					bookCmtInfo = new BookUtils().getCommendImg(sex == 1 ? 2 : 3, 10,
							3);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(handler.obtainMessage(1, bookCmtInfo));
				}
			}
		}).start();
	}

	/**
	 * Fills the three pick slots only when exactly three items arrive; a null list or one of any
	 * other size leaves the slots as they were, yet the "more" link is still wired.
	 */
	public void initData(final List<AppCommendImg> bookCmtInfo) {
		if (bookCmtInfo != null && bookCmtInfo.size() == 3) {
			txt1.setText(bookCmtInfo.get(0).Name);
			txt2.setText(bookCmtInfo.get(1).Name);
			txt3.setText(bookCmtInfo.get(2).Name);

			ImageLoader.getInstance().displayImage(bookCmtInfo.get(0).Cover,
					img1, options);
			ImageLoader.getInstance().displayImage(bookCmtInfo.get(1).Cover,
					img2, options);
			ImageLoader.getInstance().displayImage(bookCmtInfo.get(2).Cover,
					img3, options);

			// Each listener captures this delivery's final list, so a tap opens the book at that
			// index.
			txt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartBookDetailActivity(bookCmtInfo.get(0).BId);
				}
			});

			txt2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartBookDetailActivity(bookCmtInfo.get(1).BId);

				}
			});

			txt3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartBookDetailActivity(bookCmtInfo.get(2).BId);

				}
			});

		}
		// Set on every delivery, replacing any earlier listener.
		bookcommentmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ctitle", "主编推荐榜");
				intent.putExtra("bc", sex == 1 ? "2" : "3");
				intent.putExtra("to", 3);
				intent.setClass(getActivity(), BookListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * Starts the detail screen through the host activity, with the book id as an int extra under
	 * "bid".
	 */
	private void StartBookDetailActivity(int bid) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("bid", bid);
		getActivity().startActivity(intent);
	}

	/**
	 * There are three outcomes. With no cache and no data, it shows the error view, hides the
	 * content and calls refreshData. With a null result but cached content already shown, it keeps
	 * that content. Any non-null result repaints the boards.
	 */
	public void parseData(AppBookRankInfo cont) {
		if (isFirst && cont == null) {
			errorView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			refreshData();
			return;
		}
		if (cont == null) {
			return;
		}
		showRankContent(cont);
	}

	/**
	 * Makes the boards visible and fills all six name/date pairs; every date line gets the same
	 * fixed prefix.
	 */
	private void showRankContent(AppBookRankInfo cont) {
		errorView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		hotM.setText(cont.HotMan);
		hotMDate.setText("最近更新：" + cont.HotManLastDate);
		hotG.setText(cont.HotGirl);
		hotGDate.setText("最近更新：" + cont.HotGirlLastDate);
		SearchM.setText(cont.SearchMan);
		SearchMDate.setText("最近更新：" + cont.SearchManLastDate);
		SearchG.setText(cont.SearchGirl);
		SearchGDate.setText("最近更新：" + cont.SearchGirlLastDate);
		OverM.setText(cont.OverMan);
		OverMDate.setText("最近更新：" + cont.OverManLastDate);
		OverG.setText(cont.OverGirl);
		overGDate.setText("最近更新：" + cont.OverGirlLastDate);
	}

	@Override
	public void onDetach() {
		// Clears messages the worker threads have already queued before the fragment detaches.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
}
