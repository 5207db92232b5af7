/*
 * Shows a ranking list of books that the user can page through and open. A radio group picks the
 * tab. Each tab sets sClass, bClass and the isRank/isRankCmt flags from sex, and loadData runs the
 * matching BookUtils query on a worker thread. Results come back through handler tagged with the
 * tab counter, and parseInitData or parseMoreData then update the adapter and the no-data, error
 * and list views. Views and the loading dialog are built in initActivityViews, and both
 * prepareActivityData and the tab listener depend on them.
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
import android.widget.FrameLayout;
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
import java.util.Iterator;
import java.util.List;

public class BookRankActivity extends BaseActivity {

	/**
	 * Message codes for handler: a first-page load versus an appended page.
	 */
	private static final int HANDLER_INIT_LIST = 0x01;
	private static final int HANDLER_LOAD_MORE = 0x02;
	/**
	 * Page length used both to work out the next page number and to judge whether more pages
	 * exist: a full page of 20 means another may follow.
	 */
	private final int pageSize = 20;

	private BookDetailListImgAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;

	FrameLayout container;
	private View noDataView;
	private View errorView;
	private RadioGroup groupClass;
	private Dialog dialog;

	private int sex;
	/**
	 * isRank selects BookUtils.getBookListRank and isRankCmt selects the recommended list; when
	 * both are false, getBookList is used.
	 */
	private boolean isRank = false;
	private boolean isRankCmt = false;

	/**
	 * Class codes passed to the queries; "0" is the value every tab resets them to before setting
	 * its own.
	 */
	private String sClass = "0";
	private String bClass = "0";
	/** Counts tab switches; a result fetched for an earlier tab is dropped. */
	private int tabSwitches = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookrankactivity);
		this.setSwipeAnyWhere(true);
		
	}

	@Override
	@SuppressLint("InflateParams")
	protected void initActivityViews() {

		findViewById(R.id.btnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.ranking));
		
		groupClass = (RadioGroup) findViewById(R.id.groupClass);
		groupClass
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						
						// Every tab starts from neutral filters, so no value from the previous tab
						// leaks in. Example: with sex 1, radio_2 ends with sClass "2", bClass "0"
						// and isRank true; with any other sex it gives sClass "5".
						bClass = "0";
						sClass = "0";
						isRank = false;
						isRankCmt = false;
						switch (checkedId) {
						case R.id.radio_1:
							if (sex == 1) {
								sClass = "1";
							} else {
								sClass = "4";
							}
							isRank = true;
							break;
						case R.id.radio_2:
							if (sex == 1) {
								sClass = "2";
							} else {
								sClass = "5";
							}
							isRank = true;
							break;
						case R.id.radio_3:
							if (sex == 1) {
								sClass = "3";
							} else {
								sClass = "6";
							}
							isRank = true;
							break;
						// Any other checked id loads the recommended list for the sex: bClass "2"
						// when sex is 1, else "3".
						default:
							sClass = "0";
							bClass = sex == 1 ? "2" : "3";
							isRankCmt = true;
							break;
						}

						LoadData();
					}
				});
		
		// sex defaults to 1 when the extra is absent; the tab listener branches on this value when
		// it later fires.
		sex = getIntent().getIntExtra("sex", 1);

		if (sex == 1) {
			bClass = "2";
		} else {
			bClass = "3";
		}
		
		// The initial state matches the listener's default branch: the recommended list, with
		// bClass taken from sex.
		isRank = false;
		isRankCmt = true;

		noDataView = findViewById(R.id.no_data);
		errorView = findViewById(R.id.error);

		// Tapping the error view retries the first page with the current filters.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});
		
		adapter = new BookDetailListImgAdapter(this);
		adapter.showRank();
		
		pullToRefreshListView = new PullToRefreshListView(this);
		// Pull-up loading is off and scroll loading is on; the refresh listener below maps
		// pull-down to a fresh first page and pull-up to the next page.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);

		ListView listView = pullToRefreshListView.getRefreshableView();

		int padding = getResources().getDimensionPixelSize(
				R.dimen.standard_horizontal_padding);
		listView.setPadding(padding, 0, padding, 0);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BookRankActivity.this,
						BookDetailActivity.class);

				// The position indexes the adapter's items directly, and the book id reaches
				// BookDetailActivity as "bid".
				AppBookDetail book = adapter.getItem(position);
				intent.putExtra("bid", book.getBId());

				startActivity(intent);
			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(true);
					}
				});
		
		container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);

		// The dialog is created last, yet the error view's listener and prepareActivityData both
		// show it, so they need this method to have finished first.
		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
		
	}
	
	/**
	 * Starts a new tab's load. Bumping tabSwitches makes any request still in flight stale, and
	 * emptying the adapter keeps the old tab's books from being shown or counted while the first
	 * page loads.
	 */
	private void LoadData(){
		
		List<AppBookDetail> list = new ArrayList<AppBookDetail>();
		tabSwitches++;
		dialog.show();
		adapter.setData(list);
		loadData(false);
	}

	/**
	 * Hides all three content views and fetches the first page; parseInitData then shows exactly
	 * one of them.
	 */
	@Override
	protected void prepareActivityData() {
		pullToRefreshListView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);

		dialog.show();
		loadData(false);
	}

	/**
	 * Fetches one page on a new thread and posts it to handler, with the tab counter in arg1. When
	 * isMore is true it asks for the page after the items already in the adapter and posts
	 * HANDLER_LOAD_MORE; otherwise it asks for page 1 and posts HANDLER_INIT_LIST.
	 */
	private void loadData(final boolean isMore) {
		// The tab's filters are taken on the main thread, when the request starts.
		final int tab = tabSwitches;
		final boolean isRank = this.isRank, isRankCmt = this.isRankCmt;
		final String sClass = this.sClass, bClass = this.bClass;
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String words = "";
				String processStep = "";
				List<AppBookDetail> list = null;

				try {
					int currePage = 1;
					// The page number is GetPageCount of the adapter's item count and pageSize,
					// plus one, so the pages already appended decide which page is asked for next.
					if (isMore) {
						currePage = Common.GetPageCount(adapter.getCount(),
								pageSize) + 1;
					}
					
					if (isRank) {	
						list = BookUtils.getBookListRank(currePage, sClass);
						
					}else {
						
						 if (isRankCmt) {
							 // recommended list is only loaded as a single page
							 if (currePage==1) {
								list = ConvertAppBookDetail(BookUtils.getCommendImg(
									      Integer.parseInt(bClass),10, 100));
								
							 }else {									
							
								 // Later pages of the recommended list are an empty list, which
								 // parseMoreData treats as no more data.
								 list = new ArrayList<AppBookDetail>();
							}
							
						}else {
							
							list = BookUtils.getBookList(currePage, bClass,
									sClass, words, processStep);
						}		
					}

					// Introductions arrive as HTML and are reduced to plain text in place before
					// the list reaches the UI thread.
					if (list != null && !list.isEmpty()) {
						for (AppBookDetail bookDetail : list) {
							String introduction = HtmlUtil
									.getTextFromHtml(bookDetail
											.getIntroduction());
							bookDetail.setIntroduction(introduction);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The message is sent in finally, so every request gets a reply message, even
					// when it failed.
					if (isMore) {
						handler.sendMessage(handler.obtainMessage(
								HANDLER_LOAD_MORE, tab, 0, list));
					} else {
						handler.sendMessage(handler.obtainMessage(
								HANDLER_INIT_LIST, tab, 0, list));
					}
				}
			}
		}).start();
	}
	
	/**
	 * Maps recommended-image entries to AppBookDetail. It copies the name, introduction and book
	 * id, and uses the same Cover for both the small and the big cover; other fields keep the
	 * values of a new AppBookDetail.
	 */
	private List<AppBookDetail> ConvertAppBookDetail(List<AppCommendImg> commendImg){
		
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

	/**
	 * Handles a first-page result: null shows the error view, an empty list shows the no-data
	 * view, and anything else replaces the adapter data. In every case the dialog and the
	 * pull-down indicator are closed. Example: 20 books set hasMoreData to true, while 7 books set
	 * it to false.
	 */
	private void parseInitData(Object object) {
		@SuppressWarnings("unchecked")
		List<AppBookDetail> list = (List<AppBookDetail>) object;
		if (list == null) {
			pullToRefreshListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else if (list.size() == 0) {
			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			pullToRefreshListView
					.setHasMoreData(false);
		} else {
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			pullToRefreshListView
					.setHasMoreData(list.size() == pageSize);
			adapter.setData(list);
		}
		
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * Appends a following page. A null or empty result only stops further loading, so a failed
	 * load-more never shows the error view.
	 */
	private void parseMoreData(Object object) {
		@SuppressWarnings("unchecked")
		List<AppBookDetail> list = (List<AppBookDetail>) object;
		if (list == null || list.size() == 0) {
			pullToRefreshListView
					.setHasMoreData(false);
		} else {
			pullToRefreshListView
					.setHasMoreData(list.size() == pageSize);
			adapter.append(list);
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When the activity is finishing, results are dropped and only the dialog is closed;
			// results of an earlier tab are dropped too.
			if(isFinishing()) {
				dialog.dismiss();
			}
			else if (msg.arg1 == tabSwitches) {
				switch (msg.what) {
					case HANDLER_INIT_LIST:
						parseInitData(msg.obj);
						break;
					case HANDLER_LOAD_MORE:
						parseMoreData(msg.obj);
						break;
				}
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		
		// Night mode is rechecked on every resume, so a change made on another screen shows up
		// when returning here.
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		}
		else {
			dnCover.setVisibility(View.GONE);
		}
		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending messages keeps a late worker result from reaching the parse methods
		// after the activity is destroyed.
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
