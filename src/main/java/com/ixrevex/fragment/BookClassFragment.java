/*
 * Shows book categories filtered by the sex chosen in a radio group, and opens BookListActivity
 * for the tapped category. prepareData first shows any cached categories from BookClassLocal.
 * initClass then fetches fresh ones on a background thread, stores them in the cache and posts
 * them through handler to parseData on the main thread. isFirst records whether the cache was
 * empty; that decides whether a failed or empty fetch shows the error or no-data view, or is
 * ignored. refreshList copies the entries matching the selected sex from contList into the
 * adapter.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixrevex.BookListActivity;
import com.ixrevex.R;
import com.ixrevex.adapter.BookClassListAdapter;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.AppBookClass;
import com.ixrevex.local.BookClassLocal;
import com.ixrevex.local.CommonLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 分类界面
 * 
 */

public class BookClassFragment extends StatefulFragment implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Message what value that carries a fetch result (a list, or null on failure) to parseData.
	 */
	private static final int HANDLER_REFRESH = 1;
	
	private View contentView;
	private View noDataView;
	private View errorView;
	private RadioGroup rgSex;
	
	private BookClassListAdapter adapter;
	
	/**
	 * Full, unfiltered category list. It is null before the first data arrives and after onDetach,
	 * which onCheckedChanged checks.
	 */
	private List<AppBookClass> contList = null ;
	
	//是否首次加载数据
	private boolean isFirst = false;
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_book_class;
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		
		contentView = rootView.findViewById(R.id.container);
		noDataView = rootView.findViewById(R.id.no_data);
		errorView = rootView.findViewById(R.id.error);
		// Tapping the error view hides it and retries the fetch.
		errorView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							errorView.setVisibility(View.GONE);
							initClass();
						}
					});
		
		adapter = new BookClassListAdapter(getActivity());
		
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppBookClass abc = adapter.getItem(position);
				
				Intent intent = new Intent(getActivity(),BookListActivity.class);
				// A positive parentId sends the parent as "bc" and the item as "sc". For example,
				// parentId 11 and bId 5 give bc "11" and sc "5"; otherwise only the item's own id
				// goes as "bc".
				if(abc.getParentId()>0){
					intent.putExtra("bc", String.valueOf(abc.getParentId()));
					intent.putExtra("sc", String.valueOf(abc.getBId()));
				}else {
					intent.putExtra("bc", String.valueOf(abc.getBId()));
				}
				intent.putExtra("ctitle", abc.getName());
				intent.putExtra("to", 1);
				startActivity(intent);
			}});
		// 男女选择
		rgSex = (RadioGroup) rootView.findViewById(R.id.rg_sex);
		// A stored sex of 1 checks male and any other value checks female. The listener is
		// attached after this call, so this initial check does not run refreshList.
		if(CommonLocal.getInstance().getSex()==1){
			rgSex.check(R.id.rb_male);
		}else {
			rgSex.check(R.id.rb_female);
		}
		rgSex.setOnCheckedChangeListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(!isFinishing())
			{
				switch (msg.what) {
				case HANDLER_REFRESH:
					parseData((List<AppBookClass>) msg.obj);
					break;
				}
			}
		}
	};
	
	@Override
	protected void prepareData() {
		super.prepareData();
		noDataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		
		// Cached categories are shown at once, if there are any.
		contList = BookClassLocal.getInstance().getBookClasses();
		// 判断数据是否为空
		if(contList == null || contList.isEmpty()){
			isFirst = true;
			contentView.setVisibility(View.GONE);
		}else{
			isFirst = false;
			contentView.setVisibility(View.VISIBLE);
			refreshList();
		}
		
		// The fetch runs even when the cache was filled, so fresh data replaces the cached list.
		initClass();
	}

	/**
	 *	分类界面初始化加载数据，首先:使用线程，然后在里面做判断
	 */
	private void initClass() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppBookClass> list = null;
				
				try {
					// If getBookClass throws, list stays null and the null posted in finally marks
					// a failure. If caching throws afterwards, the fetched list is still posted.
					list = BookUtils.getBookClass();
					
					BookClassLocal.getInstance().setBookClasses(list);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					handler.sendMessage(handler.obtainMessage(HANDLER_REFRESH, list));
				}
			}
		}).start();
	}

	
	/**
	 * @category 处理从网络拿到的数据
	 * @param list : 传入的list
	 * 
	 */
	private void parseData(List<AppBookClass> list){
		// 如果是第一次加载数据
		if(isFirst){
			// 加载失败则显示错误页
			if(list == null){
				// Only on first load with nothing on screen: the failure shows the error view and
				// calls refreshData.
				noDataView.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				
				// 重新请求数据
				refreshData();
				return ;
			}
			// An empty first result shows the no-data view instead of the error view.
			if(list.isEmpty()){
				contentView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				return ;
			}
		}else if(list == null || list.isEmpty()){
			// With cached data already displayed, a failed or empty fetch leaves that data in
			// place.
			return ;
		}
		
		errorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		contList = list;
		refreshList();
	}
	
	
	/**
	 * @category  刷新数据
	 * 
	 */
	private void refreshList(){
		
		// 1为男，2为女
		int sexClass;
		// Any state other than female checked, including no selection, filters by male.
		if(rgSex.getCheckedRadioButtonId() == R.id.rb_female){
			sexClass = AppBookClass.SEXCLASS_FEMALE;
		}else {
			sexClass = AppBookClass.SEXCLASS_MALE;
		}
		List<AppBookClass> rList = new ArrayList<AppBookClass>();
		// contList must not be null here; both callers run this only after it has been set.
		for(AppBookClass appBookClass : contList){
			if(appBookClass.getSexClass()==sexClass){
				rList.add(appBookClass);
			}
		}
		
		adapter.setData(rList);
	};
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Before the first list arrives there is nothing to filter; it is filtered when it comes.
		if (contList != null)
			refreshList();
	}
	
	@Override
	public void onDetach() {
		// Drops any fetch result still queued, so parseData does not touch views after detach;
		// with contList null, onCheckedChanged does nothing.
		handler.removeCallbacksAndMessages(null);
		contList = null;
		super.onDetach();
	}
	
}
