/*
 * Renders one book store channel, chosen by the "sclass" argument, as recommendation panels inside
 * a pull-to-refresh scroll view. After prepareData, the next onResume reads cached lists on a
 * worker thread and posts them to the handler. Then it always fetches fresh lists from the
 * network, caches them, and posts those too. Handler callbacks run parseData and fillingData,
 * which fill the section adapters and switch between content, no-data and error views. Male and
 * female channels also load a free-book list. A recommended book passed in the arguments is shown
 * as an overlay until it is opened or closed.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshScrollView;
import com.ixrevex.BookClassActivity;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.BookListActivity;
import com.ixrevex.BookRankActivity;
import com.ixrevex.FreeBookListActivity;
import com.ixrevex.MApplication;
import com.ixrevex.MainActivity;
import com.ixrevex.R;
import com.ixrevex.adapter.BookDetailGridImgAdapter;
import com.ixrevex.adapter.BookGridImgAdapter;
import com.ixrevex.adapter.BookListTxtAdapter;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.SlideShowAdView;
import com.ixrevex.entities.AppBookComment;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.constant.BookStoreConstant;
import com.ixrevex.local.BookStoreLocal;
import com.ixrevex.local.MainPreferences;

import java.util.List;

/**
 * Each list and grid in the panels uses this fragment as its item listener; onItemClick tells them
 * apart by the parent view id.
 */
public class BookStoreFragment extends StatefulFragment implements AdapterView.OnItemClickListener {
	// 标识首次数据加载
	private boolean isFirst = false;
	/**
	 * True only for the male and female channels, which show the free panel and load free data
	 * next to the main lists.
	 */
	private boolean isFree = false;
	/**
	 * Channel id read from the fragment arguments. It selects the radio button, the ad class, the
	 * cache slot, the batch preference and which panels are shown.
	 */
	private int sClass;
	/**
	 * Passed to the ranking, class and free-list screens and to the free-list request: 1 for the
	 * male channel, 2 for the female channel, and otherwise left at 1.
	 */
	private int sex = 1;
	// View
	private PullToRefreshScrollView pullToRefreshScrollView;
	private View noDataView;
	private View errorView;
	// 编辑推荐
	private View editorPanel;
	private CommonAdapter<AppCommendImg> adapterEditor;
	// 热门推荐
	private View hotPanel;
	private BookGridImgAdapter adapterHot;
	// 推荐
	private View potentialPanel;
	private View linePotential;
	private BookGridImgAdapter adapterPotentialImg;
	private BookListTxtAdapter adapterPotentialTxt;
	// 销售排行
	private View sellPanel;
	private BookGridImgAdapter adapterSell;
	// 新书推荐
	private View newPanel;
	private View lineNew;
	private BookGridImgAdapter adapterNewImg;
	private BookListTxtAdapter adapterNewTxt;

