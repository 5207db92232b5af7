package com.ixrevex.adapter;

import android.content.Context;

import com.ixrevex.R;
import com.ixrevex.entities.AppCommendImg;

public class BookGridImgAdapter extends CommonAdapter<AppCommendImg> {

	/**
	 * Lets a caller supply a different item layout, passed through as layoutId. That layout must
	 * still contain bookName, bookAuthor and bookCover.
	 */
	public BookGridImgAdapter(Context context,int layoutId) {
		super(context, layoutId);

	}
	
	public BookGridImgAdapter(Context context) {
		this(context,R.layout.book_grid_img_item);
	}

	@Override
	public void convert(ViewHolder holder, AppCommendImg obj, int position) {
		holder.setText(R.id.bookName, obj.Name);
		holder.setText(R.id.bookAuthor, obj.Author);
		holder.setImageByUrl(R.id.bookCover, obj.Cover);
	}

}
