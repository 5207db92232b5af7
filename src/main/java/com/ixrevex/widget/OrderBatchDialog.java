/*
 * Bottom-anchored dialog for buying a run of chapters at once. The user picks a batch size, a
 * background thread fetches the price and balances for that size, and the confirm button sends the
 * purchase on another thread. Both worker threads report back through one Handler, which runs on
 * the thread that created the dialog; code 1 carries the price lookup and code 2 the purchase.
 * setBookInfo must be called before show, because show starts a price lookup at once with the
 * stored book and chapter ids. The payment buttons pass a ReadConstant type to the hosting context
 * through RechargeWay.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.entities.AppBookingInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.ReadConstant;
import com.ixrevex.local.UserLocal;

public class OrderBatchDialog extends Dialog implements View.OnClickListener {
	private TextView tvStartChapter;
	private TextView tvPrice;
	private TextView tvBalance;
	private LinearLayout hintRemark;
	Context cContext;
	private RechargeWay rechargeWay;
	private RelativeLayout dnCover;
	private LinearLayout notEnoughMoneyPanel;
	private Button bookButton;
	/**
	 * Batch size last requested by GetPrice, reused by BatchBooking and by the chapter reload
	 * after a purchase; it starts at 10 to match the default lookup in show.
	 */
	private int bookingTotals = 10;
	private ReadSettingEntity settingEntity;
	private RadioButton buttonZFB;
	private RadioButton buttonWX;
	private RadioButton batch1;
	private RadioButton batch2;
	private RadioButton batch3;
	private Toast toast;
	private int bookId;
	private int startChapterId;
	private ProgressBar progressLoad;

	/**
	 * Implemented by the hosting context, which receives a ReadConstant payment type when a
	 * payment radio button is tapped.
	 */
	public interface RechargeWay {
		public void showChooseDenomination(int type);
	};

	public OrderBatchDialog(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Casts the context to RechargeWay, so the host must implement it or construction throws
	 * ClassCastException; the context is also kept for toasts and for the ReadActivity callback
	 * after a purchase.
	 */
	public OrderBatchDialog(Context context, int theme) {
		super(context, theme);
		cContext = context;
		rechargeWay = (RechargeWay) context;
		initView(context);
	}

	@SuppressLint("InflateParams") 
	private void initView(Context context) {
		settingEntity = new ReadSettingEntity(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.order_batchaffirm, null);
		dnCover = (RelativeLayout) v.findViewById(R.id.dayNightCover);
		tvStartChapter = (TextView) v.findViewById(R.id.txtStartChapter);
		tvPrice = (TextView) v.findViewById(R.id.price);
		tvBalance = (TextView) v.findViewById(R.id.balance);
		bookButton = (Button) v.findViewById(R.id.buttonConfirm);
		hintRemark = (LinearLayout) v.findViewById(R.id.hintLayout);
		notEnoughMoneyPanel = (LinearLayout) v
				.findViewById(R.id.notEnoughMoney);
		buttonZFB = (RadioButton) v.findViewById(R.id.rbZhiFuBao);
		buttonWX = (RadioButton) v.findViewById(R.id.rbWeiXin);
		buttonZFB.setText(Html.fromHtml(context
				.getString(R.string.recharge_zhifubao_txt)));
		buttonWX.setText(Html.fromHtml(context
				.getString(R.string.recharge_weixin_txt)));
		progressLoad = (ProgressBar) v.findViewById(R.id.progressLoading);
		v.findViewById(R.id.close).setOnClickListener(this);
		bookButton.setOnClickListener(this);
		buttonWX.setOnClickListener(this);
		buttonZFB.setOnClickListener(this);
		batch1 = (RadioButton) v.findViewById(R.id.radio_batch1);
		batch2 = (RadioButton) v.findViewById(R.id.radio_batch2);
		batch3 = (RadioButton) v.findViewById(R.id.radio_batch3);
		batch1.setOnClickListener(this);
		batch2.setOnClickListener(this);
		batch3.setOnClickListener(this);
		setContentView(v);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		// The window fills the full width, is 75% of the screen height and sits at the bottom;
		// e.g. on a display 1920 pixels tall, params.height becomes 1440.
		params.height = (int) (dm.heightPixels * 0.75F);
		params.width = LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}
	
	/**
	 * Stores the book and starting chapter used by every later price lookup and purchase; it does
	 * not refresh the shown price itself.
	 */
	public void setBookInfo(int bookId,int chapterId){
		this.bookId=bookId;
		startChapterId=chapterId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			if (isShowing()) {
				dismiss();
			}
			break;
		// Each batch option records its size and queries the price again; the third option passes
		// 9999 as the size.
		case R.id.radio_batch1:
			GetPrice(10);
			break;
		case R.id.radio_batch2:
			GetPrice(50);
			break;
		case R.id.radio_batch3:
			GetPrice(9999);
			break;
		case R.id.buttonConfirm:
			BatchBooking();
			break;
		case R.id.rbZhiFuBao:
			rechargeWay.showChooseDenomination(ReadConstant.TYPE_ZHIFUBAO);
			break;
		case R.id.rbWeiXin:
			rechargeWay.showChooseDenomination(ReadConstant.TYPE_XIANZAIWEIXIN);
			break;

		}
	}

	/**
	 * Shows the spinner and records total as the current batch size. It then fetches booking info
	 * off the main thread and posts the result as message 1. The result may be a ZheStatus or an
	 * AppBookingInfo, and handleMessage tells them apart.
	 */
	private void GetPrice(final int total) {
		this.bookingTotals=total;
		progressLoad.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object obj = BookDetailUtils.BatchBookingGetInfo(bookId, startChapterId,total,
						UserLocal.getInstance().getUser().getId());
				handler.sendMessage(handler.obtainMessage(1,
						obj));
			}
		}).start();
	}

	/**
	 * Buys the batch size last passed to GetPrice and posts the ZheStatus result as message 2.
	 */
	private void BatchBooking() {
		progressLoad.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZheStatus obj = BookDetailUtils.BatchBooking(bookId, startChapterId,bookingTotals, 
						UserLocal.getInstance().getUser().getId());
				handler.sendMessage(handler.obtainMessage(2,
						obj));
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply hides the spinner first, whatever its outcome.
			progressLoad.setVisibility(View.GONE);
			if (msg.what == 1) {
				// A ZheStatus reply to a price lookup means there is no price to show. Status 200
				// with object code 9 or 10 shows an informational toast and closes the dialog; any
				// other status shows the server's remark.
				if (msg.obj instanceof ZheStatus) {
					ZheStatus obj = (ZheStatus) msg.obj;
					if (obj != null) {
						if (obj.getErrStatus() == 200) {
							if(obj.getObjCode()==9)
								showToast("限时免费书无需订阅");
							else if(obj.getObjCode()==10)
								showToast("包年用户无需订阅");
							closeDialog();
						} else {
							showToast(obj.getErrRemark());
						}
					} else {
						showToast("未知错误，请稍后重试");
					}
				} else {
					// Any other reply is taken as booking info; a null reply leaves the views
					// unchanged.
					AppBookingInfo info = (AppBookingInfo) msg.obj;
					if (info != null) {
						tvStartChapter.setText("起始章节："+info.Title);
						tvPrice.setText(Html.fromHtml(getContext()
										.getResources().getString(
												R.string.b_price, info.Price)));
						tvBalance.setText(Html.fromHtml(getContext()
								.getResources().getString(
										R.string.b_balance,
										info.MoneyAvailable,
										info.MoneyGiveAvailable)));
						// The confirm button is hidden only when the price exceeds both balances;
						// e.g. price 120 with balances 100 and 150 still allows booking, because
						// 120 is not above 150.
						if (info.Price > info.MoneyAvailable && info.Price > info.MoneyGiveAvailable) {
							bookButton.setVisibility(View.GONE);
							hintRemark.setVisibility(View.GONE);
							notEnoughMoneyPanel.setVisibility(View.VISIBLE);
						} else {
							bookButton.setVisibility(View.VISIBLE);
							hintRemark.setVisibility(View.VISIBLE);
							notEnoughMoneyPanel.setVisibility(View.GONE);
						}
					}
				}
			} else {
				// Message 2 is the purchase result; on status 200 the object code is shown as the
				// number of chapters booked. The dialog closes either way and the host is asked to
				// load bookingTotals chapters, so the context must be a ReadActivity.
				ZheStatus obj = (ZheStatus) msg.obj;
				if (obj.getErrStatus() == 200) {
					showToast("成功订阅" + String.valueOf(obj.getObjCode()) + "章");
				} else {
					showToast(obj.getErrorMessage());
				}
				closeDialog();
				ReadActivity r=(ReadActivity) cContext;
				r.GetBatchChapterDetail(bookingTotals);
			}
		}
	};

	/**
	 * Cancels any toast still on screen, so quick messages replace each other instead of queueing.
	 */
	protected void showToast(String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(cContext, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	protected void closeDialog() {
		dismiss();
	}

	/**
	 * Applies the night overlay from the saved reading setting. It then queries the price for
	 * whichever batch option is checked, using 10 when neither the second nor the third is
	 * checked, and only then shows the dialog.
	 */
	public void show() {
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		if (batch2.isChecked()) {
			GetPrice(50);
		}else if ((batch3.isChecked())) {
			GetPrice(9999);
		} else {
			GetPrice(10);
		}
		super.show();
	}
}
