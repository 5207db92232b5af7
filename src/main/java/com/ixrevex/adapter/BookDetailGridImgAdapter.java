/*
 * Grid adapter for book details that shows name, author and cover. After showFree() it uses the
 * small cover and shows the free badge; otherwise it uses the big cover with the badge hidden.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.view.View;

import com.ixrevex.R;
import com.ixrevex.entities.AppBookDetail;

public class BookDetailGridImgAdapter extends CommonAdapter<AppBookDetail> {

	private boolean isFree = false;

	public BookDetailGridImgAdapter(Context context) {
		super(context, R.layout.book_grid_img_item);

	}

	/**
	 * Nothing sets isFree back to false, so the switch lasts for the life of this adapter.
	 */
	public void showFree() {
		this.isFree = true;
	}

	@Override
	public void convert(ViewHolder holder, AppBookDetail obj, int position) {

		holder.setText(R.id.bookName, obj.getName());
		holder.setText(R.id.bookAuthor, obj.getAuthor());
		if (isFree) {
			holder.setImageByUrl(R.id.bookCover, obj.getCoverSml());
			holder.getView(R.id.isFree).setVisibility(View.VISIBLE);
		} else {
			holder.setImageByUrl(R.id.bookCover, obj.getCoverBig());
			holder.getView(R.id.isFree).setVisibility(View.GONE);
		}
	}

}
