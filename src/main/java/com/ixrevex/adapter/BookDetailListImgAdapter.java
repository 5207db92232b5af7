/*
 * List adapter that shows the name, author, introduction and small cover for each book, with a
 * rank badge turned on by showRank().
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.AppBookDetail;

public class BookDetailListImgAdapter extends CommonAdapter<AppBookDetail> {

	private boolean isShowRank = false;

	public BookDetailListImgAdapter(Context context) {
		super(context, R.layout.book_list_img_item);

	}

	@Override
	public void convert(ViewHolder holder, AppBookDetail obj, int position) {
		holder.setText(R.id.bookName, obj.getName());
		holder.setText(R.id.bookAuthor, obj.getAuthor());
		holder.setText(R.id.bookDesc, obj.getIntroduction());
		holder.setImageByUrl(R.id.bookCover, obj.getCoverSml());
		// rank
		TextView bRank = (TextView) holder.getView(R.id.tvRankNum);
		if (isShowRank) {
			bRank.setVisibility(View.VISIBLE);
			// The rank is position + 1, and the first three rows get the highlight colour.
			// Position 2 shows 3 highlighted; position 3 shows 4 on light gray.
			if (position < 3) {
				bRank.setBackgroundColor(context.getResources().getColor(
						R.color.bgora));
			} else {
				bRank.setBackgroundColor(context.getResources().getColor(
						R.color.lightgray));
			}
			bRank.setText(String.valueOf(position + 1));
		} else {
			bRank.setVisibility(View.GONE);
		}
	}

	public void showRank() {
		this.isShowRank = true;
	}

}
