/*
 * List adapter for book categories that shows each item's name and can turn the last row into a
 * highlighted look-full entry.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.AppBookClass;

/**
 * 书籍分类
 * 
 */
public class BookClassListAdapter extends CommonAdapter<AppBookClass> {

	private boolean isExitLookFull = false;

	public BookClassListAdapter(Context context) {
		super(context, R.layout.book_class_list_item);

	}

	public void setExitLookFull(boolean isExitLookFull) {
		this.isExitLookFull = isExitLookFull;
	}

	@Override
	public void convert(ViewHolder holder, AppBookClass obj, int position) {
		TextView name = (TextView) holder.getView(R.id.tvName);
		// With setExitLookFull(true), the last row ignores its item's name; with 6 items, position
		// 5 shows the look-full text. The else branch resets the colour because row views are
		// reused.
		if (isExitLookFull && position == getCount() - 1) {
			name.setText(context.getString(R.string.look_full));
			name.setTextColor(context.getResources().getColor(R.color.bgora));
		} else {
			name.setText(obj.getName());
			name.setTextColor(context.getResources().getColor(R.color.black6));
		}
		name.refreshDrawableState();
	}

}
