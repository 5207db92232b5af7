/*
 * Shows the user's top-up payment log as a paged pull-to-refresh list. A header button opens
 * browserActivity with showinfo set to 3. loadData fetches a page from UserUtils.getPaymentLog on
 * a worker thread and posts it to the handler. On the UI thread, the handler sends page one to
 * initData and later pages to initMoreData. Each result is handled as null (error view), a List of
 * AppPaymentLog (rows), or otherwise a ZheStatus, where 101 counts as empty.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.PayHistoryAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppPaymentLog;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

import java.util.List;

/**
 *用户充值记录
 */
public class PayHistoryActivity extends BaseActivity
{
	private PullToRefreshListView pullToRefreshListView;
	private PayHistoryAdapter adapter;
	/**
	 * Rows requested per page. A page of exactly 20 rows keeps scroll-loading on; anything shorter
	 * turns it off.
	 */
	private final int pageSize = 20;
	private Dialog dialog;
	private View noDataView, errorView;
	
	private static final int HANDLER_INIT = 1;
	private static final int HANDLER_LOAD_MORE = 2;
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
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_history);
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
		tvTitle.setText("充值记录        ");
		
		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.moneyGiveRecord);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,com.ixrevex.browserActivity.class);
				i.putExtra("showinfo", 3);
				context.startActivity(i);
			}
		});
		
		noDataView = findViewById(R.id.no_data);
		noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
		TextView tvNoData = (TextView) noDataView.findViewById(R.id.tvHint);
		tvNoData.setText(getString(R.string.not_pay_history));
		
		errorView = findViewById(R.id.error);
		// Tapping the error view retries page one and shows the dialog, which initData dismisses
		// when the result arrives.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});
		
		pullToRefreshListView = new PullToRefreshListView(this);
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
		int padding = applyDimension(10);
		listView.setDividerHeight(padding);
		// One value, applyDimension(10), sets the divider height and the padding on every side.
		listView.setPadding(padding, padding, padding, padding);
		adapter = new PayHistoryAdapter(this);
		listView.setAdapter(adapter);
		
		FrameLayout container = (FrameLayout)findViewById(R.id.container);
		container.addView(pullToRefreshListView);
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
	 * isMore picks both the page and the message. With false, page 1 is requested and sent as
	 * HANDLER_INIT, which replaces the rows. With true, the page after those already shown (from
	 * Common.GetPageCount on adapter.getCount()) is requested and sent as HANDLER_LOAD_MORE, which
	 * appends.
	 */
	private void loadData(final boolean isMore){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int pageIndex = 1;
				if(isMore){
					pageIndex = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
				} 
				Object result = UserUtils.getPaymentLog(UserLocal.getInstance().getUser().getId(), pageIndex, pageSize);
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
		// A null result shows only the error view. An empty list shows only the empty view. A
		// non-empty list replaces the adapter contents and shows only the list.
		if(obj==null){
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else if(obj instanceof List){
			List<AppPaymentLog> data = (List<AppPaymentLog>)obj;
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
			// Status 101 is shown as an empty log. Other statuses show the error view and a long
			// toast with the status's error message.
			if(zheStatus.getErrStatus()==101){
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				Toast.makeText(PayHistoryActivity.this, zheStatus.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
		dialog.dismiss();
		
		// The pull-down indicator is reset after the dialog closes, on every branch, failures
		// included.
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}
	
	@SuppressWarnings("unchecked")
	protected void initMoreData(Object obj){
		// A null result only ends the loading indicator, leaving the rows and the has-more flag as
		// they were. An empty page or status 101 stops further scroll-loading.
		pullToRefreshListView.onPullUpRefreshComplete();
		if(obj!=null){
			if(obj instanceof List){
				List<AppPaymentLog> data = (List<AppPaymentLog>)obj;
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
					Toast.makeText(PayHistoryActivity.this, zheStatus.getErrorMessage(), Toast.LENGTH_LONG).show();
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

	@Override
	protected void onResume() {
		super.onResume();
		// The night setting is read again on each resume; the dayNightCover overlay is shown only
		// while night mode is on.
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
