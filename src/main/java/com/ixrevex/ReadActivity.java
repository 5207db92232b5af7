/*
 * Shows a book's chapters as paged text, reading each chapter from a local file and database row
 * when it is cached, or fetching it from the server when it is not. It also handles buying VIP
 * chapters, recharging through Alipay or the Ipaynow plugin, auto-scrolling, sharing and the
 * support and like panel. Worker threads do the network, pre-download and payment work, then post
 * results to the main-thread handler, which dispatches on message codes. How a loaded chapter is
 * presented depends on mChapterState, which page turns set before calling loadChapter. The page
 * factory draws text into two screen-sized bitmaps that PageWidget swaps and animates, and the
 * lifecycle methods save the reading position, register the battery receiver, stop timers and
 * recycle bitmaps.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.HttpImage;
import com.ixrevex.comp.MyLoading;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppBookDetailMore;
import com.ixrevex.entities.AppBookingInfo;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.ReadConstant;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.pay.PayResult;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.readhelper.PageFactory;
import com.ixrevex.readhelper.PageWidget;
import com.ixrevex.readhelper.TxtPageFactory;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.ImageUtil;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.utils.Tools;
import com.ixrevex.widget.ChooseDenominationDialog;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Support;
import com.ixrevex.widget.HintDialog;
import com.ixrevex.widget.LoadDialog;
import com.ixrevex.widget.OrderAddirmDialog;
import com.ixrevex.widget.OrderBatchDialog;
import com.ixrevex.widget.ReadMenuSupportAndFllow;
import com.ixrevex.widget.RechargeWayDialog;
import com.ixrevex.widget.SettingAutoRead;
import com.ixrevex.widget.SettingMenu;
import com.ixrevex.widget.SettingMenuTop;
import com.ixrevex.widget.SettingMenuTwo;
import com.ixrevex.widget.SettingStyle;
import com.sina.weibo.sdk.openapi.ShareManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the dialog and widget callback interfaces so those components call back into this
 * activity for buying, choosing a payment way, batch downloading, cancelled page turns and Ipaynow
 * results.
 */