	LinearLayout topMenuMenuTop;
    LinearLayout topMenuRank;
    LinearLayout topMenuClass;
    LinearLayout TopMoreXianyan;
    LinearLayout TopMoreGuyan;
    LinearLayout TopMoreDushi;
    LinearLayout TopMoreXuanhuan;
    LinearLayout TopMoreXianMian;
    private View moreFree;
	private RadioGroup rgMenu;
	// 免费预览
	private View freePanel;
	private BookDetailGridImgAdapter adapterFree;
	//本地评论书籍
	RelativeLayout cmtBackGroundpanel;
	LinearLayout cmtPanel;
	Button btnGoBookDetail; 
	private ImageView imgCmtCover;
	private ImageView commentClosePanel;
	// 加载标识
	private boolean isLoad = false;
	/**
	 * When false, the loading dialog is still shown on first load if the host activity reports its
	 * menu as showing.
	 */
	private boolean isShowDialog = true;
	private static final int HANDLER_FILLING_DATA = 0x01;
	private static final int HANDLER_PARSE_FREE_DATA = 0x02;
	private static final int HANDLER_FIRST_LOAD_DATA = 0x03;
	private static final int HANDLER_FIRST_LOAD_DATA_FREE = 0x04;
	private MainActivity pActivity;
	/**
	 * Set while checkChannel changes the radio group from code, so the change listener does not
	 * navigate to another store.
	 */
	private boolean isAbort = true;
	/**
	 * Book id of the recommended book from the arguments. A value above 0 shows the overlay, and
	 * opening or closing the overlay resets it to 0.
	 */
	private int cmtBId = 0;
	private String cmtCover = "";
	private DisplayImageOptions options;
	/**
	 * Created without a looper argument, so it delivers on the looper of the thread that builds
	 * the fragment; the worker threads hand every result here before any view is touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Messages are parsed only while the host is running. Otherwise only the dialog is
			// dismissed.
			if (isFinishing() == false) {
				
				switch (msg.what) {

				case HANDLER_FILLING_DATA:
					parseData(msg.obj);
					break;
				case HANDLER_PARSE_FREE_DATA:
					parseFreeData(msg.obj);
					break;
				// Cached lists from firstLoad. isFirst records whether cached content is on
				// screen, and that decides how parseData treats a failed network result.
				case HANDLER_FIRST_LOAD_DATA:
					List<AppBookComment> bookAll = (List<AppBookComment>) msg.obj;
					if (bookAll != null && !bookAll.isEmpty()) {
						isFirst = false;
						pullToRefreshScrollView.setVisibility(View.VISIBLE);
						fillingData(bookAll);
						pActivity.DialogDismiss();
						if(isFree)
							loadFreeData();
					} else {
						isFirst = true;
						pullToRefreshScrollView.setVisibility(View.GONE);
					}
					// The network fetch runs whether or not the cache had content, so cached data
					// is only a placeholder until fresh data arrives.
					loadData();
					break;
				// This message is sent after HANDLER_FIRST_LOAD_DATA by the same thread, so
				// isFirst has already been set when it is checked here.
				case HANDLER_FIRST_LOAD_DATA_FREE:
					List<AppBookDetail> bookdetails = (List<AppBookDetail>) msg.obj;
					// With no cached free list, a network fetch starts only if the main cache was
					// also empty; otherwise HANDLER_FIRST_LOAD_DATA has already started one.
					if (bookdetails != null && !bookdetails.isEmpty())
						showFree(bookdetails);
					else if(isFirst)
						loadFreeData();
					break;
				default:
					break;
				}
			}else{
				pActivity.DialogDismiss();
			}
		};
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_book_store;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		pActivity = (MainActivity) getActivity();

		// Read with no default, so the arguments must be present and the key should hold one of
		// the BookStoreConstant channel ids.
		sClass = getArguments().getInt("sclass");
		
		isShowDialog = getArguments().getBoolean("isShowDialog", true);
		cmtCover = getArguments().getString("cmtCover", "");
		cmtBId = getArguments().getInt("cmtBId", 0);	
		
		cmtBackGroundpanel =  (RelativeLayout)rootView.findViewById(R.id.cmtBackGroundpanel);
		cmtPanel =  (LinearLayout)rootView.findViewById(R.id.cmtPanel);
		btnGoBookDetail =  (Button)rootView.findViewById(R.id.btnGoBookDetail);
		imgCmtCover = (ImageView)rootView.findViewById(R.id.cmtCover);
		commentClosePanel = (ImageView)rootView.findViewById(R.id.commentClosePanel);
		
		rgMenu = (RadioGroup) rootView.findViewById(R.id.top_group);
		// Must run before the listener is attached, and isAbort also guards later calls made from
		// code.
		checkChannel();
		rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only a user tap gets here with isAbort false. It asks the activity for another
				// channel, then resets the buttons to this fragment's own channel.
				if (!isAbort) {
					int sclass;
					switch (checkedId) {
					case R.id.radio_s_1:
						sclass = BookStoreConstant.SCLASS_WINNOW;
						break;
					case R.id.radio_s_2:
						sclass = BookStoreConstant.SCLASS_MALE;
						break;
					case R.id.radio_s_3:
						sclass = BookStoreConstant.SCLASS_FEMALE;
						break;
					case R.id.radio_s_4:
						sclass = BookStoreConstant.SCLASS_FINISH;
						break;
					default:
						return;
					}
					((MainActivity) getActivity()).gotoStore(sclass);
					checkChannel();
				}
			}
		});
		noDataView = rootView.findViewById(R.id.no_data);
		errorView = rootView.findViewById(R.id.error);
		// Retry after an error: hides the error view and fetches the main lists again, plus the
		// free list on free channels.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				loadData();
				if(isFree)
					loadFreeData();
			}
		});

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The content is inflated separately and added to the refreshable ScrollView built in
		// code, so every panel lookup below goes through contentView instead of rootView.
		View contentView = inflater.inflate(R.layout.fragment_book_store_content, null);
		initAdView(contentView);
		pullToRefreshScrollView = new PullToRefreshScrollView(getActivity());
		pullToRefreshScrollView.setPullRefreshEnabled(true);
		// Only pull-down is enabled, which is why onPullUpToRefresh has an empty body.
		pullToRefreshScrollView.setPullLoadEnabled(false);
		pullToRefreshScrollView.setScrollLoadEnabled(false);
		pullToRefreshScrollView.getRefreshableView().addView(contentView);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down refreshes the free list as well on free channels; parseData ends the
				// refresh animation when the main list result arrives.
				if(isFree)
					loadFreeData();
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
		container.addView(pullToRefreshScrollView);
		// 编辑推荐
		editorPanel = contentView.findViewById(R.id.editorPanel);
		ListView lvEditor = (ListView) editorPanel.findViewById(R.id.lvEditorRecommended);
		adapterEditor = new CommonAdapter<AppCommendImg>(getActivity(), R.layout.book_list_img_item) {
			public void convert(ViewHolder holder, AppCommendImg obj, int position) {
				holder.setText(R.id.bookName, obj.Name);
				holder.setText(R.id.bookAuthor, obj.Author);

				// Line breaks are removed from the description so it shows as one running
				// paragraph.
				holder.setText(R.id.bookDesc, obj.Description.replace("\r\n", ""));
				holder.setImageByUrl(R.id.bookCover, obj.Cover);
			}
		};
		lvEditor.setAdapter(adapterEditor);
		lvEditor.setOnItemClickListener(this);
		// 热门推荐
		hotPanel = contentView.findViewById(R.id.hotPanel);
		GridView gvHot = (GridView) hotPanel.findViewById(R.id.gvHotRecommended);
		adapterHot = new BookGridImgAdapter(getActivity());
		gvHot.setAdapter(adapterHot);
		gvHot.setOnItemClickListener(this);
		// 推荐
		potentialPanel = contentView.findViewById(R.id.potentialPanel);
		GridView gvPotentialImg = (GridView) potentialPanel.findViewById(R.id.gvPotentialRecommended);
		adapterPotentialImg = new BookGridImgAdapter(getActivity());
		gvPotentialImg.setAdapter(adapterPotentialImg);
		gvPotentialImg.setOnItemClickListener(this);
		ListView lvPotentialTxt = (ListView) potentialPanel.findViewById(R.id.lvPotentialRecommendedTxt);
		adapterPotentialTxt = new BookListTxtAdapter(getActivity());
		lvPotentialTxt.setAdapter(adapterPotentialTxt);
		lvPotentialTxt.setOnItemClickListener(this);
		linePotential = contentView.findViewById(R.id.linePotential);
		// 销售排行
		sellPanel = contentView.findViewById(R.id.sellPanel);
		GridView gvSell = (GridView) sellPanel.findViewById(R.id.gvSellRecommended);
		adapterSell = new BookGridImgAdapter(getActivity());
		gvSell.setAdapter(adapterSell);
		gvSell.setOnItemClickListener(this);
		
		freePanel =contentView.findViewById(R.id.freePanel);
		// Free-preview setup only for the male and female channels; for every other channel
		// adapterFree and moreFree stay null and the free panel is hidden.
		if(sClass==BookStoreConstant.SCLASS_FEMALE||sClass==BookStoreConstant.SCLASS_MALE){
			if(sClass==BookStoreConstant.SCLASS_MALE)
			    this.sex = 1;
			else
				this.sex = 2;
			isFree = true;
			// 免费排行
			GridView gvFree = (GridView) freePanel.findViewById(R.id.gvfreeRecommended);
			adapterFree = new BookDetailGridImgAdapter(getActivity());
			// Switches the adapter into its free-book display mode before it is attached.
			adapterFree.showFree();
			gvFree.setAdapter(adapterFree);
			gvFree.setOnItemClickListener(this);
			moreFree = contentView.findViewById(R.id.moreFree);
			moreFree.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					StartXianMian();						
				}
			});
			
		}else
			freePanel.setVisibility(View.GONE);
		// 新书推荐
		newPanel = contentView.findViewById(R.id.newPanel);
		// The completed-books channel has no new-book section, so its adapters, the "more" menu,
		// its listeners and the overlay reset below are all skipped for that channel.
		if (sClass == BookStoreConstant.SCLASS_FINISH)
			newPanel.setVisibility(View.GONE);
		else {
			GridView gvNewImg = (GridView) newPanel.findViewById(R.id.gvNewRecommended);
			adapterNewImg = new BookGridImgAdapter(getActivity());
			gvNewImg.setAdapter(adapterNewImg);
			gvNewImg.setOnItemClickListener(this);
			ListView lvNewTxt = (ListView) newPanel.findViewById(R.id.lvNewRecommendedTxt);
			adapterNewTxt = new BookListTxtAdapter(getActivity());
			lvNewTxt.setAdapter(adapterNewTxt);
			lvNewTxt.setOnItemClickListener(this);
			lineNew = contentView.findViewById(R.id.lineNew);
			
			//更多
			topMenuMenuTop = (LinearLayout)contentView.findViewById(R.id.moreMenuTop);
			topMenuRank = (LinearLayout)contentView.findViewById(R.id.moreMenu_Rank);
			topMenuClass = (LinearLayout)contentView.findViewById(R.id.moreMenu_Class);
			TopMoreXianyan = (LinearLayout)contentView.findViewById(R.id.moreMenu_Nv_Class_xianyan);
			TopMoreGuyan = (LinearLayout)contentView.findViewById(R.id.moreMenu_Nv_Class_guanyan);
			TopMoreXianMian = (LinearLayout)contentView.findViewById(R.id.moreMenu_xianshimianfei);
			TopMoreDushi = (LinearLayout)contentView.findViewById(R.id.moreMenu_Man_Class_dushi);
			TopMoreXuanhuan = (LinearLayout)contentView.findViewById(R.id.moreMenu_Man_Class_xuanhuan);
			// Ranking and class screens get only the sex value; the fixed class shortcuts below
			// pass a big class id, small class 0 and a title instead.
			topMenuRank.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),BookRankActivity.class);
					intent.putExtra("sex", sex);
					startActivity(intent);
				}
			});
			topMenuClass.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),BookClassActivity.class);
					intent.putExtra("sex", sex);
		    		startActivity(intent);	
				}
			});
			TopMoreXianyan.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					StartBookClass(13,0,"现代言情");						
				}
			});
			TopMoreGuyan.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					StartBookClass(14,0,"古代言情");						
				}
			});
			TopMoreXianMian.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					StartXianMian();						
				}
			});
			TopMoreDushi.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					StartBookClass(2,0,"都市");						
				}
			});
			TopMoreXuanhuan.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					StartBookClass(1,0,"玄幻");						
				}
			});
			// Male and female channels each show their own two class shortcuts; any other channel
			// that reaches here hides the whole "more" menu.
			if(sClass == BookStoreConstant.SCLASS_MALE){
				TopMoreXianyan.setVisibility(View.GONE);
				TopMoreGuyan.setVisibility(View.GONE);
				TopMoreDushi.setVisibility(View.VISIBLE);
				TopMoreXuanhuan.setVisibility(View.VISIBLE);
			}else if(sClass == BookStoreConstant.SCLASS_FEMALE){
				TopMoreXianyan.setVisibility(View.VISIBLE);
				TopMoreGuyan.setVisibility(View.VISIBLE);
				TopMoreDushi.setVisibility(View.GONE);
				TopMoreXuanhuan.setVisibility(View.GONE);
			}else{
				topMenuMenuTop.setVisibility(View.GONE);
			}
		
			// The recommended-book overlay starts hidden and is shown later by ShowCmtBookInfo
			// once data has been filled.
			cmtBackGroundpanel.setVisibility(View.GONE);
			cmtPanel.setVisibility(View.GONE);
			
		}
		
	
	}
	// 分类书单
	private void StartBookClass(int bigClass,int smallclass,String title){
		// Class ids are sent as strings under "bc" and "sc", and the title under "ctitle".
		Intent intent = new Intent(getActivity(),BookListActivity.class);
		intent.putExtra("bc", String.valueOf(bigClass));
		intent.putExtra("sc", String.valueOf(smallclass));
		intent.putExtra("ctitle",title);
		startActivity(intent);				
	}
	// 限时免费书单
	private void StartXianMian(){
		// Opens the free-book list for the current sex; both the free panel's "more" view and the
		// menu shortcut lead here.
		Intent intent = new Intent(getActivity(),FreeBookListActivity.class);
		intent.putExtra("sex", sex);
		startActivity(intent);				
	}

	/**
	 * RadioGroup.check fires the change listener, so isAbort stays true for the whole switch and
	 * the listener returns without acting.
	 */
	private void checkChannel() {
		isAbort = true;
		switch (sClass) {
		case BookStoreConstant.SCLASS_WINNOW:
			rgMenu.check(R.id.radio_s_1);
			break;
		case BookStoreConstant.SCLASS_MALE:
			rgMenu.check(R.id.radio_s_2);
			break;
		case BookStoreConstant.SCLASS_FEMALE:
			rgMenu.check(R.id.radio_s_3);
			break;
		case BookStoreConstant.SCLASS_FINISH:
			rgMenu.check(R.id.radio_s_4);
			break;
		default:
			break;
		}
		// An unknown sClass leaves the group unchanged, and isAbort is still cleared.
		isAbort = false;
	}

