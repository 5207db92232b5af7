/*
 * Recommendation list adapter. Each row gets the title and remark as they are, and the author and
 * category are inserted into the format strings R.string.author and R.string.book_class2.
 */
package com.ixrevex.adapter;

import android.content.Context;

import com.ixrevex.R;
import com.ixrevex.entities.AppCommendText;

/**
 * 文字推荐
 * 
 */
public class BookListTxtAdapter extends CommonAdapter<AppCommendText> {

	public BookListTxtAdapter(Context context) {
		super(context, R.layout.book_list_txt_item);
	}

	@Override
	public void convert(ViewHolder holder, AppCommendText obj, int position) {
		holder.setText(R.id.bookName, obj.getTitle());
		holder.setText(R.id.bookAuthor,
				String.format(context.getString(R.string.author),
						obj.getAuthor()));
		// 书类
		holder.setText(R.id.bookClass,
				String.format(context.getString(R.string.book_class2),
						obj.getClsName()));
		holder.setText(R.id.bookDesc, obj.getRemark());
	}

}
