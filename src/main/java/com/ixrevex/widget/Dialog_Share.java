/*
 * A centred dialog that offers a book for sharing, showing its title and large cover image. Six
 * image buttons, five share targets plus close, all forward to one caller-supplied listener.
 * setBookInfo can be called again to reuse the dialog for another book. In night mode, show()
 * sizes a cover overlay to the panel's height.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrevex.MApplication;
import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

public class Dialog_Share extends Dialog {
	/**
	 * Base prefix for cover URLs; setBookInfo appends the book id and file name to it.
	 */
	private String imgUrl = MApplication.WebImgUrl + "upload/book/";
	private TextView txtBookName;
	private ImageView imgShareWB, imgShareWX ,imgShareQQKJ;
	private ImageView imgShareQQ, imgShareYQ;
	private ImageView imgBtnClose;
	private ImageView bookImg;
	private ReadSettingEntity settingEntity;
	private RelativeLayout dnCover;
	private RelativeLayout sharePanel;

	public Dialog_Share(Context context, String bookName, int bookId, android.view.View.OnClickListener clickListener) {
		super(context, R.style.dialog);
		settingEntity = new ReadSettingEntity(context);
		initView(context, bookName, bookId, clickListener);
	}

	public void setBookInfo(String bookName, int bookId) {

		// A book id of 42 yields the URL imgUrl + "42/bigcover.jpg". The image loader fetches it
		// asynchronously into bookImg.
		txtBookName.setText("分享《" + bookName + "》");		
		String imgUrlBig=this.imgUrl + bookId + "/bigcover.jpg";
		ImageLoader.getInstance().displayImage(imgUrlBig,bookImg);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context, String bookName, int bookId, android.view.View.OnClickListener clickListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.book_share, null);
		dnCover = (RelativeLayout) view.findViewById(R.id.dayNightCover);
		sharePanel = (RelativeLayout) view.findViewById(R.id.sharePanel);
		txtBookName = (TextView) view.findViewById(R.id.txtShareBookName);
		imgShareWX = (ImageView) view.findViewById(R.id.imgShareWX);
		imgShareYQ = (ImageView) view.findViewById(R.id.imgShareYQ);
		imgShareWB = (ImageView) view.findViewById(R.id.imgShareWB);
		imgShareQQ = (ImageView) view.findViewById(R.id.imgShareQQ);
		imgShareQQKJ = (ImageView) view.findViewById(R.id.imgShareQQKJ);
		imgBtnClose = (ImageView) view.findViewById(R.id.imgShareClose);
		bookImg = (ImageView) view.findViewById(R.id.bImg);

		imgShareWB.setOnClickListener(clickListener);
		imgShareWX.setOnClickListener(clickListener);
		imgShareQQ.setOnClickListener(clickListener);
		imgShareQQKJ.setOnClickListener(clickListener);
		imgShareYQ.setOnClickListener(clickListener);
		// Close goes to the same listener as the share targets, so the listener must dismiss the
		// dialog itself when the close view is tapped.
		imgBtnClose.setOnClickListener(clickListener);

		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;

		// Called last, because it needs txtBookName and bookImg to be bound already.
		setBookInfo(bookName, bookId);
	}

	public void show() {
		if (settingEntity.GetNightStatus()) {
			ViewGroup.LayoutParams p = dnCover.getLayoutParams();
			// UNSPECIFIED measure specs give the panel's natural height, and the cover is sized to
			// match it.
			sharePanel.measure(0, 0);
			p.height = sharePanel.getMeasuredHeight();
			dnCover.setLayoutParams(p);
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}

		super.show();
	}
}
