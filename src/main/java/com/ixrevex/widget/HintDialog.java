/*
 * A full-screen overlay built in code. onCreate stacks a tip image and a white 18sp caption,
 * centered over the zhezhao background, and picks the bookshelf or the reading pair of image and
 * text from isBookshelf. Any tap on the backdrop dismisses it.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevex.R;

/**
 * 首次使用的引导：全屏半透明遮罩上显示提示，点一下关闭。
 * isBookshelf 为 true 是书架引导，false 是阅读引导。
 */
public class HintDialog extends Dialog {
	private boolean isBookshelf;

	public HintDialog(Context context) {
		// The one-argument form shows the bookshelf guide.
		this(context, true);
	}

	public HintDialog(Context context, boolean isBookshelf) {
		// No title bar and full screen, so the backdrop covers the whole display.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.isBookshelf = isBookshelf;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundResource(R.drawable.zhezhao);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView tip = new ImageView(context);
		tip.setImageResource(isBookshelf ? R.drawable.bookshelf_tip : R.drawable.read_tip);
		panel.addView(tip);
		TextView text = new TextView(context);
		text.setText(isBookshelf ? R.string.hint_bookshelf : R.string.hint_read);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setGravity(Gravity.CENTER);
		text.setLineSpacing(0, 1.5f);
		// The top padding is 24 raw pixels, not dp, so the gap between image and caption looks
		// smaller on denser screens.
		text.setPadding(0, 24, 0, 0);
		panel.addView(text);
		root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Only the root listens: taps on the image or caption, which are not clickable themselves,
		// fall through to it.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
	}
}
