/*
 * Shows the user's purchase log as a paged pull-to-refresh list, with a dropdown that picks which
 * range is queried. loadData asks UserUtils.getExchangeLog for a page on a worker thread and posts
 * the result to the handler. On the UI thread, the handler sends page-one results to initData and
 * later pages to initMoreData. Each result is handled as null (error view), a List of
 * AppExchangeLog (rows), or otherwise a ZheStatus, where 101 counts as empty. Picking a dropdown
 * entry stores its index in dbSelect and reloads page one, and GetDB may replace the dropdown
 * entries with a list from AppTools.GetDB.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.SpinerAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.AppTools;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.comp.SpinerPopWindow;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppExchangeLog;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *订单记录
 */
public class OrderHistoryActivity extends BaseActivity implements SpinerAdapter.IOnItemSelectListener
{
	private PullToRefreshListView pullToRefreshListView;
	private CommonAdapter<AppExchangeLog> adapter;
	/**
	 * Rows requested per page. A page of exactly this many rows keeps scroll-loading on: 20 rows
	 * keeps it on, 13 rows turns it off.
	 */
	private final int pageSize = 20;
	private Dialog dialog;
	private View noDataView, errorView;
	private TextView mTView;
	private SpinerAdapter mAdapter;
	SpinerPopWindow mSpinerPopWindow;
	/**
	 * Index of the chosen dropdown entry, sent with every getExchangeLog request; it stays 0, the
	 * first entry, until the user picks another.
	 */
	private int dbSelect = 0;

	/**
	 * Dropdown entries. The list starts with two built-in labels and is replaced when GetDB posts
	 * a non-null list.
	 */
	private List<String> mListType = new ArrayList<String>();
	
	private static final int HANDLER_INIT = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	private static final int HANDLER_LOAD_DB=3;
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, results are dropped and only the dialog is hidden.
			if(isFinishing()){
				dialog.dismiss();
			} else {
				switch (msg.what) {
				case HANDLER_INIT:
					initData(msg.obj);
					break;
				case HANDLER_LOAD_MORE:
					initMoreData(msg.obj);
					break;
				case HANDLER_LOAD_DB:
					if (msg.obj == null) // not loaded: the defaults stay
						break;
					// The new list goes to the spinner adapter with 0 as its second argument;
					// mTView's text and dbSelect are left as they are.
					mListType = (List<String>)msg.obj;
					mAdapter.refreshData(mListType,0);
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
		
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.my_order));
		
