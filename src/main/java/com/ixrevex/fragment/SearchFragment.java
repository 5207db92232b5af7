/*
 * Shows a search screen made of a list of hot books with a grid of hot keywords above it, plus a
 * search box whose key drives paged book queries. Both hot lists load on background threads, first
 * from the local cache and then from BookUtils. Worker threads never touch views: they post
 * results to the handler, which runs parseHotImgs, parseKeyValues, parseData or parseMoreData on
 * the main thread. The field key is shared state: the search button sets it, pull-down refresh and
 * load-more reuse it, and clearing or going back sets it to null. The hot list and the result
 * layout swap by visibility, and the activity's progress dialog is shown before loads and
 * dismissed by the parse methods.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.MainActivity;
import com.ixrevex.R;
import com.ixrevex.adapter.BookDetailListImgAdapter;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.HotImg;
import com.ixrevex.entities.KeyValue;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.SearchCommendLocal;
import com.ixrevex.utils.HtmlUtil;

import java.util.List;

import org.jsoup.helper.StringUtil;

public class SearchFragment extends StatefulFragment {
	private MainActivity pActivity;
	/**
	 * Used both as the page length for requests and to decide whether more pages exist: a page of
	 * exactly 20 rows means another may follow.
	 */
	private final int pageSize = 20;
	/**
	 * Message codes read by the handler, one for each parse method.
	 */
	private static final int HANDLER_HOT_IMG=1;
	private static final int HANDLER_HOT_TXT=2;
	private static final int HANDLER_PARSE_DATA=3;
	private static final int HANDLER_PARSE_MORE_DATA=4;
	// 关键字
	private String key = null;
	private PullToRefreshListView pullToRefreshListView;
	private EditText etSearch;
	private ImageView clearWord;
	private ImageView searchBtn;
	private View noDataView, errorView;
	private View resultLayout;
	private BookDetailListImgAdapter resultAdapter;// 搜索结果列表适配器

	private TextView txtChangeSex;
	private GridView gvTxt;
	private ListView lvImg;
	private View txtPanel;
	private View imgPanel;
	private CommonAdapter<HotImg> hotImgadapter;
	private CommonAdapter<KeyValue> txtAdapter;
	@Override
	protected int setContentView() {
		return R.layout.fragment_search;
	}

	/**
	 * Channel passed to the BookUtils hot queries, read from CommonLocal in initViews; a value of
	 * 2 makes the switch button offer 1, and any other value makes it offer 2.
	 */
	private int sex = 2;

	@Override
	@SuppressLint("InflateParams")
	protected void initViews(View rootView) {
		super.initViews(rootView);
		sex = CommonLocal.getInstance().getSex();
		pActivity = (MainActivity) getActivity();
		etSearch = (EditText) rootView.findViewById(R.id.searchKey);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The key stays that of the results shown, so their load-more and refresh go on
				// with it.
				if (s != null && !TextUtils.isEmpty(s))
					clearWord.setVisibility(View.VISIBLE);
				else {
					clearWord.setVisibility(View.GONE);
				}
			}
		});
		// Releasing Enter takes the same path as tapping the search icon and consumes the event;
		// other keys return false and fall through to default handling.
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == android.view.KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					searchBtn.performClick();
				} else
					return false;
				return true;
			}
		});
		clearWord = (ImageView) rootView.findViewById(R.id.clearWord);
		clearWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the key to null and showing the hot list returns to the start screen;
				// the result adapter keeps its rows until the next search replaces them.
				key = null;
				etSearch.setText(null);
				lvImg.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
			}
		});
		searchBtn = (ImageView) rootView.findViewById(R.id.buttonsearch);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				key = etSearch.getText().toString().trim();
				// A blank or whitespace-only entry stops with a hint toast; otherwise the hot list
				// and status views are hidden and a first-page search starts behind the progress
				// dialog.
				if (StringUtil.isBlank(key)) {
					Toast.makeText(getActivity(),
							getString(R.string.key_is_null_hint),
							Toast.LENGTH_SHORT).show();
				} else {
					lvImg.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					pActivity.DialogShow();
					searchBook(false);
				}

			}
		});

		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header holds the keyword grid and the switch button; it is inflated without a parent
		// and added to lvImg, so it scrolls with the hot-book rows.
		View headerView = mInflater.inflate(R.layout.search_commend, null);
		txtPanel = headerView.findViewById(R.id.txtPanel);
		imgPanel = headerView.findViewById(R.id.imgPanel);
		txtChangeSex = (TextView) headerView.findViewById(R.id.btnChangeSex);
		// The label names the other channel, the one a tap switches to.
		if (sex == 2)
			txtChangeSex.setText("男频热搜");
		else
			txtChangeSex.setText("女频热搜");
		txtChangeSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// loadCommend stores the new channel before its threads read sex, then the label
				// flips to offer the previous one.
				if (sex == 2) {
					loadCommend(1);
					txtChangeSex.setText("女频热搜");
				} else {
					loadCommend(2);
					txtChangeSex.setText("男频热搜");
				}
			}
		});
		lvImg = (ListView) rootView.findViewById(R.id.hotImg);
		// The header is added as not selectable, so list positions run one ahead of adapter
		// positions, which the click handler below corrects.
		lvImg.addHeaderView(headerView, null, false);
		hotImgadapter=new CommonAdapter<HotImg>(getActivity(),R.layout.free_book_list_item) {

			@Override
			public void convert(ViewHolder holder, HotImg obj, int position) {
				holder.setText(R.id.bookName, obj.getName());
				holder.setText(R.id.bookAuthor, obj.getAuthor());
				holder.setText(R.id.bookDesc, obj.getDescription());
				holder.setImageByUrl(R.id.bookCover, obj.getCover());
				holder.getView(R.id.isFree).setVisibility(View.GONE);
			}
		};
		lvImg.setAdapter(hotImgadapter);
		lvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去列表头部占用的位置
				HotImg hotImg=hotImgadapter.getItem(position-1);
				goToBookDetail(hotImg.getBId());
			}

		});

		gvTxt = (GridView) headerView.findViewById(R.id.hotTxt);
		txtAdapter=new CommonAdapter<KeyValue>(getActivity(),R.layout.fragment_searchhot_itemtxt) {

			@Override
			public void convert(ViewHolder holder, KeyValue obj, int position) {
				((TextView)(holder.getConvertView())).setText(obj.getValue());
			}
		};
		gvTxt.setAdapter(txtAdapter);
		gvTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				KeyValue keyValue=txtAdapter.getItem(position);
				// Tapping a keyword fills the box and reuses the search button path, so the
				// keyword goes through the same blank check and becomes the key.
				etSearch.setText(keyValue.getValue());
				searchBtn.performClick();
			}
		});
		// 初始化搜索结果列表
		pullToRefreshListView = new PullToRefreshListView(getActivity());
		// More results load when the list scrolls to its end rather than on a pull-up; both
		// refresh callbacks end in searchBook.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		ListView lvResult = pullToRefreshListView.getRefreshableView();
		resultAdapter = new BookDetailListImgAdapter(getActivity());
		lvResult.setAdapter(resultAdapter);
		int paddingHorizontal = getResources().getDimensionPixelSize(
				R.dimen.standard_horizontal_padding);
		lvResult.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This list has no header, so position indexes the adapter directly.
				goToBookDetail(resultAdapter
						.getItem(position).getBId());
			}
		});

		resultLayout = rootView.findViewById(R.id.result);
		FrameLayout resultContainer = (FrameLayout) resultLayout
				.findViewById(R.id.container);
		resultContainer.addView(pullToRefreshListView);

		noDataView = resultLayout.findViewById(R.id.no_data);
		errorView = resultLayout.findViewById(R.id.error);
		// Tapping the error view retries through the search button, which reads the box text
		// again.
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				searchBtn.performClick();
			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads page one, and parseData replaces the adapter contents
						// with it.
						searchBook(false);
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						searchBook(true);
					}
				});

	}
	@Override
	protected void prepareData() {
		super.prepareData();
		// The argument 0 keeps the stored sex; this dialog is dismissed by parseHotImgs or
		// parseKeyValues, whichever runs first.
		pActivity.DialogShow();
		loadCommend(0);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after detach, or with no activity attached, only dismisses
			// the dialog, so worker threads that outlive the fragment do not update its views.
			if (isFinishing()) {
				pActivity.DialogDismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_HOT_IMG:
				parseHotImgs((List<HotImg>)msg.obj);
				break;
			case HANDLER_HOT_TXT:
				parseKeyValues((List<KeyValue>)msg.obj);
				break;
			case HANDLER_PARSE_DATA:
				parseData((List<AppBookDetail>)msg.obj);
				break;
			case HANDLER_PARSE_MORE_DATA:
				parseMoreData((List<AppBookDetail>)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts two threads, one for keywords and one for hot books, which follow the same pattern.
	 */
	private void loadCommend(final int currentSex) {
		if (currentSex > 0)
			sex = currentSex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<KeyValue> keyValues = null;
				try {
					// The cached list is posted only while the adapter is empty, so the first
					// screen fills quickly and later refreshes go straight to the network.
					if(txtAdapter.getCount()==0){
						keyValues = SearchCommendLocal.getInstance()
								.getKeyValues();

						if (keyValues != null && !keyValues.isEmpty())
							handler.sendMessage(handler.obtainMessage(HANDLER_HOT_TXT,
									keyValues));
					}
					// If this throws, keyValues still holds the cached list, or null when the
					// cache was skipped or empty; the finally block posts and stores whichever it
					// holds.
					keyValues = BookUtils.getHotText(sex);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A null or empty post keeps the keywords already shown and hides the panel
					// only when none are shown.
					handler.sendMessage(handler.obtainMessage(HANDLER_HOT_TXT,
							keyValues));
					SearchCommendLocal.getInstance().setKeyValues(keyValues);
				}
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<HotImg> hotImgs = null;
				try {
					if(hotImgadapter.getCount()==0){
						hotImgs = SearchCommendLocal.getInstance()
								.getHotImgs();

						if (hotImgs != null && !hotImgs.isEmpty())
							handler.sendMessage(handler.obtainMessage(HANDLER_HOT_IMG,
									hotImgs));
					}
					// Same failure handling as the keyword thread: the cached list or null reaches
					// the handler and the cache.
					hotImgs = BookUtils.getHotImg(sex);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(handler.obtainMessage(HANDLER_HOT_IMG,
							hotImgs));
					SearchCommendLocal.getInstance().setHotImgs(hotImgs);
				}
			}
		}).start();
	}

	/**
	 * 搜索图书
	 * 
	 */
	private void searchBook(final boolean isLoadMore) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppBookDetail> searchResult = null;
				try {
					int page = 1;
					if (isLoadMore) {
						// Load-more asks for the page after the ones the current rows fill, as
						// Common.GetPageCount computes from the adapter count and pageSize.
						page = Common.GetPageCount(resultAdapter.getCount(), pageSize) + 1;
					}
					// key is read when the thread runs, not when the request was started.
					searchResult = BookUtils.getBookList(page, key);
					if (searchResult != null && !searchResult.isEmpty())
						for (AppBookDetail bookDetail : searchResult) {
							// Introductions are stripped of HTML here, off the main thread, before
							// the adapter sees them.
							String introduction = HtmlUtil
									.getTextFromHtml(bookDetail
											.getIntroduction());
							bookDetail.setIntroduction(introduction);
						}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A null result from a failed request or an exception is still posted, so the
					// parse step can end the refresh animation and show a failure state.
					if (isLoadMore) {
						handler.sendMessage(handler.obtainMessage(
								HANDLER_PARSE_MORE_DATA, searchResult));
					} else {
						handler.sendMessage(handler.obtainMessage(
								HANDLER_PARSE_DATA, searchResult));
					}
				}
			}
		}).start();

	}

	/**
	 * 解析搜索结果并显示
	 * 
	 * @param searchResult
	 */
	private void parseData(List<AppBookDetail> searchResult) {
		lvImg.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		// Three outcomes: null shows the retry error view, an empty list shows the no-data view,
		// and otherwise the rows replace the old ones; for example, 20 rows set hasMoreData to
		// true and 13 rows set it to false.
		if (searchResult == null) {
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else {
			if (searchResult.isEmpty()) {
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);

				pullToRefreshListView.setVisibility(View.VISIBLE);
				pullToRefreshListView
						.setHasMoreData(searchResult.size() == pageSize ? true
								: false);
				pullToRefreshListView
						.setLastUpdatedLabel(CFun.getCurrentDate());
				resultAdapter.replace(searchResult);
			}
		}
		// Completion and dismissal run for every outcome, so neither the pull header nor the
		// dialog stays up after a failure.
		pullToRefreshListView.onPullDownRefreshComplete();
		pActivity.DialogDismiss();
	}

	private void parseMoreData(List<AppBookDetail> data) {
		// After a failed load-more the shown rows stay and hasMoreData is left unchanged, so
		// scrolling to the end can request the page again.
		if (data == null)
			showToast("加载数据失败，可能是网络问题");
		else {
			if (data.isEmpty()) {
				// An empty page means the previous full page was the last; for example, 40 matches
				// arrive as two pages of 20 and the third request returns nothing.
				pullToRefreshListView.setHasMoreData(false);
			} else {
				pullToRefreshListView.setHasMoreData(data
						.size() == pageSize ? true : false);
				resultAdapter.append(data);
			}
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	private void goToBookDetail(int bid) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		// The book id goes under the "bid" extra.
		intent.putExtra("bid", bid);
		startActivity(intent);
	}

	/**
	 * Returns true when it used the back press to leave the results for the hot list, and false
	 * when the caller should handle back itself.
	 */
	public boolean isBack() {
		if (resultLayout.getVisibility() == View.VISIBLE) {
			key = null;
			etSearch.setText(null);
			clearWord.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			lvImg.setVisibility(View.VISIBLE);
			return true;
		} else
			return false;

	}

	private void parseHotImgs(List<HotImg> data) {
		// Missing or empty data hides the panel only if nothing is shown, so a failed network load
		// leaves the cached list in place.
		if(data==null||data.isEmpty()){
			if(hotImgadapter.getCount()==0)
				imgPanel.setVisibility(View.GONE);
		}else{
			hotImgadapter.setData(data);
			imgPanel.setVisibility(View.VISIBLE);
			lvImg.setVisibility(View.VISIBLE);
			// Jumps back to the header so new data is seen from the top.
			lvImg.setSelection(0);
		}
		pActivity.DialogDismiss();
	}

	private void parseKeyValues(List<KeyValue> data) {
		if(data==null||data.isEmpty()){
			if(txtAdapter.getCount()==0)
				txtPanel.setVisibility(View.GONE);
		}else{
			txtAdapter.setData(data);
			txtPanel.setVisibility(View.VISIBLE);
			lvImg.setVisibility(View.VISIBLE);
			lvImg.setSelection(0);
		}
		pActivity.DialogDismiss();
	}

	@Override
	public void onDestroy() {
		pActivity.DialogDismiss();
		// Pending messages that were posted but not yet handled are dropped; messages posted later
		// are stopped by the isFinishing check once the fragment is detached.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