	/**
	 * Registers the ad slideshow with the host activity and labels it with the ad class for this
	 * channel; an unknown channel leaves it unlabelled.
	 */
	private void initAdView(View rootView) {
		SlideShowAdView slideShowAdView = (SlideShowAdView) rootView.findViewById(R.id.slideshowView);
		((MainActivity) getActivity()).addIgnoredView(slideShowAdView);
		// 标识栏目
		switch (sClass) {
		case BookStoreConstant.SCLASS_WINNOW:
			slideShowAdView.setAdClass(BookStoreConstant.ADCLASS_WINNOW);
			break;
		case BookStoreConstant.SCLASS_MALE:
			slideShowAdView.setAdClass(BookStoreConstant.ADCLASS_MALE);
			break;
		case BookStoreConstant.SCLASS_FEMALE:
			slideShowAdView.setAdClass(BookStoreConstant.ADCLASS_FEMALE);
			break;
		case BookStoreConstant.SCLASS_FINISH:
			slideShowAdView.setAdClass(BookStoreConstant.ADCLASS_FINISH);
			break;
		default:
			break;
		}
	}

	@Override
	protected void prepareData() {
		super.prepareData();
		// Arms firstLoad; the flag is consumed by the next onResume, so the cache read happens
		// once per prepareData call and not on every resume.
		isLoad = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// firstLoad does nothing unless prepareData has set isLoad since the last load.
		firstLoad();
	}