		noDataView = findViewById(R.id.no_data);
		noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
		TextView tvNoData = (TextView) noDataView.findViewById(R.id.tvHint);
		tvNoData.setText(getString(R.string.not_order_history));
		
		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});
		
		pullToRefreshListView = new PullToRefreshListView(this);
		// More pages are loaded by scrolling to the end of the list rather than by pulling up.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.bgf3)));
		// One value, applyDimension(10), sets both the divider height and the side padding, so row
		// gaps match the side margins.
		int padding = applyDimension(10);
		listView.setDividerHeight(padding);
		listView.setPadding(padding, 0, padding, 0);
		adapter = new CommonAdapter<AppExchangeLog>(this, R.layout.order_history_item) {
			
			@Override
			public void convert(ViewHolder holder, AppExchangeLog item, int position) {
				holder.setText(R.id.bookName, String.format(context.getString(R.string.bookname), item.getBookName()));
				TextView chapterName = (TextView) holder.getView(R.id.chapterName);
				// A bookId of 0 hides both the type label and the chapter name. A full-book order
				// shows the full-order label without a chapter. Any other order shows its chapter
				// name with the per-chapter label.
				if(item.getBookId()==0){
					holder.getView(R.id.type).setVisibility(View.GONE);
					chapterName.setVisibility(View.GONE);
				} else if(item.isFull()){
					holder.setText(R.id.type, context.getString(R.string.order_type_full));
					chapterName.setVisibility(View.GONE);
				} else {
					chapterName.setText(item.getChapterName());
					chapterName.setVisibility(View.VISIBLE);
					holder.setText(R.id.type, context.getString(R.string.order_type_chapter));
				}
				// A moneyClass of 1 selects the moneyGive format; any other value uses the plain
				// money format.
				if(item.getMoneyClass()==1){//赠金
					holder.setText(R.id.money, String.format(context.getString(R.string.moneyGive), item.getBookMoney()));
				} else {
					holder.setText(R.id.money, String.format(context.getString(R.string.money), item.getBookMoney()));
				}
				holder.setText(R.id.time, item.getCreateDate());
			}
		};
		listView.setAdapter(adapter);
		
		FrameLayout container = (FrameLayout)findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		
		mTView = (TextView) findViewById(R.id.tv_value);
		mTView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				showSpinWindow();
			}
		});
		// Default entries, in the order that sets dbSelect: the first gives 0, the second gives 1.
		mListType.add("最近订阅");
		mListType.add("2个月之前");
		mAdapter =new SpinerAdapter(this,mListType);
		mSpinerPopWindow =new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(this);
		// Started only after mAdapter exists, because the HANDLER_LOAD_DB branch calls
		// mAdapter.refreshData.
		GetDB();
	}
	/**
	 * Reads the dropdown entries off the UI thread and posts them, possibly null, as
	 * HANDLER_LOAD_DB.
	 */
	private void GetDB(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppTools appTools=new AppTools();
				handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_DB,appTools.GetDB()));
			}
		}).start();
	}
	@Override
	protected void prepareActivityData() {
		super.prepareActivityData();
		pullToRefreshListView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		dialog.show();
		loadData(false);
	}
	
	/**
	 * With isMore false, page 1 is requested and the rows are replaced. With isMore true, the page
	 * after those already in the adapter is requested (from Common.GetPageCount on
	 * adapter.getCount()) and appended. adapter.getCount() and dbSelect are read on the worker
	 * thread when it runs.
	 */
	private void loadData(final boolean isMore){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int pageIndex = 1;
				if(isMore){
					pageIndex = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
				} 
				Object result = UserUtils.getExchangeLog(UserLocal.getInstance().getUser().getId(), pageIndex, pageSize,dbSelect);
				if(isMore){
					handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, result));
				} else {
					handler.sendMessage(handler.obtainMessage(HANDLER_INIT, result));
				}
			}
		});
		thread.start();
	}
	
	@SuppressWarnings("unchecked")
	protected void initData(Object obj){
		// The pull-down indicator is reset and the timestamp is updated before branching, so this
		// happens for every first-page result, failures included.
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
		if(obj==null){
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else if(obj instanceof List){
			List<AppExchangeLog> data = (List<AppExchangeLog>)obj;
			if(data.size()==0){
				errorView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
				adapter.setData(data);
				pullToRefreshListView.setHasMoreData(data.size()==pageSize);
			}
		} else {
			pullToRefreshListView.setVisibility(View.GONE);
			ZheStatus zheStatus = (ZheStatus)obj;
			// Status 101 is shown as an empty log. Other statuses show the error view and a toast
			// with the status's error message.
			if(zheStatus.getErrStatus()==101){
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				showToast(zheStatus.getErrorMessage());
			}
		}
		dialog.dismiss();
	}
	
	@SuppressWarnings("unchecked")
	protected void initMoreData(Object obj){
		// A null result only ends the loading indicator, leaving the rows and the has-more flag as
		// they were. An empty page or status 101 stops further scroll-loading.
		pullToRefreshListView.onPullUpRefreshComplete();
		if(obj!=null){
			if(obj instanceof List){
				List<AppExchangeLog> data = (List<AppExchangeLog>)obj;
				if(data.size()>0){
					adapter.append(data);
					pullToRefreshListView.setHasMoreData(data.size()==pageSize);
				} else {
					pullToRefreshListView.setHasMoreData(false);
				}
			} else {
				ZheStatus zheStatus = (ZheStatus)obj;
				if(zheStatus.getErrStatus()==101){
					pullToRefreshListView.setHasMoreData(false);
				} else {
					showToast(zheStatus.getErrorMessage());
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Dismisses the dialog and drops queued results before the base class tears down.
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * Matches the popup width to the label it drops down from.
	 */
	private void showSpinWindow(){ 
		mSpinerPopWindow.setWidth(mTView.getWidth()); 
		mSpinerPopWindow.showAsDropDown(mTView); 
	} 

	@Override
	public void onItemClick(int pos) {
		// Out-of-range positions are ignored. A valid one updates the label, stores the index as
		// dbSelect and reloads page one without showing the loading dialog.
		if(pos >= 0 && pos < mListType.size()){ 
			String value = mListType.get(pos);
			mTView.setText(value.toString());
			dbSelect=pos;
			loadData(false);
		} 
	} 
	@Override
	protected void onResume() {
		super.onResume();
		// The night setting is read again each time the screen resumes; the dayNightCover overlay
		// is shown only while night mode is on.
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover=(RelativeLayout)findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus())
		{
			dnCover.setVisibility(View.VISIBLE);	
		}
		else
		{
			dnCover.setVisibility(View.GONE);
		}
	}
}
