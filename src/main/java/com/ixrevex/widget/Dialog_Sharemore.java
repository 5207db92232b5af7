/*
 * A centred dialog that pages through recommended books two at a time and shares the one tapped.
 * The list shown is a window of at most two items into shareBookList, chosen by currentStep (1 to
 * 3). setNextBook advances through the pages and setBookList resets to the first page. Tapping a
 * row calls shareOne on the hosting activity, which must be a MyWelfareActivity.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixrevex.MyWelfareActivity;
import com.ixrevex.R;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.ReadSettingEntity;

import java.util.List;

public class Dialog_Sharemore extends Dialog implements AdapterView.OnItemClickListener {
	private List<AppCommendImg> shareBookList;
	private List<AppCommendImg> currentBookList;
	/**
	 * Page number, cycling 1, 2, 3. Page n covers indices 2n-2 and 2n-1 of shareBookList.
	 */
	private int currentStep = 1;
	private Button btnNext;
	private Button btnClose;
	private CommonAdapter<AppCommendImg> adapterEditor;
	/**
	 * Kept for onItemClick, which casts it to MyWelfareActivity.
	 */
	private Context contexts;
	private ReadSettingEntity settingEntity;
	private RelativeLayout dnCover;
	private LinearLayout sharePanel;
	public Dialog_Sharemore(Context context, List<AppCommendImg> bookList, android.view.View.OnClickListener clickListener) {
		super(context, R.style.dialog);
		settingEntity = new ReadSettingEntity(context);
		initView(context, bookList, clickListener);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context, List<AppCommendImg> bookList,
			android.view.View.OnClickListener clickListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.book_sharemore, null);
		dnCover = (RelativeLayout) view.findViewById(R.id.dayNightCover);
		sharePanel = (LinearLayout) view.findViewById(R.id.sharePanel);
		btnNext = (Button) view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(clickListener);

		btnClose = (Button) view.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(clickListener);
		this.shareBookList = bookList;
		contexts = context;
		ListView lvEditor = (ListView) view.findViewById(R.id.lvEditorRecommended);
		this.adapterEditor = new CommonAdapter<AppCommendImg>(context, R.layout.book_list_img_item_welfareshare) {
			public void convert(ViewHolder holder, AppCommendImg obj, int position) {
				holder.setText(R.id.bookName, obj.Name);
				// Strips CRLF and a few paragraph and line-break tags so the description shows as
				// plain text. Description must be non-null, since replace is called on it.
				holder.setText(R.id.bookDesc, obj.Description.replace("\r\n", "").replace("<p>", "").replace("</p>", "").replace("<br />", ""));
				holder.setImageByUrl(R.id.bookCover, obj.Cover);
			}
		};
		lvEditor.setAdapter(adapterEditor);
		lvEditor.setOnItemClickListener(this);

		currentStep = 1;
		// Runs before setContentView, but the adapter already exists, so the first page is ready
		// when the layout is attached.
		initBookInfo();

		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;

	}

	/**
	 * 设置分享的书籍
	 * 
	 * @param bookList
	 */
	public void setBookList(List<AppCommendImg> bookList) {
		this.shareBookList = bookList;
		currentStep = 1;
		initBookInfo();
	}

	/**
	 * 切换下一个
	 */
	public void setNextBook() {
		// Advances the page, wrapping from 3 back to 1. initBookInfo also resets to 1 when the
		// list is too short for the page.
		if (currentStep < 3)
			currentStep += 1;
		else
			currentStep = 1;
		initBookInfo();
	}

	/**
	 * 初始化书本信息
	 */
	private void initBookInfo() {
		// With five books, page 1 is [0,2), page 2 is [2,4), and page 3 is [4,5) through the
		// single-item branch. With three books, page 3 has startStep 4 ≥ size 3, so it resets to
		// page 1 and shows [0,2). The recursion ends because page 1 always has index 0 when the
		// list is non-empty. For an empty list, nothing happens and the adapter keeps its previous
		// rows.
		if (shareBookList.size() > 0) {
			int startStep = (currentStep - 1) * 2;
			int endStep = currentStep * 2;
			if (shareBookList.size() >= endStep) {
				// subList returns a view backed by shareBookList, not a copy.
				currentBookList = shareBookList.subList(startStep, endStep);
				adapterEditor.setData(currentBookList);
			} else if (shareBookList.size() > startStep) {
				currentBookList = shareBookList.subList(startStep, startStep + 1);
				adapterEditor.setData(currentBookList);
			} else {
				currentStep = 1;
				initBookInfo();
			}
		}
	}
	public void show() {
		if (settingEntity.GetNightStatus()) {
			ViewGroup.LayoutParams p = dnCover.getLayoutParams();
			sharePanel.measure(0, 0);
			p.height = sharePanel.getMeasuredHeight();
			dnCover.setLayoutParams(p);
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		super.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MyWelfareActivity) contexts).shareOne(adapterEditor.getItem(position));
	}
}