	/**
	 * Hides all three state views first, so nothing shows until the handler decides between
	 * content, no-data and error.
	 */
	private void firstLoad() {		
		if (isLoad) {
			isLoad = false;
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			pullToRefreshScrollView.setVisibility(View.GONE);
			if (isShowDialog||((MainActivity) getActivity()).isMenuShowing())
				pActivity.DialogShow();
			// The cache read runs off the main thread; its results reach the views only through
			// handler messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Waits about 100 ms before reading the cache; an interruption only prints
						// the trace and the read still goes ahead.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					List<AppBookComment> bookAll = BookStoreLocal.getInstance().getBookStoreData(sClass);
					handler.sendMessage(handler.obtainMessage(HANDLER_FIRST_LOAD_DATA, bookAll));
					// The free cache is read only for free channels, and its message is queued
					// after the main one.
					if(isFree){
						List<AppBookDetail> bookfree = BookStoreLocal.getInstance().getFreeData(sClass);
						handler.sendMessage(handler.obtainMessage(HANDLER_FIRST_LOAD_DATA_FREE, bookfree));
					}
				}
			}).start();
		}
	}

	/**
	 * Fetches the channel's lists with the next batch number and caches them before posting. On an
	 * exception the finally block posts null, which parseData treats as an error.
	 */
	private void loadData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppBookComment> bookAll = null;
				try {
					// GetBatchNo also saves the batch it returns, so every call moves this channel
					// one batch forward.
					bookAll = BookUtils.getBookCmt(String.valueOf(sClass), GetBatchNo());
					BookStoreLocal.getInstance().setBookStoreData(sClass, bookAll);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(handler.obtainMessage(HANDLER_FILLING_DATA, bookAll));
				}
			}
		}).start();
	}
	/**
	 * Free lists are fetched by the current sex but cached under the channel id, the same key
	 * firstLoad reads with getFreeData.
	 */
	private void loadFreeData(){
	    new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppBookDetail> list = null;
				try {
					list = BookUtils.getFreeBookList(3, sex);
					BookStoreLocal.getInstance().setFreeData(sClass, list);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posted from finally, so the UI always receives a reply, null on failure.
					handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_FREE_DATA, list));
				}
			}
		}).start();
	}
	
	/**
	 * An empty or failed result hides the free panel only when nothing was shown before, so a
	 * failed refresh keeps the old list.
	 */
	private void parseFreeData(Object object) {
		List<AppBookDetail> list = (List<AppBookDetail>) object;
		if (list == null || list.isEmpty()) {
			if (adapterFree.getCount() == 0)
				freePanel.setVisibility(View.GONE);
		} else {
			freePanel.setVisibility(View.VISIBLE);
			showFree(list);
		}
		// On free channels the overlay is shown from here instead of from fillingData.
		ShowCmtBookInfo();
	}

	private void showFree(List<AppBookDetail> list) {
		adapterFree.setData(list);
		// Jumps back to the top whenever new free data replaces the list.
		if (pullToRefreshScrollView.getRefreshableView().getScrollY() > 0)
			pullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
	}
	/**
	 * With isFirst, there is no cached content yet, so a null result means a request error and an
	 * empty list means the channel has no data; otherwise only a non-empty list replaces what is
	 * on screen.
	 */
	private void parseData(Object object) {
		@SuppressWarnings("unchecked")
		List<AppBookComment> bookAll = (List<AppBookComment>) object;
		// Example: a fresh install with an empty cache and no network gets null here and shows the
		// error view, whose click calls loadData again.
		if (isFirst) {
			if (bookAll == null) {
				noDataView.setVisibility(View.GONE);
				pullToRefreshScrollView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				refreshData();
			} else if (bookAll.isEmpty()) {
				errorView.setVisibility(View.GONE);
				pullToRefreshScrollView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				pullToRefreshScrollView.setVisibility(View.VISIBLE);
				fillingData(bookAll);
				// content is on screen now, so a later failed refresh keeps it
				isFirst = false;
			}
		} else if (bookAll != null && !bookAll.isEmpty())
			fillingData(bookAll);
			// This step and the two below run for every result, whatever the branch, so the dialog
			// and the pull-down spinner end after each fetch.
			pActivity.DialogDismiss();
			// 完成刷新
			pullToRefreshScrollView.onPullDownRefreshComplete();
			pullToRefreshScrollView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * Each AppBookComment carries one section, named by its small class. Each section with entries
	 * fills its adapter and shows its panel; each empty section is hidden and counted in
	 * hideCount.
	 */
	private void fillingData(List<AppBookComment> bookAll) {
		// Counts only sections that are present in the list and empty; a section missing from
		// bookAll is never counted.
		int hideCount = 0;
		for (AppBookComment bc : bookAll) {
			switch (bc.getSmlClass()) {
			case BookStoreConstant.SMLCLASS_EDITOR: // 编辑推荐
				if (bc.getImgCommend().size() != 0) {
					editorPanel.setVisibility(View.VISIBLE);
					adapterEditor.setData(bc.getImgCommend());
				} else {
					editorPanel.setVisibility(View.GONE);
					hideCount++;
				}
				break;
			case BookStoreConstant.SMLCLASS_HOT: // 热门推荐
				if (bc.getImgCommend().size() != 0) {
					hotPanel.setVisibility(View.VISIBLE);
					adapterHot.setData(bc.getImgCommend());
				} else {
					hotPanel.setVisibility(View.GONE);
					hideCount++;
				}
				break;
			case BookStoreConstant.SMLCLASS_POTENTIAL: // 潜力推荐
				// Shown if either the image or the text list has entries; the divider and text
				// list appear only when text entries exist.
				if (bc.getImgCommend().size() != 0
						|| bc.getTextCommend().size() != 0) {
					potentialPanel.setVisibility(View.VISIBLE);
					adapterPotentialImg.setData(bc.getImgCommend());
					if (bc.getTextCommend().size() > 0) {
						linePotential.setVisibility(View.VISIBLE);
						adapterPotentialTxt.setData(bc.getTextCommend());
					} else
						linePotential.setVisibility(View.GONE);
				} else {
					potentialPanel.setVisibility(View.GONE);
					hideCount++;
				}
				break;
			case BookStoreConstant.SMLCLASS_SELL: // 销售排行
				if (bc.getImgCommend().size() != 0) {
					sellPanel.setVisibility(View.VISIBLE);
					adapterSell.setData(bc.getImgCommend());
				} else {
					sellPanel.setVisibility(View.GONE);
					hideCount++;
				}
				break;
			case BookStoreConstant.SMLCLASS_NEW: // 新书推荐
				// Skipped without counting for the completed-books channel, whose new panel was
				// hidden in initViews; that is why its threshold below is 4, not 5.
				if (sClass == BookStoreConstant.SCLASS_FINISH)
					break;
				if (bc.getImgCommend().size() != 0
						|| bc.getTextCommend().size() != 0) {
					newPanel.setVisibility(View.VISIBLE);
					adapterNewImg.setData(bc.getImgCommend());
					if (bc.getTextCommend().size() > 0) {
						lineNew.setVisibility(View.VISIBLE);
						adapterNewTxt.setData(bc.getTextCommend());
					} else
						lineNew.setVisibility(View.GONE);
				} else {
					newPanel.setVisibility(View.GONE);
					hideCount++;
				}
				break;
			default:
				break;
			}
		}
		// Example: a male channel result with all five sections empty gives hideCount 5 and shows
		// the no-data view; a completed-books result needs only 4, since the new section is never
		// counted there.
		if ((hideCount == 5 && sClass != BookStoreConstant.SCLASS_FINISH)
				|| (hideCount == 4 && sClass == BookStoreConstant.SCLASS_FINISH)) {
			pullToRefreshScrollView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			refreshData();
		} else {
			noDataView.setVisibility(View.GONE);
			pullToRefreshScrollView.setVisibility(View.VISIBLE);
			// 如果顶端消失
			if (pullToRefreshScrollView.getRefreshableView().getScrollY() > 0)
				pullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
		}	
		// Free channels show the overlay from parseFreeData instead, so the overlay follows the
		// free result there.
		if(isFree==false)	
		    ShowCmtBookInfo();
	}

	/**
	 * Picks the batch to request and saves it in this channel's preference slot. A stored 0
	 * becomes 1. Otherwise the batch after the stored one in MApplication.CommendBatch is used,
	 * wrapping to the first at the end of the list.
	 */
	private String GetBatchNo() {
		int batchNo = 0;
		switch (sClass) {
		case BookStoreConstant.SCLASS_WINNOW:
			batchNo = MainPreferences.getInstance().getBatchNo();
			break;
		case BookStoreConstant.SCLASS_MALE:
			batchNo = MainPreferences.getInstance().getBatchNo2();
			break;
		case BookStoreConstant.SCLASS_FEMALE:
			batchNo = MainPreferences.getInstance().getBatchNo3();
			break;
		case BookStoreConstant.SCLASS_FINISH:
			batchNo = MainPreferences.getInstance().getBatchNo5();
			break;
		default:
			break;
		}
		// 批次
		if (batchNo == 0)
			batchNo = 1;
		else if(MApplication.CommendBatch!=null) {
			// Example with BIds [5, 7, 9]: stored 7 gives 9, stored 9 gives 5, and stored 4, not
			// in the list, gives 5. With a null list the stored value is requested again.
			int newBatchNo = MApplication.CommendBatch.get(0).BId;
			for(int i=0;i<MApplication.CommendBatch.size();i++){
				if(batchNo == MApplication.CommendBatch.get(i).BId){
					if(i < MApplication.CommendBatch.size()-1)
					newBatchNo = MApplication.CommendBatch.get(i + 1).BId;
					break;
				}
			}
			batchNo = newBatchNo;
		}
		// An unknown channel saves nothing, but its batch value is still returned.
		if (sClass == BookStoreConstant.SCLASS_WINNOW) {
			MainPreferences.getInstance().setBatchNo(batchNo);
		} else if (sClass == BookStoreConstant.SCLASS_MALE) {
			MainPreferences.getInstance().setBatchNo2(batchNo);
		} else if (sClass == BookStoreConstant.SCLASS_FEMALE) {
			MainPreferences.getInstance().setBatchNo3(batchNo);
		} else if (sClass == BookStoreConstant.SCLASS_FINISH) {
			MainPreferences.getInstance().setBatchNo5(batchNo);
		}
		return String.valueOf(batchNo);
	}

	@Override
	protected void updateViews() {
		super.updateViews();
		// Repeats the initViews rule that the completed-books channel has no new-book panel.
		if (sClass == BookStoreConstant.SCLASS_FINISH)
			newPanel.setVisibility(View.GONE);
	}

	/**
	 * Maps the tapped view's parent id to its adapter and reads that item's book id, then opens
	 * the detail screen for it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stays -1 for an unknown parent id, and then no screen is opened.
		int bid = -1;
		switch (parent.getId()) {
		case R.id.lvEditorRecommended:
			bid = adapterEditor.getItem(position).BId;
			break;
		case R.id.gvHotRecommended:
			bid = adapterHot.getItem(position).BId;
			break;
		case R.id.gvPotentialRecommended:
			bid = adapterPotentialImg.getItem(position).BId;
			break;
		case R.id.lvPotentialRecommendedTxt:
			bid = adapterPotentialTxt.getItem(position).getBId();
			break;
		case R.id.gvNewRecommended:
			bid = adapterNewImg.getItem(position).BId;
			break;
		case R.id.lvNewRecommendedTxt:
			bid = adapterNewTxt.getItem(position).getBId();
			break;
		case R.id.gvfreeRecommended:
			isFree = true;
			bid = adapterFree.getItem(position).getBId();
			break;

		case R.id.gvSellRecommended:
			bid = adapterSell.getItem(position).BId;
			break;
		default:
			break;
		}
		if (bid != -1) {
			Intent intent = new Intent(getActivity(), BookDetailActivity.class);
			intent.putExtra("bid", bid);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onDetach() {
		// Drops any queued results so they are not handled after the fragment leaves its activity.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	/**
	 * Opens the recommended book, tells the activity to remove this channel's recommendation,
	 * hides the overlay and clears cmtBId so later fills keep it hidden.
	 */
	private void ShowCmtBookDetail(){
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("bid", cmtBId);
		getActivity().startActivity(intent);	
		pActivity.BookStoreCommendDel(sClass);
		cmtBackGroundpanel.setVisibility(View.GONE);
		cmtPanel.setVisibility(View.GONE);
		cmtBId = 0;
	}
	/**
	 * Runs after every data fill. With a pending book id it loads the cover and shows the overlay,
	 * which has three exits: the button, the cover and the close icon. Otherwise it keeps the
	 * overlay hidden.
	 */
	private void ShowCmtBookInfo(){
		  if(cmtBId > 0){
				// Universal Image Loader options: disk caching, in-sample scaling, RGB_565 bitmaps
				// for less memory, and corners rounded with radius 20.
				options = new DisplayImageOptions.Builder().cacheOnDisc(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new RoundedBitmapDisplayer(20))
						.build();
				ImageLoader.getInstance().displayImage(cmtCover,
						imgCmtCover, options);
		          cmtBackGroundpanel.setVisibility(View.VISIBLE);
		          cmtPanel.setVisibility(View.VISIBLE);
				  btnGoBookDetail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
							ShowCmtBookDetail();													
						}
					});
				  imgCmtCover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
							ShowCmtBookDetail();										
		 				}
					});
				 commentClosePanel.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							// Closing clears the pending book and the activity's record of it
							// without opening the detail screen.
							cmtBId=0;
							pActivity.BookStoreCommendDel(sClass);
							cmtBackGroundpanel.setVisibility(View.GONE);
							cmtPanel.setVisibility(View.GONE);
						}
					});
			}else{
				cmtBackGroundpanel.setVisibility(View.GONE);
				cmtPanel.setVisibility(View.GONE);
			}
	}
}
