/*
 * Comment list adapter. Each row shows a title, or the author when there is no title, plus the
 * date, the text and a rounded avatar loaded with options built once in the constructor. When
 * counts are shown, the caller's shared click listener is attached to the agree count. That view
 * is tagged with the row position so the listener can tell rows apart.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrevex.R;
import com.ixrevex.entities.AppCommentDetail;

public class BookCommentAdapter extends CommonAdapter<AppCommentDetail> {

	private View.OnClickListener clickListener;
	private boolean isShowCommend = true;
	private DisplayImageOptions options;

	public BookCommentAdapter(Context context,
			View.OnClickListener clickListener) {
		super(context, R.layout.book_comment_item);
		this.clickListener = clickListener;
		// The radius is half the avatar size, which turns a square avatar into a circle; for
		// example, an 80 px avatar gets a radius of 40.
		int dimenPixelSize = context.getResources().getDimensionPixelSize(
				R.dimen.comment_list_headportrait_width_height)/2;
		// One default image covers loading, empty and failed URLs. RGB_565 stores each pixel in
		// two bytes instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_img_gg)
				.showImageForEmptyUri(R.drawable.user_img_gg)
				.showImageOnFail(R.drawable.user_img_gg).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(dimenPixelSize))// 圆角像素值
				.build();
	}

	public void setShowCommend(boolean isShowCommend) {
		this.isShowCommend = isShowCommend;
	}

	@Override
	public void convert(ViewHolder holder, AppCommentDetail obj, int position) {
		// Title and author share one slot: a non-empty title hides the author line, and a null or
		// empty title shows the author instead. Both texts are still set.
		if (obj.title != null && obj.title.length() > 0) {
			holder.getView(R.id.commentTitle).setVisibility(View.VISIBLE);
			holder.getView(R.id.commentAuthor).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.commentTitle).setVisibility(View.GONE);
			holder.getView(R.id.commentAuthor).setVisibility(View.VISIBLE);
		}
		holder.setText(R.id.commentTitle, obj.title);
		holder.setText(R.id.commentAuthor, obj.author);
		holder.setText(R.id.commentDate, obj.date);
		holder.setText(R.id.commentDetail, obj.content);

		holder.setImageByUrl(R.id.headportrait, obj.logoUrl, options);

		TextView cComments = (TextView) holder.getView(R.id.tvComments);
		TextView cCommends = (TextView) holder.getView(R.id.tvCommends);

		// setShowCommend(false) hides both counts and attaches no listener.
		if (isShowCommend) {
			cComments.setVisibility(View.VISIBLE);
			cComments.setText(String.valueOf(obj.CommentTotal));
			cCommends.setVisibility(View.VISIBLE);
			cCommends.setText(String.valueOf(obj.AgreeTotal));
			cCommends.setOnClickListener(clickListener);
			cCommends.setTag(position);
		} else {
			cComments.setVisibility(View.GONE);
			cCommends.setVisibility(View.GONE);

		}
	}

}
