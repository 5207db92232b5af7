/*
 * Lists books for a category, a ranking or the recommendation ranking, in pages, inside a
 * pull-to-refresh list that loads the next page when scrolled to the bottom. The "to" extra picks
 * the mode: 2 for the ranking, 3 for the recommendation ranking, and any other value for a
 * category list with word-count and progress filters. loadData fetches on a new thread, strips
 * HTML from each introduction and posts the list to handler. The handler passes it to
 * parseInitData, which replaces the list, or to parseMoreData, which appends to it. A null
 * first-page result shows the error view and an empty one shows the no-data view.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.BookDetailListImgAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.utils.HtmlUtil;
import com.ixrevex.widget.DefaultLoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BaseActivity {
	private final static int HANDLER_INIT_LIST = 1;
	private final static int HANDLER_LOAD_MORE = 2;
	/**
	 * A page holding exactly this many books means more may follow; any shorter page ends scroll
	 * loading.
	 */
	private final int pageSize = 20;
	private BookDetailListImgAdapter adapter;
	FrameLayout container;
	private View noDataView;
	private View errorView;
	private PullToRefreshListView pullToRefreshListView;
	private boolean isRank = false;
	private boolean isRankCmt = false;
	/**
	 * sClass and bClass stay "0" unless the Intent carries "sc" or "bc"; they go to BookUtils as
	 * they are, and the recommendation mode parses bClass as an int.
	 */
	private String sClass = "0";
	private String bClass = "0";
	private Dialog dialog;
	private LinearLayout classFiliterOne;
	private LinearLayout classFiliterSec;
	private RadioGroup groupWords;
	private RadioGroup groupProcess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booklist);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		Intent intent = getIntent();
		if (intent.hasExtra("sc")) {
			sClass = intent.getStringExtra("sc");
		}
		if (intent.hasExtra("bc")) {
			bClass = intent.getStringExtra("bc");
		}

		String cTitle = intent.getStringExtra("ctitle");

		int toClass = intent.getIntExtra("to", 0);
		// Both flags are false for any "to" value other than 2 or 3, which selects the filtered
		// category list.
		isRank = (toClass == 2) ? true : false;
		isRankCmt = (toClass == 3) ? true : false;

		classFiliterOne = (LinearLayout) findViewById(R.id.panelClassFliter);
		classFiliterSec = (LinearLayout) findViewById(R.id.panelClassFliterSec);

		groupWords = (RadioGroup) findViewById(R.id.groupWords);
		groupProcess = (RadioGroup) findViewById(R.id.groupProcess);

		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(cTitle);

		noDataView = findViewById(R.id.no_data);
		errorView = findViewById(R.id.error);
		// Tapping the error view retries the first page from scratch, with the loading dialog
		// shown.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});

		adapter = new BookDetailListImgAdapter(this);
		// Ranking modes show rank marks and no filters; only the category mode shows the filter
		// panel and reloads when either filter changes.
		if (isRank || isRankCmt) {
			adapter.showRank();
		} else {
			classFiliterOne.setVisibility(View.VISIBLE);
			groupWords.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					LoadData();
				}
			});

			groupProcess.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					LoadData();
				}
			});
		}
		
		pullToRefreshListView = new PullToRefreshListView(this);
		pullToRefreshListView.setPullLoadEnabled(false); // 不启用上拉加载
		pullToRefreshListView.setScrollLoadEnabled(true); // 滚动到底自动加载
		ListView listView = pullToRefreshListView.getRefreshableView();
		int padding = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
		listView.setPadding(padding, 0, padding, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
				// Opens the detail screen with only the tapped book's id; the id comes from the
				// adapter's current data.
				intent.putExtra("bid", adapter.getItem(position).getBId());
				startActivity(intent);
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { 
				loadData(false);
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		
		container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);

		// Created last here, but the error-view and filter listeners use it, so they only work
		// after initActivityViews has finished.
		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
	}

	/**
	 * 重新加载数据
	 */
	private void LoadData() {
		// 清空数据
		List<AppBookDetail> list1 = new ArrayList<AppBookDetail>();
		dialog.show();
		// Empties the visible list before the reload so old books for the previous filter do not
		// stay on screen while page 1 is fetched.
		adapter.setData(list1);

		// 重新加载
		loadData(false);
	}

	/**
	 * Maps the checked word-count button to its code; if none of the three is checked the code is
	 * "0". It is read inside loadData's worker thread, at fetch time.
	 */
	private String GetWords() {
		String strWords = "0";
		switch (groupWords.getCheckedRadioButtonId()) {
		case R.id.radio_w_1:
			strWords = "1";
			break;
		case R.id.radio_w_2:
			strWords = "2";
			break;
		case R.id.radio_w_3:
			strWords = "3";
			break;
		default:
			strWords = "0";
			break;
		}
		return strWords;
	}

	/**
	 * Same mapping for the progress filter: "1" or "2" for the two buttons and "0" otherwise.
	 */
	private String GetProcess() {
		String strProcess = "0";
		switch (groupProcess.getCheckedRadioButtonId()) {
		case R.id.radio_p_1:
			strProcess = "1";
			break;
		case R.id.radio_p_2:
			strProcess = "2";
			break;
		default:
			strProcess = "0";
			break;
		}
		return strProcess;
	}
	
	@Override
	protected void prepareActivityData() {
		// All three content views stay hidden until the first result arrives, so only the loading
		// dialog is visible.
		pullToRefreshListView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		dialog.show();
		loadData(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				dialog.dismiss();
			} else {
				switch (msg.what) {
				case HANDLER_INIT_LIST:
					parseInitData(msg.obj);
					break;
				case HANDLER_LOAD_MORE:
					parseMoreData(msg.obj);
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * isMore selects the next page and the append path; otherwise page 1 is fetched and replaces
	 * the list.
	 */
	private void loadData(final boolean isMore) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String strWords = GetWords();
				String strProcess = GetProcess();
				List<AppBookDetail> list = null;
				try {
					int page = 1;
					if (isMore) {
						// The next page is one past the page count that Common.GetPageCount
						// reports for the books already in the adapter.
						int current = adapter.getCount();
						page = Common.GetPageCount(current, pageSize);
						page += 1;
					}

					if (isRank) {
						list = BookUtils.getBookListRank(page, sClass);
					} else if (isRankCmt) {
						// The recommendation ranking is not paged: page 1 holds the whole set and a
						// load-more gets nothing.
						list = page > 1 ? new ArrayList<AppBookDetail>() : ConvertAppBookDetail(BookUtils.getCommendImg(
								Integer.parseInt(bClass), 10, 100));
					} else {
						list = BookUtils.getBookList(page, bClass, sClass, strWords, strProcess);
					}

					// Introductions are converted from HTML to plain text on the worker thread so
					// the adapter only receives display text.
					if (list != null && !list.isEmpty()) {
						for (AppBookDetail bookDetail : list) {
							String smr = bookDetail.getIntroduction();
							smr = HtmlUtil.getTextFromHtml(smr);
							bookDetail.setIntroduction(smr);
						}
					}
				} catch (Exception e) {
					// If the fetch throws before list is assigned, list stays null, which the
					// handler treats as a failure.
					e.printStackTrace();
				} finally {
					// Posted from finally, so the dialog is dismissed and the refresh indicator
					// stops even when the fetch failed.
					if (isMore) {
						handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, list));
					} else {
						handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, list));
					}
				}
			}
		}).start();
	}

	/**
	 * Copies the few fields the list shows; the single Cover value fills both the small and the
	 * big cover.
	 */
	private List<AppBookDetail> ConvertAppBookDetail(List<AppCommendImg> commendImg) {
		List<AppBookDetail> contList = new ArrayList<AppBookDetail>();
		for (int i = 0; i < commendImg.size(); i++) {
			AppBookDetail cont = new AppBookDetail();
			cont.setName(commendImg.get(i).Name);
			cont.setCoverSml(commendImg.get(i).Cover);
			cont.setCoverBig(commendImg.get(i).Cover);
			cont.setIntroduction(commendImg.get(i).Description);
			cont.setBId(commendImg.get(i).BId);
			contList.add(cont);
		}

		return contList;
	}

	@SuppressWarnings("unchecked")
	private void parseInitData(final Object object) {
		List<AppBookDetail> list = (List<AppBookDetail>) object;
		// A null list means the fetch failed, so the error view, which retries when tapped, is
		// shown instead of the list.
		if (list == null) {
			pullToRefreshListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else if (list.size() == 0) {
			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			// An empty first page shows the no-data view and turns off scroll loading.
			pullToRefreshListView.setHasMoreData(false);
		} else {
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			// For example, a first page of 20 books keeps scroll loading on, while 13 books turns
			// it off.
			pullToRefreshListView.setHasMoreData((list.size() == pageSize));
			adapter.setData(list);
		}
		// Runs on every branch, so the dialog and the pull-down indicator always close after a
		// first-page result.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	@SuppressWarnings("unchecked")
	private void parseMoreData(final Object object) {
		List<AppBookDetail> list = (List<AppBookDetail>) object;
		// A failed or empty next page only stops further loading; the books already shown stay and
		// no error view appears.
		if (list == null || list.size() == 0) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			pullToRefreshListView.setHasMoreData((list.size() == pageSize));
			adapter.append(list);
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		// Rechecked on every resume so a night-mode change made in another screen applies on
		// return.
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		// Opens the analytics session that onPause closes, so the two calls stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		// Drops any results still queued for the handler; a worker thread that posts later finds
		// the activity finishing and only dismisses the dialog.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
