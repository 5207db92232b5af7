/*
 * Popup strip showing a follow count and a follow button with an on or off icon. setInfo fills it
 * from the caller's values and picks the click behaviour. setFllowSuccess switches it to the
 * followed state once the host reports success. The context must be a ReadActivity, because a
 * click in the unfollowed state calls startFlvStatus on it.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;

public class ReadMenuSupportAndFllow extends PopupWindow {
	private TextView fllowTotal;
    private ImageView imageFllowEd;
   private Context cContext;
   private LinearLayout btnFllow;
   
	/***
	 * 构造
	 * 
	 * @param context
	 *            上下文
	 */
    @SuppressLint("InflateParams")
	public ReadMenuSupportAndFllow(final Context context) {
		super(context);
		cContext=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.bookreadmenusupportandfllow, null);
		imageFllowEd=(ImageView) layout.findViewById(R.id.imgFllowed);
		fllowTotal=(TextView) layout.findViewById(R.id.fTotal);
		btnFllow = (LinearLayout) layout.findViewById(R.id.btn_flw);
		
		setContentView(layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A transparent background drawable, so only the inflated layout is visible.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Night mode sets the count text to grey, day mode to black.
	 */
	public void setInfo(int cTotalFllow,boolean fllowed,boolean isNight){
		if(isNight)
			fllowTotal.setTextColor(0xFF949294);
		else
			fllowTotal.setTextColor(0xFF000000);
		fllowTotal.setText(String.valueOf(cTotalFllow));
		// When already followed, the button gets a listener that does nothing and replaces any
		// earlier one, so another tap cannot start a second follow.
		if(fllowed){
			imageFllowEd.setImageDrawable(cContext.getResources().getDrawable(R.drawable.icon_readdz_on));
			btnFllow.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});
		}else{
			btnFllow.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((ReadActivity)cContext).startFlvStatus();	
				}
			});
			imageFllowEd.setImageDrawable(cContext.getResources().getDrawable(R.drawable.icon_readdz));
		}
	}
	
	/**
	 * Shows the new count and the followed icon, and disarms the button in the same way setInfo
	 * does for the followed state.
	 */
	public void setFllowSuccess(int cTotalFllow){
		fllowTotal.setText(String.valueOf(cTotalFllow));
		imageFllowEd.setImageDrawable(cContext.getResources().getDrawable(R.drawable.icon_readdz_on));
		btnFllow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
}
