/*
 * Lists limited-time free books for the value passed in the "sex" extra, under a header whose text
 * depends on the weekday. prepareActivityData hides every content view and shows the loading
 * dialog. loadData then fetches the list and strips HTML from each introduction on a worker
 * thread, and handler passes the result to parseData on the main thread. A null result shows the
 * error view, which retries when tapped; an empty list shows the no-data view; otherwise the rows
 * fill the adapter. Tapping a row opens that book's detail screen.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.utils.HtmlUtil;
import com.ixrevex.widget.DefaultLoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

/**
 * 限免书籍列表
 */
public class FreeBookListActivity extends BaseActivity {

	private static final int HANDLER_PARSE_DATA = 1;

	private ListView listView;
	private CommonAdapter<AppBookDetail> adapter;
	private View noDataView;
	private View errorView;
	private Dialog dialog;
	/**
	 * Taken from the "sex" intent extra, 1 when absent, and passed to BookUtils.getFreeBookList.
	 */
	private int sex;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, only the dialog is closed and the result is dropped.
			if (isFinishing()) {
				dialog.dismiss();
			} else {
				switch (msg.what) {
				case HANDLER_PARSE_DATA:
					parseData(msg.obj);
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_booklist);

		setSwipeAnyWhere(true);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initActivityViews() {
		super.initActivityViews();

		sex = getIntent().getIntExtra("sex", 1);

		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.free_recommeded));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because addHeaderView attaches it to the list later.
		View headerView = inflater.inflate(R.layout.free_book_list_header, null);

		initAdv(headerView);

		noDataView = findViewById(R.id.no_data);

		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData();
			}
		});

		adapter = new CommonAdapter<AppBookDetail>(this, R.layout.free_book_list_item) {
			@Override
			public void convert(ViewHolder holder, AppBookDetail item, int position) {
				holder.setText(R.id.bookName, item.getName());
				holder.setText(R.id.bookAuthor, item.getAuthor());
				holder.setText(R.id.bookDesc, item.getIntroduction());
				holder.setImageByUrl(R.id.bookCover, item.getCoverSml());
				// 最后一个隐藏底部线
				if (getCount() - 1 == position) {
					holder.getView(R.id.line).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.line).setVisibility(View.VISIBLE);
				}
			}
		};

		listView = (ListView) findViewById(R.id.listView);
		// Added as not selectable and before setAdapter; it shifts every list position one above
		// the matching adapter index.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so for example position 1 maps to adapter item 0;
				// positions outside 1..getCount() are ignored.
				if (position <= 0 || position > adapter.getCount()) {
					// header view
				} else {
					AppBookDetail bookDetail = adapter.getItem(position - 1);
					Intent intent = new Intent(FreeBookListActivity.this, BookDetailActivity.class);
					intent.putExtra("bid", bookDetail.getBId());
					startActivity(intent);
				}
			}
		});

		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
	}

	@Override
	protected void prepareActivityData() {
		super.prepareActivityData();

		errorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		dialog.show();
		loadData();
	}

	private void initAdv(View rootView) {
		TextView tvAdv = (TextView) rootView.findViewById(R.id.tvAdv);

		// DAY_OF_WEEK gives the weekday of the device's current date. Monday and Tuesday get the
		// first text, Wednesday and Thursday the second, and Friday through Sunday fall to the
		// third.
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// 周一周二
		if (week == Calendar.MONDAY || week == Calendar.TUESDAY) {
			tvAdv.setText(getString(R.string.free_adv_text1));
		} else if (week == Calendar.WEDNESDAY || week == Calendar.THURSDAY) {// 周三周四
			tvAdv.setText(getString(R.string.free_adv_text2));
		} else {// 周五至周日
			tvAdv.setText(getString(R.string.free_adv_text3));
		}
	}

	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts null, so an exception or a null from getFreeBookList reaches the handler
				// as null and shows the error view.
				List<AppBookDetail> list = null;
				try {
					list = BookUtils.getFreeBookList(sex);
					if (list == null || list.isEmpty()) {
						// The finally block still runs after this return, so an empty list is
						// posted too and parseData shows the no-data view.
						return;
					}
					for (AppBookDetail bookDetail : list) {
						String introduction = HtmlUtil.getTextFromHtml(bookDetail.getIntroduction());
						bookDetail.setIntroduction(introduction);
					}
				} catch (Exception e) {
					e.printStackTrace();
					list = null;
				} finally {
					handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_DATA, list));
				}
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private void parseData(Object object) {
		List<AppBookDetail> list = (List<AppBookDetail>) object;
		if (list == null) {
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else if (list.isEmpty()) {
			listView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setData(list);
		}
		// Closed on every branch, including the error and empty cases.
		dialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Removing queued messages keeps a late worker result from touching views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
