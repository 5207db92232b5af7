/*
 * Draws one bitmap, repeated downward, behind the grid's cells so that it scrolls with them. The
 * bitmap is decoded from a resource, scaled to screen width and shelf height, freed on detach and
 * loaded again on attach. The context passed to the constructors must be an Activity, because it
 * is cast to read the display size.
 */
package com.lornenor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.lornenor.R;

import java.io.IOException;
import java.io.InputStream;

/** 
 * 支持背景覆盖的GridView
 */
public class FavGridView extends GridView {
	/**
	 * Stays null after a failed load or a detach; while null, only the cells are drawn.
	 */
	private Bitmap background = null;

	public FavGridView(Context context) {
		super(context);
		this.createBg(context);
	}

	public FavGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.createBg(context);
	}

	public FavGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.createBg(context);
	}
	
	private void createBg(Context context){
		Bitmap src = null;
		try {
			// 读取资源文件中图像数据
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			InputStream inputStream = this.getResources().openRawResource(R.drawable.fav_bg);	
			src = BitmapFactory.decodeStream(inputStream, null, opts);
			inputStream.close();
			
			// 获取手机屏幕的宽度
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int destHeight = context.getResources().
					getDimensionPixelOffset(R.dimen.bookshelf_horizontal_height);
			// createScaledBitmap can hand back src itself when the size already matches.
			background = Bitmap.createScaledBitmap(src, dm.widthPixels, destHeight, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The src != background check keeps the bitmap in use from being recycled when scaling
			// returned the source unchanged.
			if (null != src && !src.isRecycled() && src != background ) {
				src.recycle();
			}
		}
	}	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (null != background) {
			int y = 0;
			if (getChildCount() > 0) {
				// Tiling starts at the first cell's top. With tile height 200, a top of -50 and a
				// view height of 700, tiles are drawn at y = -50, 150, 350 and 550.
				y = getChildAt(0).getTop();// may be < 0
			}
			int height = background.getHeight();
			int maxHeight = this.getHeight();
			for(; y < maxHeight; y+=height){
				canvas.drawBitmap(background, 0, y, null);
			}
		}
		// Called after the tiles so the cells paint over the background.
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// attached again after a detach dropped the bitmap
		if (null == background) {
			this.createBg(getContext());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the bitmap on detach; onAttachedToWindow loads it again.
		if (null != background && !background.isRecycled()) {
			background.recycle();
			// Clearing the field makes onAttachedToWindow reload the bitmap and makes dispatchDraw
			// skip the recycled one.
			background = null;
		} 
		super.onDetachedFromWindow();
	}
}