public class ReadActivity extends BaseActivity implements
		OrderAddirmDialog.OrderAffirm, RechargeWayDialog.RechargeWay,OrderBatchDialog.RechargeWay,
		ChooseDenominationDialog.ChooseDenomination, PageWidget.CancelChangePage,ReceivePayResult{
	
	/**
	 * Created in creatPayMessage and used when GetMessage finishes; null until the first Ipaynow
	 * payment starts.
	 */
	private IpaynowLoading mLoadingDialog;
	/**
	 * Plugin instance initialised per payment in creatPayMessage; setCallResultReceiver(this)
	 * routes its result to onIpaynowTransResult.
	 */
	private IpaynowPlugin mIpaynowplugin;
	
	private static final String mAppID = "YOUR_IPAYNOW_APP_ID";
	/**
	 * Signing key, assigned from the order-creation reply in MSG_PAY before GetMessage runs;
	 * static, so every instance of this activity shares it.
	 */
	private static String md5Key = "";
	private PreSignMessageUtil mPreSign = new PreSignMessageUtil();
	/**
	 * Signs the pre-sign message off the main thread, then hands the signed request to the plugin
	 * on the main thread. For a message "a=1&b=2" and key K, the result is "a=1&b=2&mhtSignature="
	 * plus the MD5 of "a=1&b=2&K", followed by "&mhtSignType=MD5".
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String msg = params[0];

			String needcheckmsg = "mhtSignature="
					+ CFun.MD5(msg + "&" + md5Key) + "&mhtSignType=MD5";

			return (msg + "&" + needcheckmsg);
		}

		@Override
		protected void onPostExecute(String requestMessage) {
			mLoadingDialog.dismiss();
			// The reserved field is URL-encoded only after signing, so the signature covers the
			// raw value while the request carries the encoded form; replace swaps every occurrence
			// of that text, not just the field.
			if (!TextUtils.isEmpty(mPreSign.mhtReserved)
					&& requestMessage.contains(mPreSign.mhtReserved)) {
				requestMessage = requestMessage.replace(mPreSign.mhtReserved,
						URLEncoder.encode(mPreSign.mhtReserved));
			}
			Log.i("TAG", requestMessage);
			// The custom loading dialog replaces the plugin's own, and this activity receives the
			// payment result.
			mIpaynowplugin.setCustomLoading(mLoadingDialog).setCallResultReceiver(
					ReadActivity.this).pay(requestMessage);
		}
	}
	
	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode;
		String errorCode = responseParams.errorCode;
		String errorMsg = responseParams.respMsg;
		StringBuilder temp = new StringBuilder();
	
		if (respCode.equals("00")) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
			if(chooseDialog!=null){
				chooseDialog.dismiss();
			}
			// A user whose uFrom is 10 and whose phone is empty is sent to RechargeActivity with
			// fromchannel 1 after paying.
			if(UserLocal.getInstance().getUser()!=null&&
					UserLocal.getInstance().getUser().getuFrom()==10&&UserLocal.getInstance().getUser().getPhone().equals("")){
				Intent successTip = new Intent(ReadActivity.this, RechargeActivity.class);
				successTip.putExtra("fromchannel", 1);
				startActivity(successTip);
			}
			// Reopens the chapter whose purchase started the payment; if it is not cached,
			// loadChapter fetches it again from the server.
			loadChapter(orderChapterId);
		} else if (respCode.equals("02")) { 
			temp.append("交易取消");
		} else if (respCode.equals("01")) {
			temp.append("交易失败").append("\n").append("错误码:").append(errorCode)
					.append("原因:" + errorMsg);
		} else if (respCode.equals("03")) { 
			temp.append("未知错误").append("\n").append("原因:" + errorMsg);
		} else {
			temp.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(errorMsg);
		}
		if (!temp.toString().equals("")) {
			showToast(temp.toString());
		}
	}

	/**
	 * Message codes dispatched by the handler. The share codes (301 to 303) and the codes 55 to 59
	 * go through the same switch, and SUPPORT_START and PAY_SUCCESS are also used as request codes
	 * for startActivityForResult.
	 */
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_PARSE_DATA = 2;
	private static final int MSG_PRE_DOWN_LOAD = 3;
	private static final int MSG_STOP_AUTO = 4;
	private static final int MSG_SHOW_BOOK_CONTENT = 5;
	private static final int MSG_DISMISS_DIALOG = 6;
	private static final int MSG_PAY = 7;
	private static final int MSG_PARSE_ALIPAY = 8;
	private static final int MSG_NO_MONEY = 9;
	private static final int MSG_LOAD_DATA = 10;
	private static final int FLLOW_LOAD_SUCCESS = 11; 
	private IWXAPI shareApi;
	private final int SHARE_WX_GETIMGSUCCESS=301;
	private final int SHARE_WX_GETIMGSUCCESS_YQ=302;
	private final int SHARE_WX_GETIMGFALSE=303;
	private static final int FLOWER_SENDUSERFLOWER=55;
	private static final int SUPPORT_SEND=56;
	private static final int SUPPORT_START=57;
	private static final int SUPPORT_COMMENT_SUCCESS=58;
	private static final int PAY_SUCCESS=59;
	private byte[] shareImgByte;
	/**
	 * Arguments to setScreenOffTime: SYSTEM_DEFAULT clears keep-screen-on, READ_PRE means use the
	 * reader's own setting, and ON keeps the screen lit.
	 */
	private static final int SCREENOFFTIME_SYSTEM_DEFAULT = 0;
	private static final int SCREENOFFTIME_READ_PRE = 2;
	private static final int SCREENOFFTIME_ON = -1;
	/**
	 * Filled from the system screen-off timeout in initBookPage and only written to the log
	 * afterwards.
	 */
	private int SYSTEM_SCREENOFFTIME = SCREENOFFTIME_SYSTEM_DEFAULT;
	/**
	 * When true and the shelf holds a saved chapter, reading resumes there instead of at the cid
	 * extra.
	 */
	private boolean continueread = true;
	private int bookId;
	private String bookName;
	private String bookIntroduce;
	private String cover;
	private String author;
	private int uId;
	private int chapterId;
	/**
	 * Chapter whose purchase is pending, taken from AppBookingInfo.CId; buy and both
	 * payment-success paths use it.
	 */
	private int orderChapterId;
	/**
	 * Passed through to the chapter list screen; it is not otherwise read here.
	 */
	private int lastChapterId;
	private int bookStatus;
	private int bookingClass;
	/**
	 * Two full-screen RGB_565 bitmaps, one for the current page and one for the next; the canvases
	 * below draw into them, and PageWidget animates from one to the other.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	/**
	 * Handles ACTION_DOWN only; every other action goes straight to PageWidget. While
	 * auto-reading, a tap toggles the auto-read menu. A tap in the centre box opens the menu, and
	 * entity must be loaded for that. Any other tap draws the current page, picks a direction from
	 * the touch corner, and lets pageUp or pageNext draw the neighbouring page. If the turn fails,
	 * the listener returns false so the gesture is dropped.
	 */
	private View.OnTouchListener pageOnTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent e) {
			boolean ret = false;
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				float x = e.getX(), y = e.getY();
				if (timerIsRuning) {
					if (settingAutoRead != null && settingAutoRead.isShowing()) {
						autoReadMenuCancel(true);
					} else {
						autoReadMenu();
					}
				} else if (entity != null && x >= swMin && x <= swMax
						&& y >= shMin && y <= shMax) {
					showMenu();
					return ret;
				} else {
					// The drag direction depends on the corner computed from the touch point, so
					// calcCornerXY must run before DragToRight.
					mPageWidget.calcCornerXY(e.getX(), e.getY());
					pagefactoryOnDraw(mCurPageCanvas);
					if (mPageWidget.DragToRight()) {
						if (!pageUp()) {
							return ret;
						}
					} else {
						if (!pageNext()) {
							return ret;
						}
					}
					// Stops any running animation so the widget starts from the newly drawn pair
					// of pages.
					mPageWidget.abortAnimation();
					mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
				}
			}
			return mPageWidget.doTouchEvent(e);
		}
	};
	/**
	 * Bounds of the centre tap zone, set in getStatusHeight from the screen size.
	 */
	private int swMax, swMin, shMax, shMin;
	private PageWidget mPageWidget;
	private ReadSettingEntity settingEntity;
	private PageFactory pagefactory;
	private SettingMenu settingMenu;
	private SettingMenuTop settingMenuTop;
	private SettingMenuTwo settingMenuTwo;
	private SettingAutoRead settingAutoRead;
	private SettingStyle settingStyle;
	/**
	 * Auto-read timer and its task; both are recreated each time scrolling starts or resumes, and
	 * set to null when it stops.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	private boolean timerIsRuning = false;
	/**
	 * Pixel row down to which the next page is revealed during auto-read; it grows by 1 each timer
	 * tick.
	 */
	private int playheight;
	/** One auto-read step, posted to the main thread by the auto-read timer's task. */
	private final Runnable autoReadStep = new Runnable() {
		@Override
		public void run() {
			// When the reveal line reaches the screen height the next page is prepared, and
			// autoChangePageNextPage sets playheight back to 0.
			playheight = playheight + 1;
			mPageWidget.h = playheight;
			mPageWidget.postInvalidate();
			if (playheight >= screenHeight) {
				autoChangePageNextPage();
			}
		}
	};
	private DbHelper db = null;
	private FileHelper fileHelper = new FileHelper();
	private IChapterEntity entity = null;
	/**
	 * Auto-buy flag from the shelf entry. When it is nonzero and the balance covers the price,
	 * paid chapters are bought without a dialog; it is reset to 0 and saved when the balance runs
	 * short.
	 */
	private int BookshowViped = 0;
	private boolean isBookshelf = false;
	private int type;
	private int money;
	private CommonDialog exitDialog;
	private Dialog_Share dialogShare;
	private int pos = 0;
	private Dialog dialog;
	/**
	 * True until the first battery broadcast draws the first page; onResume skips the settings
	 * reload while it is still true.
	 */
	private boolean isFirst = true;
	private boolean isFistRead;
	/**
	 * Tells showBookContent how to present the next loaded chapter; callers set it before
	 * loadChapter.
	 */
	private ChapterState mChapterState = ChapterState.CHAPTER_NONE;
	/**
	 * Last object returned by a chapter fetch. A page turn with no chapter entity parses it again
	 * (for example to show the purchase dialog again), and onActivityResult checks it for a
	 * login-required status.
	 */
	private Object curLoadData = null;
	private Drawable drawable;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isFinishing()){
				if(dialog!=null){
					dialog.dismiss();
				}
				return;
			}
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				// Callers post either a text message or a string resource id.
				if (msg.obj instanceof String) {
					showToast((String) msg.obj);
				} else {
					showToast((Integer) msg.obj);
				}
				break;
			case MSG_PARSE_DATA:
				curLoadData = msg.obj;
				parseChapterData(curLoadData);
				break;
			case MSG_PRE_DOWN_LOAD:
				// Pre-downloading of the following chapters is skipped while the reader is moving
				// back to a previous chapter.
				if (mChapterState == ChapterState.CHAPTER_UP
						|| mChapterState == ChapterState.CHAPTER_UP_LOAD) {
					return;
				}
				preLoadChapter((Integer) msg.obj);
				break;
			case MSG_STOP_AUTO:
				stopAutoChange();
				break;
			case MSG_SHOW_BOOK_CONTENT:
				if (orderAddirmDialog != null) {
					orderAddirmDialog.dismiss();
				}
				showBookContent();
				break;
			case MSG_DISMISS_DIALOG:
				dialog.dismiss();
				break;
			case SHARE_WX_GETIMGSUCCESS:
				sendWXHY();
				break;
			case SHARE_WX_GETIMGSUCCESS_YQ:
				sendWXYQ();
				break;
			case SHARE_WX_GETIMGFALSE:
				showToast("分享失败");
				break;
			case MSG_PAY:
				// The order was created. For Alipay, errRemark carries the order string. For
				// Ipaynow, objCode becomes the order number with an "sc" prefix (objCode 123 gives
				// "sc123") and errRemark becomes the signing key.
				ZheStatus payStatus = (ZheStatus) msg.obj;
				if(type==ReadConstant.TYPE_ZHIFUBAO){
					alipay(payStatus.getErrRemark());
				}else if(type==ReadConstant.TYPE_XIANZAIWEIXIN){
					String mhtOrderNo = "sc" + String.valueOf(payStatus.getObjCode());  //订单号
					int orderAmt = money;  //订单金额
					md5Key = payStatus.getErrRemark();  //商户的密钥
					creatPayMessage(mhtOrderNo, orderAmt);
					GetMessage task = new GetMessage();
					task.execute(mPreSign.generatePreSignMessage());
				}
				break;
			case MSG_PARSE_ALIPAY:
				parseAlipayData((String)msg.obj);
				break;
			case MSG_NO_MONEY:
				// buy got status 6 from the server: the auto-buy flag is cleared and saved, and
				// the recharge dialog opens.
				if (BookshowViped != 0) {
					BookshowViped = 0;
					db.setShowviped(bookId, BookshowViped);
				}
				showRechargeWay(bookingInfo);
				break;
			case MSG_LOAD_DATA:
				getFromWeb((Integer) msg.obj);
				break;
			case FLLOW_LOAD_SUCCESS: 
				// Posted by chapterFllowTotal when the panel was requested; a positive bottom
				// height places the like panel below the last page's text.
				lastPageBottomHeight=pagefactory.getlastPageBottomHeight();
				if(lastPageBottomHeight>0){
					showLastSupportAndFllow();
				}else{
					hideLastSupportAndFllow();
				}
				break; 
			case FLOWER_SENDUSERFLOWER:
				ZheStatus flvStatus = (ZheStatus) msg.obj;
				sendFlvStatus(flvStatus); 
				break; 
			case SUPPORT_SEND:
				ZheStatus supportStatus = (ZheStatus) msg.obj;
				sendSupportStatus(supportStatus);
				break;
			default:
				break;
			}
		}
	};
	private int screenWidth;
	private int screenHeight;

	/**
	 * Releases both page bitmaps and the factory's bitmaps, then drops the references, including
	 * the factory itself; called from onDestroy.
	 */
	private void recycleBitmap() {
		if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
			mCurPageBitmap.recycle();
		}
		mCurPageBitmap = null;
		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
			mNextPageBitmap.recycle();
		}
		mNextPageBitmap = null;
		pagefactory.recycleBitmap();
		pagefactory = null;
	}

	private int sbarHeight;
	private boolean isLocationBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBookPage();
		// Creates the WeChat and QQ share clients with the app ids held by MApplication.
		shareApi=WXAPIFactory.createWXAPI(this, MApplication.WXAppId);
		mTencent=Tencent.createInstance(MApplication.QQAppKey,ReadActivity.this);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initBookPage() {
		settingEntity = new ReadSettingEntity(this);
		// Night mode always uses the read_bg5 colour. Otherwise the saved background is checked as
		// a colour resource, and if that lookup fails the reading_bg_4 image is used instead.
		int bgint = R.color.read_bg5;
		if (!settingEntity.IsOnNightMode()) {
			bgint = settingEntity.backgroudImage;
			if (bgint != R.drawable.reading_bg_4) {
				try {
					getResources().getColor(bgint);
				} catch (Resources.NotFoundException e) {
					bgint = R.drawable.reading_bg_4;
					e.printStackTrace();
				}
			}
		}
		// reading_bg_4 is the only background drawn as a bitmap; all others are flat colours.
		if (bgint == R.drawable.reading_bg_4) {
			drawable = new BitmapDrawable(getResources(),
					ImageUtil.getImageFromResource(this, bgint, 0, 0));
		} else {
			drawable = new ColorDrawable(getResources().getColor(bgint));
		}
		getWindow().setBackgroundDrawable(drawable);

		db = DbHelper.Instance(this);

		isFistRead = CommonLocal.getInstance().isFirstRead();

		if (UserLocal.getInstance().getUser() != null) {
			uId = UserLocal.getInstance().getUser().getId();
		}
		// The launching intent must carry extras; bid and cid default to 0 when they are missing.
		Bundle bundle = getIntent().getExtras();
		bookId = bundle.getInt("bid");
		chapterId = bundle.getInt("cid");
		bookName = bundle.getString("bname");
		bookIntroduce = bundle.getString("bintroduce","");
		bookingClass = bundle.getInt("bookingclass");
		cover = bundle.getString("cover");
		continueread = bundle.getBoolean("continueread", true);
		lastChapterId = bundle.getInt("lastChapterId",0);
		bookStatus= bundle.getInt("bookStatus",0);
		if (bundle.containsKey("author")) {
			author = bundle.getString("author");
		}
		dialog = new LoadDialog(this, R.style.dialog2);

		// getStatusHeight also fills screenWidth and screenHeight, so it must run before the
		// factory, the bitmaps and the widget are built from those sizes.
		sbarHeight = getStatusHeight(settingEntity.getShowfullscreen());
		pagefactory = new TxtPageFactory(this, screenWidth, screenHeight,
				settingEntity, sbarHeight);
		pagefactory.setBookName(bookName);
		pagefactory.setAuthor("");
		createBitmap();
		mPageWidget = new PageWidget(this, settingEntity.getChangePage());
		mPageWidget.setWidthAndHeight(screenWidth, screenHeight);
		mPageWidget.setBg(pagefactory.getBg());
		setContentView(mPageWidget);
		mPageWidget.setOnTouchListener(pageOnTouchListener);
		mPageWidget.setCancelChangePage(this);
		// Runs after the widget is the content view, so a cached chapter can be drawn at once.
		firstLoadChapter(chapterId);

		// Falls back to 10 * 60 * 1000 = 600000 ms when the system setting is missing.
		SYSTEM_SCREENOFFTIME = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 10 * 60 * 1000);
		// A first-time reader keeps the window's brightness; later visits apply the saved
		// brightness.
		if (!isFistRead) {
			setBrightness(pagefactory.setting.getBrightness());
		}
		// isLocationBook was set by firstLoadChapter above. With no introduction for a non-local
		// book, one is fetched in the background. Otherwise line breaks are removed, the prefix is
		// added, and the text is cut to 60 characters, so a 5-character prefix plus a
		// 100-character introduction keeps only the first 60.
		if((bookIntroduce==null||bookIntroduce.equals(""))&&!isLocationBook){
			getBookIntroduce();
		}else{
			bookIntroduce=bookIntroduce.replace("\r", "").replace("\n", "");
			bookIntroduce="内容简介："+bookIntroduce;
			if(bookIntroduce.length()>60){
				bookIntroduce=bookIntroduce.substring(0, 60);
			}
		}
		// Fetches the like count for the starting chapter without showing the panel.
		chapterFllowTotal(chapterId, false);
	}

	/**
	 * A shelf entry marks the book as shelved, treats an empty cover as a local book, and restores
	 * the auto-buy flag. With continueread and a saved chapter, it also restores that chapter and
	 * the character position that showBookContent applies.
	 */
	private void firstLoadChapter(int chapterId) {
		ShelfEntity shelf = db.getBookShelf(bookId);
		if (shelf != null) {
			MApplication.isBookshelfChange = true;
			isBookshelf = true;
			isLocationBook = cover.equals("");
			BookshowViped = shelf.getShowviped();
			if(continueread&&shelf.getChapterid()>0){
				this.chapterId = chapterId = shelf.getChapterid();
				pos = shelf.getPos();
			}
		}
		loadChapter(chapterId);
	}

	private int LoginChapterId = 0;

	/**
	 * Returns true only when a cached chapter was shown right away. When the fetch goes through
	 * the handler, it returns false and the chapter appears later. The chapter id is kept in
	 * LoginChapterId so it can be fetched again after a login.
	 */
	private boolean loadChapter(int chapterId) {
		boolean shown = false;
		LoginChapterId = chapterId;
		IChapterEntity iChapterEntity = db.selectChapter(chapterId);
		if (iChapterEntity != null && fileHelper.isExist(bookId, chapterId)) {
			// A cached chapter whose next id is "0" is fetched from the web again rather than read
			// from the cache.
			if (iChapterEntity.NextChapterId.equals("0")) {// 最后一章
				handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA,chapterId));
			} else {
				entity = iChapterEntity;
				// Only free chapters, or VIP chapters flagged noBooking, start pre-downloading the
				// chapters after them.
				if (entity.IsVipChapter == 0||
						(entity.IsVipChapter == 1&&entity.noBooking==1)) {
					handler.sendMessage(handler.obtainMessage(
							MSG_PRE_DOWN_LOAD,
							Integer.parseInt(iChapterEntity.NextChapterId)));
				}
				shown = showBookContent();
			}
		} else {
			handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA,chapterId));
		}
		return shown;
	}

	/**
	 * Moves the state to its _LOAD form so that, once the fetch returns, showBookContent starts
	 * the turn animation itself. An auto-read turn stops auto-read and becomes NEXT_LOAD. The
	 * request runs off the main thread and its result arrives as MSG_PARSE_DATA.
	 */
	private void getFromWeb(final int chapterId) {
		if (!CFun.isNetworkConnected(this)) {
			showToast("您的网络连接异常，不能下载下一章节");
			return;
		}
		MyUtil.log("下载章节：" + chapterId);
		switch (mChapterState) {
		case CHAPTER_UP:
			mChapterState = ChapterState.CHAPTER_UP_LOAD;
			break;
		case CHAPTER_NEXT:
			mChapterState = ChapterState.CHAPTER_NEXT_LOAD;
			break;
		case CHAPTER_AUTO:
			stopAutoChange();
			mChapterState = ChapterState.CHAPTER_NEXT_LOAD;
			break;
		default:
			break;
		}
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object object = BookDetailUtils.GetChapterDetail(bookId,
						chapterId, uId,bookingClass);
				handler.sendMessage(handler
						.obtainMessage(MSG_PARSE_DATA, object));
			}
		}).start();
	}

	/**
	 * Walks forward through up to getAutoDownLoadCount chapters. Cached chapters are skipped using
	 * their stored next id, and the others are downloaded and saved. The walk stops at an id of 0
	 * or less, when the activity finishes, on a network failure, on a result that needs a
	 * purchase, or on a file write error. Example with a count of 3 from 101, where 101 is cached
	 * with next 102: the first pass skips to 102, the second saves 102, the third saves 103.
	 */
	private void preLoadChapter(final int nextChapterId) {
		if (nextChapterId > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						IChapterEntity chapterEntity;
						int chapterId = nextChapterId;
						int autoDownLoadCount = pagefactory.setting.getAutoDownLoadCount();
						for (int i = 0; i < autoDownLoadCount; i++) {
							if (chapterId <= 0 || isFinishing()) {
								MyUtil.log("预下载章节失败：最后一章了" + chapterId);
								return;
							}
							chapterEntity = db.selectChapter(chapterId);
							if (chapterEntity != null
									&& fileHelper.isExist(bookId, chapterId)) {
								MyUtil.log("预下载章节失败：已存在" + chapterId);
								// A skipped cached chapter still uses up one pass of the loop.
								chapterId = Integer.parseInt(chapterEntity.NextChapterId);
								continue;
							}
							Object object = BookDetailUtils
									.GetChapterDetail(bookId, chapterId, uId,bookingClass);
							if (object == null || isFinishing()) {
								MyUtil.log("预下载章节失败：网络异常" + chapterId);
								return;
							}
							if (!(object instanceof AppChapterDetail)) {
								MyUtil.log("预下载章节失败：需订购章节");
								return;
							}
							AppChapterDetail chapterDetail = (AppChapterDetail) object;
							IChapterEntity chapt = new IChapterEntity();
							chapt.ID = chapterDetail.Id;
							chapt.BookID = chapterDetail.BId;
							chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
							chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
							chapt.ChapterName = chapterDetail.Title;
							chapt.IsVipChapter = chapterDetail.Vip;
							chapt.noBooking = chapterDetail.NoBooking;
							String errorMessage = fileHelper.createLocalChapter(bookId, chapterDetail.Id, chapterDetail.Content);
							if (!TextUtils.isEmpty(errorMessage)) {
								MyUtil.log("预下载章节保存本地文件失败。" + chapterId);
								return;
							}
							db.insertChapter(chapt);
							MyUtil.log("预下载章节成功：" + chapterId);
							chapterId = chapterDetail.NextChapterId;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * The same forward walk as above, with the chapter count supplied by the caller instead of the
	 * setting.
	 */
	private void preLoadChapter(final int nextChapterId,final int totals) {
		if (nextChapterId > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						IChapterEntity chapterEntity;
						int chapterId = nextChapterId;
						int autoDownLoadCount = totals;
						for (int i = 0; i < autoDownLoadCount; i++) {
							if (chapterId <= 0 || isFinishing()) {
								MyUtil.log("预下载章节失败：最后一章了" + chapterId);
								return;
							}
							chapterEntity = db.selectChapter(chapterId);
							if (chapterEntity != null
									&& fileHelper.isExist(bookId, chapterId)) {
								MyUtil.log("预下载章节失败：已存在" + chapterId);
								chapterId = Integer.parseInt(chapterEntity.NextChapterId);
								continue;
							}
							Object object = BookDetailUtils
									.GetChapterDetail(bookId, chapterId, uId,bookingClass);
							if (object == null || isFinishing()) {
								MyUtil.log("预下载章节失败：网络异常" + chapterId);
								return;
							}
							if (!(object instanceof AppChapterDetail)) {
								MyUtil.log("预下载章节失败：需订购章节");
								return;
							}
							AppChapterDetail chapterDetail = (AppChapterDetail) object;
							IChapterEntity chapt = new IChapterEntity();
							chapt.ID = chapterDetail.Id;
							chapt.BookID = chapterDetail.BId;
							chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
							chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
							chapt.ChapterName = chapterDetail.Title;
							chapt.IsVipChapter = chapterDetail.Vip;
							chapt.noBooking = chapterDetail.NoBooking;
							String errorMessage = fileHelper.createLocalChapter(bookId, chapterDetail.Id, chapterDetail.Content);
							if (!TextUtils.isEmpty(errorMessage)) {
								MyUtil.log("预下载章节保存本地文件失败。" + chapterId);
								return;
							}
							db.insertChapter(chapt);
							MyUtil.log("预下载章节成功：" + chapterId);
							chapterId = chapterDetail.NextChapterId;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Fills the Ipaynow pre-sign fields for one order. The amount is multiplied by 100, so money
	 * 30 becomes "3000", and the start time is the current local time as yyyyMMddHHmmss.
	 */
	private void creatPayMessage(String mhtOrderNo,int orderAmt) {
		mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
		mIpaynowplugin.unCkeckEnvironment();
		mLoadingDialog = new MyLoading(mIpaynowplugin.getDefaultLoading());
		mPreSign.appId = mAppID; // appId
		mPreSign.mhtOrderNo = mhtOrderNo; // 商户订单号
		mPreSign.mhtOrderName = "墨书币";// 商户订单名称
		mPreSign.mhtOrderAmt = String.valueOf(orderAmt*100);// 商户订单金额
		mPreSign.mhtOrderDetail = "墨书币";// 商户订单详情
		mPreSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA).format(new Date());
		mPreSign.mhtReserved = "123";
		mPreSign.notifyUrl = "http://pay.example/payment/weixinreturn.aspx";// 异步通知地址

		mPreSign.mhtOrderType = "01";// 交易类型
		mPreSign.mhtCurrencyType = "156";// 交易币种
		mPreSign.mhtOrderTimeOut = "3600";// 订单超时时间
		mPreSign.mhtCharset = "UTF-8";// 字符集
		mPreSign.payChannelType = "13";// 支付渠道
		mPreSign.consumerId = "456123";// 用户标识
		mPreSign.mhtSubAppId = "";
		mPreSign.consumerName = "";// 用户名字
		mPreSign.mhtLimitPay = "no_credit";// 限制支付方式
	}

	/**
	 * Handles one chapter-fetch result. AppBookingInfo means the chapter must be bought;
	 * AppChapterDetail is content to save and show; ZheStatus is an error to report.
	 */
	private void parseChapterData(Object object) {
		if (object instanceof AppBookingInfo) {
			bookingInfo = (AppBookingInfo) object;
			orderChapterId = bookingInfo.CId;
			// Spendable balance is paid plus gift money: a price of 50 with 30 paid and 30 gift
			// gives 60, which is enough.
			int totalAvailable = bookingInfo.MoneyAvailable + bookingInfo.MoneyGiveAvailable;
			CFun.saveMoney(bookingInfo.MoneyAvailable,bookingInfo.MoneyGiveAvailable,"");
			if (BookshowViped != 0 && bookingInfo.Price <= totalAvailable) {
				// On auto-buy the loading dialog stays open; buy's thread posts its dismissal.
				buy(BookshowViped);
			} else {
				if (bookingInfo.Price > totalAvailable) {
					if (BookshowViped != 0) {
						BookshowViped = 0;
						db.setShowviped(bookId, BookshowViped);
					}
					showRechargeWay(bookingInfo);
				} else {
					showOrderAffirm(bookingInfo);
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		} else {
			if(dialog!=null){
				dialog.dismiss();
			}
			if (object == null) {
				showToast("下载章节错误，请检查网络后重试！");
			} else if (object instanceof AppChapterDetail) {
				AppChapterDetail chapterDetail = (AppChapterDetail) object;
				MyUtil.log("获取到章节内容");
				IChapterEntity chapt = new IChapterEntity();
				chapt.ID = chapterDetail.Id;
				chapt.BookID = chapterDetail.BId;
				chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
				chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
				chapt.ChapterName = chapterDetail.Title;
				chapt.IsVipChapter = chapterDetail.Vip;
				chapt.noBooking = chapterDetail.NoBooking;
				if (chapterDetail.Vip == 0||
						(chapterDetail.Vip == 1&&chapterDetail.NoBooking == 1)) {
					handler.sendMessage(handler.obtainMessage(
							MSG_PRE_DOWN_LOAD, chapterDetail.NextChapterId));
				}
				String errorMessage = fileHelper.createLocalChapter(bookId,
						chapt.ID, chapterDetail.Content);
				// The database row is inserted only after the file was written, because
				// loadChapter treats a chapter as cached only when both the row and the file
				// exist.
				if (TextUtils.isEmpty(errorMessage)) {
					db.insertChapter(chapt);
					entity = chapt;
					showBookContent();
				} else {
					showToast(errorMessage);
				}
			} else if (object instanceof ZheStatus) {
				ZheStatus status = (ZheStatus) object;
				// Status 11 means the chapter does not exist. Status 2 opens the login screen with
				// request code 10, and onActivityResult then fetches LoginChapterId again.
				switch (status.getErrStatus()) {
				case 11:
					showToast("请求章节不存在！");
					break;
				case 2:
					startActivityForResult(new Intent(this,LoginActivityOther.class),10);
					break;
				default:
					showToast(status.getErrorMessage());
					break;
				}
			}
		}
	}

	private RechargeWayDialog rechargeWayDialog;
	private AppBookingInfo bookingInfo;

	/**
	 * Reuses one dialog and refreshes its price and balance before showing it.
	 */
	private void showRechargeWay(AppBookingInfo bookInfo) {
		if (rechargeWayDialog == null) {
			rechargeWayDialog = new RechargeWayDialog(this, R.style.dialog);
		}
		rechargeWayDialog.setBookInfo(bookInfo.Title, bookInfo.Words,
				bookInfo.Price, bookInfo.MoneyAvailable,bookInfo.MoneyGiveAvailable,bookingClass);
		if (!rechargeWayDialog.isShowing()) {
			rechargeWayDialog.show();
		}
	}

	private ChooseDenominationDialog chooseDialog;

	@Override
	public void showChooseDenomination(int type) {
		if (rechargeWayDialog != null) {
			rechargeWayDialog.dismiss();
		}
		if (chooseDialog == null) {
			chooseDialog = new ChooseDenominationDialog(this, R.style.dialog);
		}
		chooseDialog.setType(type);
		if (!chooseDialog.isShowing()) {
			chooseDialog.show();
		}
	}

	@Override
	public void goToRecharge(int type, int money) {
		if (uId != 0) {
			this.type = type;
			this.money = money;
			creatNewOrder();
		}
	}

	/**
	 * A status of 200 passes the server reply to MSG_PAY; anything else becomes a toast. The
	 * dismiss message is posted after the result message, so it is handled after it.
	 */
	private void creatNewOrder() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZheStatus zheStatus = UserUtils.createNewPay(uId, type, money);
				if (zheStatus == null) {
					handler.sendMessage(handler.obtainMessage(
							MSG_SHOW_TOAST,
							context.getString(R.string.error_not_network)));
				} else if (zheStatus.getErrStatus() == 200) {
					handler.sendMessage(handler.obtainMessage(MSG_PAY,
							zheStatus));
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							zheStatus.getErrorMessage()));
				}
				handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
			}
		}).start();
	}

	/**
	 * PayTask.pay blocks until the user finishes, so it runs on a worker thread; its result string
	 * is parsed on the main thread.
	 */
	private void alipay(String payInfo) {
		if(TextUtils.isEmpty(payInfo)){
			Toast.makeText(this, "创建订单失败", Toast.LENGTH_LONG).show();
			return;
		}
		final String payInfoFinal = payInfo;
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ReadActivity.this);
				String result = alipay.pay(payInfoFinal, true);
				handler.sendMessage(handler.obtainMessage(MSG_PARSE_ALIPAY, result));
			}
		}).start();
	}
	
	/**
	 * Alipay result status 9000 is success and reloads the ordered chapter, 8000 means the result
	 * is still being confirmed, and any other status is a failure.
	 */
	private void parseAlipayData(String result) {
		chooseDialog.dismiss();
		if(TextUtils.isEmpty(result)){
			Toast.makeText(this, "支付失败，可能是网络问题。", Toast.LENGTH_LONG).show();
		}else{
			PayResult payResult = new PayResult(result);
			String resultStatus = payResult.getResultStatus();
			if(TextUtils.equals(resultStatus, "9000")){
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
				if(chooseDialog!=null){
					chooseDialog.dismiss();
				}
				if(UserLocal.getInstance().getUser()!=null&&
						UserLocal.getInstance().getUser().getuFrom()==10&&UserLocal.getInstance().getUser().getPhone().equals("")){
					Intent successTip = new Intent(ReadActivity.this, RechargeActivity.class);
					successTip.putExtra("fromchannel", 1);
					startActivity(successTip);
				}
				loadChapter(orderChapterId);
			}else if(TextUtils.equals(resultStatus, "8000")){
				Toast.makeText(this, "支付结果确认中", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	private OrderAddirmDialog orderAddirmDialog;

	private void showOrderAffirm(AppBookingInfo bookInfo) {
		if (orderAddirmDialog == null) {
			orderAddirmDialog = new OrderAddirmDialog(this, R.style.dialog);
		}
		orderAddirmDialog.setBookInfo(bookInfo.Title, bookInfo.Words,
				bookInfo.Price, bookInfo.MoneyAvailable,bookInfo.MoneyGiveAvailable,bookingClass);
		if (!orderAddirmDialog.isShowing()) {
			orderAddirmDialog.show();
		}
	}

	@Override
	public void buy(final int showVip) {
		Thread thread = new Thread() {
			public void run() {
				Object object = null;
				try {
					object = BookDetailUtils.BookingChapter(bookId,
							orderChapterId, uId,bookingClass);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				}
				if (object != null && !isFinishing()) {
					if (object instanceof AppChapterDetail) {
						AppChapterDetail chapterDetail = (AppChapterDetail) object;
						MyUtil.log("获取到章节内容");
						IChapterEntity chapt = new IChapterEntity();
						chapt.ID = chapterDetail.Id;
						chapt.BookID = chapterDetail.BId;
						chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
						chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
						chapt.ChapterName = chapterDetail.Title;
						chapt.IsVipChapter = chapterDetail.Vip;
						chapt.noBooking = chapterDetail.NoBooking;
						String errorMessage = fileHelper.createLocalChapter(bookId, chapt.ID,
										chapterDetail.Content);
						if (TextUtils.isEmpty(errorMessage)) {
							db.insertChapter(chapt);
							db.setShowviped(bookId, showVip);
							BookshowViped = showVip;
							entity = chapt;
							handler.sendEmptyMessage(MSG_SHOW_BOOK_CONTENT);
						} else {

							handler.sendMessage(handler.obtainMessage(
									MSG_SHOW_TOAST, errorMessage));
						}
					} else if (object instanceof ZheStatus) {
						ZheStatus z = (ZheStatus) object;
						// Status 6 is handled as not enough money, which leads to the recharge
						// dialog.
						if (z.getErrStatus() == 6) {

							handler.sendEmptyMessage(MSG_NO_MONEY);
						} else {
							handler.sendMessage(handler.obtainMessage(
									MSG_SHOW_TOAST, "未知错误，稍后重试！"));
						}
					}
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							"订购失败，可能是网络问题！"));
				}
			}
		};
		thread.start();
	}

	/**
	 * Opens the current entity's file and positions the factory at the saved offset, which is used
	 * once, or at the chapter start; reset(true) applies only in CHAPTER_NONE. Then, by state:
	 * NONE draws the current page and gives it to the widget as both bitmaps; UP and NEXT draw the
	 * neighbouring page for the touch already in progress; the _LOAD states also start the turn
	 * animation, because the fetch finished after the touch. Returns false when opening or moving
	 * fails.
	 */
	private boolean showBookContent() {
		boolean shown = false;
		try {
			// The guide dialog appears 500 ms later, only once, because the flag is saved as
			// false.
			if (isFistRead) {
				isFistRead = false;
				dialog.dismiss();
				CommonLocal.getInstance().setFirstRead(false);
				// 将引导图片只显示一遍
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new HintDialog(ReadActivity.this, false).show();
					}
				}, 500);
				MyUtil.log("显示引导框");
			}
			// A previous chapter id of "0" marks the book's first chapter.
			pagefactory.setFirstChapter(("0").equals(entity.PreviousChapterId));
			pagefactory.openBook(fileHelper.getFilePath(bookId, entity.ID));
			if (pos > 0) {
				pagefactory.setBeginPos(pos);
				pos = 0;
			} else {
				pagefactory.reset((mChapterState==ChapterState.CHAPTER_NONE));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			MyUtil.log("pagefactory.openBook() 异常");
			return shown;
		}
		pagefactory.setChapterName(entity.ChapterName);
		switch (mChapterState) {
		case CHAPTER_NONE:
			pagefactoryOnDraw(mCurPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
			mPageWidget.postInvalidate();
			break;
		case CHAPTER_UP:
			try {
				// preChapter moves to the end of the opened chapter, so turning back lands on its
				// last page.
				pagefactory.preChapter();
			} catch (IOException e) {
				e.printStackTrace();
				MyUtil.log("pagefactory.preChapter() 异常");
				return shown;
			}
			lastPageBottomHeight=pagefactory.getlastPageBottomHeight();
			if(lastPageBottomHeight>0){
				showLastSupportAndFllow();
			}else{
				hideLastSupportAndFllow();
			}
			pagefactoryOnDraw(mNextPageCanvas);
			break;
		case CHAPTER_UP_LOAD:
			try {
				pagefactory.preChapter();
			} catch (IOException e) {
				e.printStackTrace();
				MyUtil.log("pagefactory.preChapter() 异常");
				return shown;
			}
			lastPageBottomHeight=pagefactory.getlastPageBottomHeight();
			if(lastPageBottomHeight>0){
				showLastSupportAndFllow();
			}else{
				hideLastSupportAndFllow();
			}
			pagefactoryOnDraw(mNextPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			// The turn starts from 20% of the width for a backward turn and 90% for a forward one,
			// at 90% of the height: on 1080x1920 that is (216, 1728) or (972, 1728).
			mPageWidget.startAction((float) (screenWidth * 0.2),
					(float) (screenHeight * 0.9));
			break;
		case CHAPTER_NEXT:
			pagefactoryOnDraw(mNextPageCanvas);
			break;
		case CHAPTER_NEXT_LOAD:
			pagefactoryOnDraw(mNextPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			mPageWidget.startAction((float) (screenWidth * 0.9),
					(float) (screenHeight * 0.9));
			break;
		default:
			break;
		}
		shown = true;
		return shown;
	}

	/**
	 * -1 leaves the window brightness unchanged; otherwise 0 to 255 maps to 0 to 1, so 128 becomes
	 * about 0.502.
	 */
	public void setBrightness(int brightness) {
		if (brightness != -1) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = brightness / 255.0f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Applies the full-screen flag, stores the screen size and the centre tap box (the shift by 1
	 * doubles a third, so 1080 gives 360 and 720), and, when not full screen, reads the status bar
	 * height by reflection on the internal dimen class. It returns 0 in full screen or if the
	 * lookup throws.
	 */
	private int getStatusHeight(boolean fullScreen) {
		if (fullScreen) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		swMin = screenWidth / 3;
		swMax = (screenWidth / 3) << 1;
		shMin = screenHeight / 3;
		shMax = (screenHeight / 3) << 1;
		int sbar = 0;
		if (!fullScreen) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				sbar = getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return sbar;
	}

	/**
	 * On OutOfMemoryError the bitmap stays null and a bare Canvas is used, so drawing calls still
	 * have a target.
	 */
	private void createBitmap() {
		try {
			mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.RGB_565);
			mCurPageCanvas = new Canvas(mCurPageBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			MyUtil.log("创建mCurPageBitmap出现异常");
			mCurPageBitmap = null;
			mCurPageCanvas = new Canvas();
		}

		try {
			mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.RGB_565);
			mNextPageCanvas = new Canvas(mNextPageBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			MyUtil.log("创建mNextPageBitmap出现异常");
			mNextPageBitmap = null;
			mNextPageCanvas = new Canvas();
		}
	}

	/**
	 * The menus are built on first use. Dismissing the bottom menu also dismisses the top bar and
	 * the second-level windows. The top bar gets the current chapter id each time, because its
	 * constructor only saw the starting one.
	 */
	public void showMenu() {
		if (settingMenu == null) {
			settingMenu = new SettingMenu(this, pagefactory);
			settingMenu
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							settingMenuTop.dismiss();
							removeAllSettingWindows();
						}
					});
		}
		if (settingMenuTop == null) {
			settingMenuTop = new SettingMenuTop(this, bookName, bookId,
					chapterId, isBookshelf,bookingClass,isLocationBook);
		}
		if (pagefactory.setting.IsOnNightMode()) {
			settingMenu.setMode(true, false);
		}
		settingMenu.showAtLocation(mPageWidget, android.view.Gravity.BOTTOM, 0,
				0);
		settingMenuTop.showAtLocation(mPageWidget, Gravity.TOP, 0, sbarHeight);
		settingMenuTop.setInfo(bookId, entity.ID, isBookshelf,bookingClass);
	}

	/**
	 * savePos(true) adds the book to the shelf, even when it was not shelved before.
	 */
	public void menuSetPos() {
		savePos(true);
		isBookshelf = true;
		settingMenu.dismiss();
		showToast("已成功加入书架");
	}

	public void menuSetShare() {
		settingMenu.dismiss();
		if(dialogShare==null){
			dialogShare = new Dialog_Share(ReadActivity.this, bookName, bookId,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(v.getId()){
						case R.id.imgShareClose:
							menuSetShareSuccess();
							break;
						case R.id.imgShareWX:
							sendWXHYStart();
							break;
						case R.id.imgShareYQ:
							sendWXHYStartYQ();
							break;
						case R.id.imgShareWB:
							sendWBStart();
							break;
						case R.id.imgShareQQ:
							sendQQStart();
							break;
						case R.id.imgShareQQKJ:
							sendQQStartKJ();
							break;
						default:
							break;
					}
				}
			});
		}
		dialogShare.show();
	}
	
	public void menuSetShareSuccess() {
		if(dialogShare!=null){
			dialogShare.dismiss();
		}
	}
	
	/**
	 * Item 0 opens the chapter list at the loaded chapter, or at the starting id if none is loaded
	 * yet. Item 1 toggles night mode and redraws. Item 2 opens the second-level menu.
	 */
	public void settingMenuItemClick(int position) {
		switch (position) {
		case 0:
			removeAllSettingWindows();
			settingMenu.dismiss();
			Intent intent = new Intent(this, BookDetailChapterMoreActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRead", true);
			bundle.putBoolean("isFull", pagefactory.setting.getShowfullscreen());
			bundle.putString("bname", bookName);
			bundle.putString("author", author);
			bundle.putString("cover", cover);
			bundle.putInt("bid", bookId);
			bundle.putInt("bookingclass", bookingClass);
			bundle.putInt("lastChapterId", lastChapterId);
			bundle.putInt("bookStatus", bookStatus);
			if (entity == null) {
				bundle.putInt("cid", chapterId);
			} else {
				bundle.putInt("cid", entity.ID);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 1:
			settingMenu.setMode(!pagefactory.setting.IsOnNightMode(), true);
			reloadPage();
			break;
		case 2:
			settingMenu.dismiss();
			if (settingMenuTwo == null) {
				settingMenuTwo = new SettingMenuTwo(this, pagefactory);
				settingMenuTwo
						.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								removeAllSettingWindows();
							}
						});
			}
			settingMenuTwo.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Item 0 toggles the style panel just above the second menu. Item 1 starts auto-scrolling with
	 * the screen kept on and the like panel hidden, and needs a loaded chapter. Item 2 opens the
	 * settings screen.
	 */
	public void settingMenuTwoItemClick(int position) {
		switch (position) {
		case 0:
			if (settingStyle == null) {
				settingStyle = new SettingStyle(context, pagefactory.setting);
			}
			if (settingStyle.isShowing()) {
				settingStyle.dismiss();
			} else {
				settingStyle.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
						settingMenuTwo.getLayoutHeight());
			}
			break;
		case 1:
			if(entity!=null){
				showFllowSupportButton=false;
				removeAllSettingWindows();
				settingMenu.dismiss();
				setScreenOffTime(SCREENOFFTIME_ON);
				showToast("自动滚屏开始,开启屏幕常亮");
				autoChangePage(true);
				if(menuSupportAndFllow!=null){
					menuSupportAndFllow.dismiss(); 
				}
			}
			break;
		case 2:
			removeAllSettingWindows();
			settingMenu.dismiss();
			Intent settingsIntent = new Intent(context, SettingActivity.class);
			settingsIntent.putExtra("isFull",
					pagefactory.setting.getShowfullscreen());
			startActivity(settingsIntent);
			break;
		default:
			break;
		}
	}

	private void removeAllSettingWindows() {
		if (settingStyle != null) {
			settingStyle.dismiss();
		}
		if (settingMenuTwo != null) {
			settingMenuTwo.dismiss();
		}
	}

	/**
	 * The position indexes the parallel background and font colour arrays; position 4 turns night
	 * mode on, and any other position turns it off.
	 */
	public void setStyle(int position) {
		if (pagefactory.setting.IsOnNightMode()) {
			settingMenu.setMode(false, false);
		}
		if (position == 4) {
			settingEntity.setNightOn(true);
		} else {
			settingEntity.setNightOff(true);
		}
		pagefactory.setting
				.setBackgroudImage(SettingMenuTwo.backImages[position]);
		pagefactory.setting.setTextColor(SettingMenuTwo.fontClolors[position]);
		pagefactory.setting
				.setInfoTextColor(SettingMenuTwo.fontClolors[position]);
		reloadPage();
	}

	public void setChangePage(int changePage) {
		mPageWidget.setChangePage(changePage);
	}

	private int lastPageBottomHeight=0;
	
	/**
	 * Advances one page. At the end of a chapter with a next id above 0, it sets CHAPTER_NEXT and
	 * loads that chapter; the result is true only if the chapter was cached and shown. A next id
	 * of 0 or less shows a toast. With no entity, the last fetch result is parsed again, or the
	 * activity finishes if there is none. Otherwise the next page is drawn and the result is true.
	 */
	private boolean pageNext() {
		boolean next = false;
		try {
			pagefactory.nextPage();
		} catch (IOException e1) {
			e1.printStackTrace();
			handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
					R.string.read_file_fail));
			return next;
		}
		if (pagefactory.isLastPage()) {
			hideLastSupportAndFllow();
			if (entity != null && !TextUtils.isEmpty(entity.NextChapterId)) {
				// Chapter ids are stored as strings, and "0" or less means there is no next
				// chapter.
				int id = Integer.parseInt(entity.NextChapterId.trim());
				if (id > 0) {
					mChapterState = ChapterState.CHAPTER_NEXT;
					MyUtil.log("下一章节");
					chapterFllowTotal(id, false);
					next = loadChapter(id);
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							"已经是最后一页"));
				}
			} else {
				if (curLoadData == null) {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							R.string.read_file_fail));
					finish();
				} else {
					parseChapterData(curLoadData);
				}
			}
		} else {
			lastPageBottomHeight=pagefactory.getlastPageBottomHeight();
			if(lastPageBottomHeight>0){
				showLastSupportAndFllow();
			}else{
				hideLastSupportAndFllow();
			}
			pagefactoryOnDraw(mNextPageCanvas);
			next = true;
		}

		return next;
	}

	/**
	 * The mirror of pageNext for the previous page. On a first page with no earlier chapter, it
	 * shows a toast and stops only when isBookPage is true; otherwise it falls through and draws
	 * the page.
	 */
	private boolean pageUp() {
		boolean up = false;
		try {
			pagefactory.prePage();
		} catch (IOException e1) {
			e1.printStackTrace();
			handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
					R.string.read_file_fail));
			return up;
		}
		if (pagefactory.isFirstPage()) {
			if (entity != null && !TextUtils.isEmpty(entity.PreviousChapterId)) {
				int id = Integer.parseInt(entity.PreviousChapterId.trim());
				if (id > 0) {
					mChapterState = ChapterState.CHAPTER_UP;
					MyUtil.log("上一章节");
					chapterFllowTotal(id, true);
					up = loadChapter(id);
					return up;
				} else if (pagefactory.isBookPage()) {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							"已经是第一页"));
					return up;
				}
			} else {
				if (curLoadData == null) {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							R.string.read_file_fail));
					finish();
				} else {
					parseChapterData(curLoadData);
				}
				return up;
			}
		}
		lastPageBottomHeight=pagefactory.getlastPageBottomHeight();
		if(lastPageBottomHeight>0){
			showLastSupportAndFllow();
		}else{
			hideLastSupportAndFllow();
		}
		pagefactoryOnDraw(mNextPageCanvas);
		up = true;
		return up;
	}

	/**
	 * Moves the factory one page opposite to isUp: forward when isUp is true, back otherwise. If
	 * that crosses a chapter edge, loadContent reopens the neighbouring cached chapter.
	 * Exceptions, including an unparseable id, are only printed.
	 */
	public void pageBackOriginal(boolean isUp) {
		try {
			if (isUp) {
				pagefactory.nextPage();
				if (pagefactory.isLastPage()) {
					loadContent(Integer.parseInt(entity.NextChapterId), isUp);
				}
			} else {
				pagefactory.prePage();
				if (pagefactory.isFirstPage()) {
					loadContent(Integer.parseInt(entity.PreviousChapterId),
							isUp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only on cached chapters and does nothing when the row is missing. Going forward opens
	 * the chapter at its start; going back opens it at its end through preChapter.
	 */
	private void loadContent(int chapterId, boolean isUp) throws Exception {
		IChapterEntity chapterEntity = db.selectChapter(chapterId);
		if (chapterEntity != null) {
			entity = chapterEntity;
			pagefactory
					.setFirstChapter(("0").equals(entity.PreviousChapterId));
			pagefactory.openBook(fileHelper.getFilePath(bookId, entity.ID));
			pagefactory.setChapterName(entity.ChapterName);
			if (isUp) {
				pagefactory.reset(false);
			} else {
				pagefactory.preChapter();
			}
		}
	}

	private void pagefactoryOnDraw(Canvas canvas) {
		pagefactory.onDrawText(canvas);
	}

	/**
	 * Only reached while auto-read runs, so the timer and task exist. Cancelling them pauses
	 * scrolling while the auto-read menu is toggled; autoReadMenuCancel restarts them.
	 */
	protected void autoReadMenu() {
		timerTask.cancel();
		timer.cancel();
		if (settingAutoRead == null) {
			settingAutoRead = new SettingAutoRead(context);
		}
		if (settingAutoRead.isShowing()) {// 自动阅读菜单已显示时关闭
			settingAutoRead.dismiss();
		} else {
			removeAllSettingWindows();
			settingAutoRead.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Starts a new timer without resetting playheight, so scrolling resumes from where it paused.
	 */
	public void autoReadMenuCancel(boolean closeSettingMenu) {
		if (settingAutoRead != null && closeSettingMenu) {
			settingAutoRead.dismiss();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// each step runs on the main thread, which owns the page factory and the views
				handler.post(autoReadStep);
			}
		};
		// Milliseconds per pixel step, so a full page takes about (11 - speed) * 3 seconds. Speed
		// 5 on a 1920-pixel screen gives 18000 / 1920 = 9 ms; a result of 0 or less becomes 10 ms.
		int autoplaytime = (11 - pagefactory.setting.getAutoPlayRealTime()) * 3 * 1000 / screenHeight;
		if (autoplaytime <= 0)
			autoplaytime = 10;
		timer.schedule(timerTask, 1, autoplaytime);
	}

	/**
	 * Change-page mode 4 is used while scrolling. With isNextpage, the next page is prepared
	 * first; the timer then advances the reveal line.
	 */
	protected void autoChangePage(boolean isNextpage) {
		mPageWidget.setChangePage(4);
		if (isNextpage) {
			autoChangePageNextPage();
		}
		timerIsRuning = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// each step runs on the main thread, which owns the page factory and the views
				handler.post(autoReadStep);
			}
		};
		int autoplaytime = (11 - pagefactory.setting.getAutoPlayRealTime()) * 3 * 1000 / screenHeight;
		if (autoplaytime <= 0)
			autoplaytime = 10;
		timer.schedule(timerTask, 1, autoplaytime);
	}

	/**
	 * Draws the current page and advances. At a chapter end it sets CHAPTER_AUTO and loads the
	 * next chapter; when that chapter is not shown at once, or there is no next chapter, scrolling
	 * stops through MSG_STOP_AUTO. Then the next page is drawn and the reveal starts again from
	 * row 0.
	 */
	private void autoChangePageNextPage() {
		pagefactoryOnDraw(mCurPageCanvas);
		try {
			pagefactory.nextPage();
		} catch (IOException e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(MSG_STOP_AUTO);
			return;
		}
		if (pagefactory.isLastPage()) {
			if (entity == null || TextUtils.isEmpty(entity.NextChapterId)) {
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
						R.string.read_file_fail));
				handler.sendEmptyMessage(MSG_STOP_AUTO);
				return;
			}
			int id = Integer.parseInt(entity.NextChapterId.trim());
			if (id <= 0) {
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
						"已经是最后一章"));
				handler.sendEmptyMessage(MSG_STOP_AUTO);
				return;
			}
			mChapterState = ChapterState.CHAPTER_AUTO;
			if (!loadChapter(id)) {
				handler.sendEmptyMessage(MSG_STOP_AUTO);
				return;
			}
		}
		pagefactoryOnDraw(mNextPageCanvas);
		mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		playheight = 0;
	}

	/**
	 * Shows the whole page again (h equals the screen height), restores the change-page mode and
	 * screen-off setting from the reader settings, and allows the like panel again.
	 */
	public void stopAutoChange() {
		showFllowSupportButton=true;
		if (settingAutoRead != null) {
			settingAutoRead.dismiss();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timerIsRuning = false;
		mPageWidget.h = screenHeight;
		mPageWidget.invalidate();
		playheight = 0;
		mPageWidget.setChangePage(pagefactory.setting.getChangePage());
		setScreenOffTime(SCREENOFFTIME_READ_PRE);
	}

	private ReadMenuSupportAndFllow menuSupportAndFllow;
	/**
	 * Any argument other than "next" goes to the previous chapter.
	 */
	public void goChapter(String nextOrPre) {
		if(menuSupportAndFllow!=null){
			menuSupportAndFllow.dismiss(); 
		}
		mChapterState = ChapterState.CHAPTER_NONE; // shown at once, from its start
		if (nextOrPre.equals("next")) {
			loadChapter(Integer.parseInt(entity.NextChapterId));
		} else {
			loadChapter(Integer.parseInt(entity.PreviousChapterId));
		}
	}

	/**
	 * BRIGHTNESS_OVERRIDE_NONE gives control of the hardware button backlight back to the system;
	 * OFF switches it off.
	 */
	private void setButtonLight(boolean bright) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (bright) {
			attrs.buttonBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		} else {
			attrs.buttonBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
		}
		getWindow().setAttributes(attrs);
	}

	/**
	 * Reloads the factory's settings and draws the current page, passing it as both bitmaps so no
	 * stale next page shows. The like panel is drawn dark in night mode or on the read_bg8
	 * background.
	 */
	public void reloadPage() {
		pagefactory.initSetting();
		pagefactoryOnDraw(mCurPageCanvas);
		mPageWidget.setBg(pagefactory.getBg());
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		setBrightness(pagefactory.setting.getBrightness());
		mPageWidget.invalidate();
		if(menuSupportAndFllow!=null){
			menuSupportAndFllow.setInfo(chapterFllowTotal,chapterFllowed,
					settingEntity.IsOnNightMode()||settingEntity.getBackgroudImage()==R.color.read_bg8?true:false);
		}
	}

	/**
	 * READ_PRE (2) is replaced by the reader's own setting. Only -1 adds keep-screen-on; every
	 * other value clears it and leaves the system timeout in charge.
	 */
	private void setScreenOffTime(int delay) {
		if (delay == SCREENOFFTIME_READ_PRE) {
			delay = pagefactory.setting.getScreenOffTime();
		}
		MyUtil.log("delay：" + delay + " SYSTEM_SCREENOFFTIME："
				+ SYSTEM_SCREENOFFTIME);
		if (delay == SCREENOFFTIME_ON) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Writes the shelf row only when the book is shelved or needAdd is set. It stores the chapter,
	 * the page's start offset, the progress and the current time; needAdd also clears the book's
	 * update flag.
	 */
	private void savePos(boolean needAdd) {
		if (entity != null && (isBookshelf || needAdd)) {
			try {
				db.setBookShelf(bookId, author, bookName, entity.ID,
						pagefactory.getBeginPostion(),
						entity.ChapterName, cover, pagefactory.nprogress(),
						new Date(), needAdd);
				if (needAdd) {
					db.updateBookShelfClearNeedUpdate(bookId);
				}
				MyUtil.log("保存指针成功");
			} catch (Exception ex) {
				ex.printStackTrace();
				MyUtil.log("保存指针失败");
			}
		}
	}

	/**
	 * Asks whether to add the book to the shelf. OK starts the caching service inside this
	 * package, then marks the book shelved and saves the position. Either button closes the dialog
	 * and finishes.
	 */
	private void exitToShelf() {
		if (exitDialog == null) {
			exitDialog = new CommonDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.btn_ok) {
						//启动缓存服务
						Intent in = new Intent("com.ixrevex.service.action.CACHEBOOK_SERVICE");
						in.setPackage(getPackageName());
						startService(in);
						
						MApplication.isBookshelfChange = true;
						isBookshelf = true;
						savePos(true);
					}
					exitDialog.dismiss();
					finish();
				}
			});
			exitDialog.setMsgTitle(R.string.hints_is_add_bookshelf);
			exitDialog.setMessages(R.string.msg_add_bookshelf);
		}
		exitDialog.show();
	}

	/**
	 * Reads the list of free chapters before deleting their rows, so the files can still be found
	 * and removed afterwards.
	 */
	private void deleteFreeChapter() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<IChapterEntity> list = db.getFreeChapters();
				db.deleteFreeChapters();
				MyUtil.log("文件数量：" + list.size());
				for (IChapterEntity chapterEntity : list) {
					fileHelper.deleteChapter(chapterEntity.BookID,
							chapterEntity.ID);
				}
			}
		}).start();
	}

	/**
	 * With the volume-key option on, volume down turns forward from 10 px inside the bottom-right
	 * corner and volume up turns back from 10 px inside the bottom-left corner.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (pagefactory.setting.getVolumekey()) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				pagefactoryOnDraw(mCurPageCanvas);
				if (pageNext()) {
					mPageWidget.abortAnimation();
					mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.startAction(screenWidth - 10, screenHeight - 10);
				}
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				pagefactoryOnDraw(mCurPageCanvas);
				if (pageUp()) {
					mPageWidget.abortAnimation();
					mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.startAction(10, screenHeight - 10);
				}
			} else {
				ret = super.onKeyUp(keyCode, event);
			}
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Volume key-down events are consumed here, so the system volume does not change while the
		// keys turn pages on key-up.
		if (pagefactory.setting.getVolumekey()
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// During auto-read the back key toggles the auto-read menu instead of leaving.
			// Otherwise it leaves at once, or first asks to add the book to the shelf when a
			// chapter is loaded but the book is not shelved.
			if (timerIsRuning) {
				if (settingAutoRead != null && settingAutoRead.isShowing()) {
					autoReadMenuCancel(true);
				} else {
					autoReadMenu();
				}
				return ret;
			} else{
				if (isBookshelf) {
					finish();
				} else if (entity != null) {
					exitToShelf();
				} else {
					finish();
				}
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Registers the battery receiver, which onPause unregisters. After the first draw, it reloads
	 * the saved settings and status bar height and redraws. It also refreshes the user id and
	 * balance.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(batterChangerReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		if (!isFirst) {
			pagefactory.setting.readSetting();
			sbarHeight = getStatusHeight(pagefactory.setting
					.getShowfullscreen());
			pagefactory.setSbarHeight(sbarHeight);
			mPageWidget.setChangePage(pagefactory.setting.getChangePage());
			reloadPage();
		}
		if (pagefactory.setting.getDisableLight()) {
			setButtonLight(false);
		}
		setScreenOffTime(SCREENOFFTIME_READ_PRE);
		if (UserLocal.getInstance().getUser() != null) {
			uId = UserLocal.getInstance().getUser().getId();
		}
		if(uId>0){
			userMoneyTotal=UserLocal.getInstance().getMoneyTotal();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UserLocal.getInstance().getUser() != null) {
			uId = UserLocal.getInstance().getUser().getId();
		}
		if(uId>0){
			userMoneyTotal=UserLocal.getInstance().getMoneyTotal();
		}
		if(requestCode==10&&resultCode==StatusCodeConstant.LOGIN_RESULT_CODE&&
				UserLocal.getInstance().getUser()!=null){
			if(curLoadData!=null&&
					curLoadData instanceof ZheStatus){
				ZheStatus status = (ZheStatus) curLoadData;
				if(status.getErrStatus()==2){
					curLoadData=null;
					loadChapter(LoginChapterId);
				}
			}
		}
		if(requestCode==SUPPORT_START&&resultCode==StatusCodeConstant.LOGIN_RESULT_CODE&&uId>0){
			sendSupportStart();
		}
		if(requestCode==PAY_SUCCESS&&dialogSupport!=null&&dialogSupport.isShowing()){
			selectSupportTotal(supportTotal);
		}
	}
	
	/**
	 * Batch downloading runs only on Wi-Fi, starting from the chapter after the current one.
	 */
	public void GetBatchChapterDetail(final int totals) {
		if(Tools.isWifiConnected(this)){
			preLoadChapter(Integer.parseInt(entity.NextChapterId), totals);
		}
	}

	/**
	 * Stores the battery level for the factory's status line. The first broadcast, which arrives
	 * after registration in onResume, also draws the first page.
	 */
	public BroadcastReceiver batterChangerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				pagefactory.level = intent.getIntExtra("level", 0);
				if (isFirst) {
					isFirst = false;
					pagefactoryOnDraw(mCurPageCanvas);
				}
			}
		}
	};
	
	/**
	 * Downloads the cover thumbnail into shareImgByte; the main thread then sends the WeChat
	 * share, or shows a failure toast if the download throws.
	 */
	private void sendWXHYStart(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String imgUrl=new StringBuilder(MApplication.WebImgUrl).append("upload/book/").append(String.valueOf(bookId)).append("/smlcover.jpg").toString();
					shareImgByte=HttpImage.getImage(imgUrl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}
	
	private void sendWXHYStartYQ(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String imgUrl=new StringBuilder(MApplication.WebImgUrl).append("upload/book/").append(String.valueOf(bookId)).append("/smlcover.jpg").toString();
					shareImgByte=HttpImage.getImage(imgUrl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS_YQ);
				} catch (Exception e) {
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}
	
	/**
	 * Shares a link of the form WebMUrl + "book/12/345.html?share=and" for book 12, chapter 345,
	 * to a WeChat chat, using the downloaded cover as its thumbnail.
	 */
	private void sendWXHY() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = new StringBuilder(MApplication.WebMUrl).append("book/")
				.append(bookId).append("/").append(entity.ID)
				.append(".html?share=and").toString();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = bookName;
		msg.description = bookIntroduce;
		msg.thumbData = shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		shareApi.sendReq(req);
	}
	
	/**
	 * The same link shared to the WeChat timeline, with a title that quotes the book name.
	 */
	private void sendWXYQ() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = new StringBuilder(MApplication.WebMUrl).append("book/")
				.append(bookId).append("/").append(entity.ID)
				.append(".html?share=and").toString();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "分享好书——《"+bookName+"》";
		msg.description = bookIntroduce;
		msg.thumbData = shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		shareApi.sendReq(req);
	}
	
	/**
	 * Shares plain text with the book name and the chapter link through Weibo, then closes the
	 * share dialog.
	 */
	private void sendWBStart(){
		ShareManager shareWb=new ShareManager();
		shareWb.registSina(ReadActivity.this);
		String shareWbUrl=new StringBuilder(MApplication.WebMUrl).append("book/")
				.append(bookId).append("/").append(entity.ID)
				.append(".html?share=and").toString();
		String shareWbInfo="一盏清茶，一本好书……与《"+bookName+"》相伴，开启读书之旅！好书分享——《"+bookName+"》 "+shareWbUrl;
		ShareManager.ShareContentText shareInfo=shareWb.new ShareContentText(shareWbInfo);
		shareWb.shareBySina(shareInfo, ReadActivity.this);
		menuSetShareSuccess();
	}
	
	/**
	 * QQ share with req_type 1, using the cover image URL instead of image bytes; the dialog
	 * closes only when QQ reports a non-empty result.
	 */
	private void sendQQStart(){
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "分享好书——《"+bookName+"》");
		params.putString("summary",  bookIntroduce);
		params.putString("targetUrl", new StringBuilder(MApplication.WebMUrl).append("book/")
				.append(bookId).append("/").append(entity.ID)
				.append(".html?share=and").toString());
		params.putString("imageUrl", new StringBuilder(MApplication.WebImgUrl).append("upload/book/")
				.append(String.valueOf(bookId)).append("/smlcover.jpg").toString());
		params.putString("appName", "墨书小说");
		mTencent.shareToQQ(ReadActivity.this, params, new BaseUiListener (){
			@Override
			protected void doComplete(JSONObject values) {
				menuSetShareSuccess();
			}
		});
	}
	
	/**
	 * Qzone takes a list of image URLs, here holding the cover alone.
	 */
	private void sendQQStartKJ() {
		final Bundle params = new Bundle();
		ArrayList<String> imgList=new ArrayList<String>();
		imgList.add(new StringBuilder(MApplication.WebImgUrl).append("upload/book/")
				.append(String.valueOf(bookId)).append("/smlcover.jpg").toString());
		params.putInt("req_type", 1);
		params.putString("title", bookName);
		params.putString("summary", bookIntroduce);
		params.putString("targetUrl", new StringBuilder(MApplication.WebMUrl).append("book/")
				.append(bookId).append("/").append(entity.ID)
				.append(".html?share=and").toString());
		params.putStringArrayList("imageUrl", imgList);
		params.putString("appName", "墨书小说");
		mTencent.shareToQzone(ReadActivity.this, params, new BaseUiListener (){
			@Override
			protected void doComplete(JSONObject values) {
				menuSetShareSuccess();
			}
		});
	}
	
	/**
	 * Makes a transaction id from the type followed by the current time in milliseconds, or the
	 * bare time when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Fetches the book details on a worker thread. The introduction is cleaned the same way as in
	 * initBookPage, and bookingClass is set to 1 when the book price is above 0.
	 */
	private void getBookIntroduce(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object object = BookDetailUtils.getBookDetail(bookId);
				if(object!=null){
					if(((AppBookDetailMore) object).Introduction==null){
						bookIntroduce="";
					}else{
						bookIntroduce=((AppBookDetailMore) object).Introduction;
					}
					bookIntroduce=bookIntroduce.replace("\r", "").replace("\n", "");
					bookingClass= ((AppBookDetailMore) object).BookPrice>0?1:0;
					bookIntroduce="内容简介："+bookIntroduce;
					if(bookIntroduce.length()>60){
						bookIntroduce=bookIntroduce.substring(0, 60);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Skipped while auto-reading; the panel is placed at the y position of the last page's text
	 * bottom.
	 */
	private void showLastSupportAndFllow(){
		if(showFllowSupportButton){
			if(menuSupportAndFllow==null){
				menuSupportAndFllow=new ReadMenuSupportAndFllow(this);
			}
			menuSupportAndFllow.showAtLocation(mPageWidget, Gravity.NO_GRAVITY, 0, lastPageBottomHeight);
			menuSupportAndFllow.setInfo(chapterFllowTotal,chapterFllowed,
					settingEntity.IsOnNightMode()||settingEntity.getBackgroudImage()==R.color.read_bg8?true:false);
		}
	}
	
	private void hideLastSupportAndFllow(){
		if(menuSupportAndFllow!=null&&
				menuSupportAndFllow.isShowing()){
			menuSupportAndFllow.dismiss();
		}
	}
	
	/**
	 * Support amount sent by sendSupport; it starts at 100 and changes only to amounts the balance
	 * covers.
	 */
	public int supportTotal=100;
	private Dialog_Support dialogSupport;
	/**
	 * Without a login, it opens the login screen with SUPPORT_START. Otherwise it shows the
	 * support dialog, whose buttons choose 100, 500, 2000, 5000, 10000 or 100000, and selects 100
	 * each time it opens.
	 */
	public void sendSupportStart() {
		if(uId<=0){
			startActivityForResult(new Intent(this,LoginActivityOther.class),SUPPORT_START);
		}else{
			if(dialogSupport==null){
				dialogSupport=new Dialog_Support(this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch(v.getId()){
								case R.id.btnSubmit:
									sendSupport();
									break;
								case R.id.closeSupportPanel:
									dialogSupport.dismiss();
									break;
								case R.id.rbtOne:
									selectSupportTotal(100);
									break;
								case R.id.rbtTwo:
									selectSupportTotal(500);
									break;
								case R.id.rbtThree:
									selectSupportTotal(2000);
									break;
								case R.id.rbtFour:
									selectSupportTotal(5000);
									break;
								case R.id.rbtFive:
									selectSupportTotal(10000);
									break;
								case R.id.rbtAll:
									selectSupportTotal(100000);
									break;
								case R.id.btnGoPay:
									goPay();
									break;
								default:
									break;
							}
						}
				});
			}
			dialogSupport.show();
			selectSupportTotal(100);
		}
	}
	
	private void goPay(){
		startActivityForResult(new Intent(this,RechargeActivity.class),PAY_SUCCESS);
	}
	
	private int userMoneyTotal=0;
	/**
	 * The dialog always shows the choice against the balance, but supportTotal changes only when
	 * the balance covers it: with 600 available, choosing 2000 leaves the previous amount.
	 */
	private void selectSupportTotal(int cMoneyTotal){
		dialogSupport.clearFlowerStatus(cMoneyTotal,userMoneyTotal);
		if(cMoneyTotal<=userMoneyTotal){
			supportTotal=cMoneyTotal;
		}
	}
	
	/**
	 * On status 200, the amount is deducted from the local balance and saved, and a support
	 * comment is posted.
	 */
	private void sendSupportStatus(ZheStatus objs) {
		if (objs.getErrStatus() == 200) {
			dialogSupport.dismiss(); 
			CFun.showToast(this, "捧场成功");
			userMoneyTotal -= supportTotal;
			CFun.saveMoney(userMoneyTotal); 
			sendComment();
		} else {
			CFun.showToast(this, objs.getErrorMessage());
		}
	}
	
	/**
	 * An empty comment is replaced by a default text, and the title names the amount supported.
	 */
	private void sendComment(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String comments=dialogSupport.GetSupportComments();
				if(comments.equals("")){
					comments="这本书太棒了，犒劳一下，希望后续更加精彩！";
				}
				String title="捧场"+supportTotal+"墨书币！";
				ZheStatus zheStatus = UserUtils.saveComment(title, comments, uId,bookId);
				handler.sendMessage(handler.obtainMessage(SUPPORT_COMMENT_SUCCESS,zheStatus));
			}
		}).start();
	}
	
	private void sendSupport() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZheStatus errStatus = UserUtils.UserSupportSend(uId, bookId, supportTotal);
				handler.sendMessage(handler.obtainMessage(SUPPORT_SEND,errStatus));
			}
		}).start();
	}
	
	/**
	 * Sends a like for the loaded chapter; the reply is handled by sendFlvStatus on the main
	 * thread.
	 */
	public void startFlvStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZheStatus errStatus = UserUtils.UserFlowerSendChapter(uId, bookId,entity.ID);
				handler.sendMessage(handler.obtainMessage(FLOWER_SENDUSERFLOWER,errStatus));
			}
		}).start();
	}
	
	private boolean chapterFllowed=false;
	/**
	 * On status 200, the chapter is marked as liked locally, the count goes up by 1, and the panel
	 * is updated.
	 */
	private void sendFlvStatus(ZheStatus objs) {
		if (objs.getErrStatus() == 200) {
			fileHelper.chapterIsFllow(bookId,entity.ID);
			chapterFllowed=true;
			chapterFllowTotal=chapterFllowTotal+1;
			menuSupportAndFllow.setFllowSuccess(chapterFllowTotal);
		} else {
			Toast.makeText(this, objs.getErrorMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private int chapterFllowTotal=0;
	private boolean showFllowSupportButton=true;
	/**
	 * Reads the local liked flag at once and fetches the like count on a worker thread; a failed
	 * fetch sets the count to 0. With needShowFllowPanel, FLLOW_LOAD_SUCCESS then repositions the
	 * panel.
	 */
	private void chapterFllowTotal(final int cChapterId,final boolean needShowFllowPanel){
		if(cChapterId>0){
			chapterFllowed=fileHelper.chapterFllowed(bookId,cChapterId);
			new Thread(new Runnable() {
				@Override
				public void run() {
					ZheStatus errStatus = BookDetailUtils.GetZanTotal(cChapterId);
					if (errStatus!=null&&errStatus.getErrStatus() == 200) {
						chapterFllowTotal=errStatus.getObjCode();
					} else {
						chapterFllowTotal=0;
					}
					if(needShowFllowPanel){
						handler.sendMessage(handler.obtainMessage(FLLOW_LOAD_SUCCESS, null));
					}
				}
			}).start();
		}
	}

	@Override
	protected void onPause() {
		stopAutoChange();
		super.onPause();
		savePos(false);
		unregisterReceiver(batterChangerReceiver);
		if (pagefactory.setting.getDisableLight()) {
			setButtonLight(true);
		}
		setScreenOffTime(SCREENOFFTIME_SYSTEM_DEFAULT);
	}

	@Override
	protected void onDestroy() {
		deleteFreeChapter();
		drawable.setCallback(null);
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		recycleBitmap();
		System.gc();
		super.onDestroy();
	}

	/**
	 * NONE shows a chapter from its start; UP and NEXT are turns where the chapter was cached; the
	 * _LOAD forms are turns waiting on a fetch; AUTO is a turn made by auto-read.
	 */
	private enum ChapterState {
		CHAPTER_NONE, CHAPTER_UP, CHAPTER_UP_LOAD, CHAPTER_NEXT, CHAPTER_NEXT_LOAD, CHAPTER_AUTO
	}
	
	public Tencent mTencent;
	/**
	 * Passes only non-null, non-empty JSON results to doComplete, which subclasses override;
	 * errors and cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener {
		            @Override
		    public void onComplete(Object response) {
		                if (null == response) {
		                        return;
		                }
		        JSONObject jsonResponse = (JSONObject) response;
		        if (null != jsonResponse && jsonResponse.length() == 0) {
		                        return;
		                }
		                doComplete((JSONObject)response);
		            }
		        protected void doComplete(JSONObject values) {
		        }
		        @Override
		            public void onError(UiError e) {
		            }
		        @Override
		            public void onCancel() {
		              }
		    }
}
