/*
 * Bookshelf grid adapter that draws each ShelfEntity as a cover and name, with a multi-select mode
 * for deleting. In that mode a row click toggles its CheckBox, records the selection in
 * deleteArray and reports the new count to the DeletedListener. isFirst(listener) arms a one-time
 * callback that fires once enough distinct cover images have finished loading. Entries with book
 * id 0 get the fixed default cover and no name.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrevex.R;
import com.ixrevex.entities.ShelfEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架
 * 
 */
public class BookshelfAdapter extends CommonAdapter<ShelfEntity> {

	private boolean isMul = false;
	/**
	 * Maps row position to entity id for each selected row. setMul(false) empties it, and
	 * getDeleteArray hands it out to callers.
	 */
	private SparseIntArray deleteArray = new SparseIntArray();

	private DeletedListener deletedListener;
	private ImageLoaderListener iLoaderListener;
	private final String defaultCover = "drawable://2130837554"; // none(0)
																	// cover
																	// url

	private boolean isFirst = false;
	private List<String> images;

	public BookshelfAdapter(Context context) {
		super(context, R.layout.fav_item);

		// options is used for the book id 0 cover and options2 for real covers. options2 sets no
		// loading image and does not reset the view before loading.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_city_bg)
				.showImageForEmptyUri(R.drawable.book_city_bg)
				.showImageOnFail(R.drawable.book_city_bg).cacheInMemory(true)
				.cacheOnDisc(true).delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.book_default_bg)
				.showImageOnFail(R.drawable.book_default_bg)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void convert(ViewHolder holder, final ShelfEntity obj,
			final int position) {
		if (obj.getBookid() == 0) {
			holder.setImageByUrl(R.id.bImg, defaultCover, options);
			holder.SetVisibile(R.id.bImg, View.VISIBLE);
			holder.SetVisibile(R.id.bookname, View.GONE);
		} else {
			// Only real covers pass imageLoadingListener, so only they count toward the isFirst
			// callback.
			holder.setImageByUrl(R.id.bImg, obj.getImageurl(), options2,
					imageLoadingListener);
			// An empty URL hides the cover image and leaves only the name.
			if (obj.getImageurl().equals("")) {
				holder.SetVisibile(R.id.bImg, View.GONE);
			} else {
				holder.SetVisibile(R.id.bImg, View.VISIBLE);
			}
			holder.setText(R.id.bookname, obj.getBookname());
			holder.SetVisibile(R.id.bookname, View.VISIBLE);
		}
		holder.getView(R.id.newChapterHave).setVisibility(
				obj.getShowNewStatus() == 1 ? View.VISIBLE : View.GONE);
		final CheckBox isDelete = (CheckBox) holder.getView(R.id.cbDelete);
		if (isMul) {
			// In multi-select mode, rows with id 0 are hidden and get no click listener. The early
			// return skips the visibility reset at the end.
			if (obj.getId() == 0) {
				holder.getConvertView().setVisibility(View.GONE);
				return;
			}
			holder.getConvertView().setOnClickListener(
					new MyOnClickListener(isDelete, obj.getId(), position));
			// Checked state is restored from deleteArray because row views are reused for other
			// positions.
			isDelete.setChecked(deleteArray.indexOfKey(position) >= 0);
			isDelete.setVisibility(View.VISIBLE);
		} else {
			// A row made clickable in multi-select mode stops responding to taps once the mode is
			// off.
			holder.getConvertView().setClickable(false);
			isDelete.setVisibility(View.GONE);
		}
		// Rows hidden during multi-select mode are shown again here.
		holder.getConvertView().setVisibility(View.VISIBLE);
	}

	public interface DeletedListener {
		void update(int selectedCount);
	}

	public void setDeletedListener(DeletedListener deletedListener) {
		this.deletedListener = deletedListener;
	}

	private class MyOnClickListener implements View.OnClickListener {

		CheckBox checkBox;
		int id;
		int position;

		public MyOnClickListener(CheckBox checkBox, int id, int position) {
			this.checkBox = checkBox;
			this.id = id;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Toggles against the box's current state; a checked box becomes unchecked, and its
			// position is removed from deleteArray.
			boolean isChecked = checkBox.isChecked() ? false : true;
			if (isChecked) {
				deleteArray.put(position, id);
			} else {
				deleteArray.delete(position);
			}
			checkBox.setChecked(isChecked);
			// deletedListener has to be set before any row is clicked in multi-select mode.
			deletedListener.update(deleteArray.size());
		}
	}

	public boolean isMul() {
		return isMul;
	}

	public void setMul(boolean isMul) {
		this.setMul(isMul, -1);
	}

	/**
	 * setMul(true, 3) enters the mode with row 3 already selected, and -1 selects nothing. Turning
	 * the mode off clears every selection.
	 */
	public void setMul(boolean isMul, int position) {
		this.isMul = isMul;
		if (isMul) {
			if (position >= 0) {
				deleteArray.put(position, getData().get(position).getId());
			}
		} else {
			deleteArray.clear();
		}
	}

	public void removeMul(List<ShelfEntity> list) {
		data.removeAll(list);
	}

	public SparseIntArray getDeleteArray() {
		return deleteArray;
	}

	public void setDeleteArray(SparseIntArray deleteArray) {
		this.deleteArray = deleteArray;
	}

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Counts each distinct URI once. When the count reaches one less than the item count,
			// show() runs once. isFirst is cleared first, so later loads skip this block after
			// images and the listener are set to null.
			if (isFirst) {
				if (!images.contains(imageUri)) {
					images.add(imageUri);
				}
				if (images.size() == getCount() - 1) {
					isFirst = false;
					images.clear();
					iLoaderListener.show();
					images = null;
					iLoaderListener = null;
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	private DisplayImageOptions options;
	private DisplayImageOptions options2;

	public interface ImageLoaderListener {
		public void show();

	}

	public void isFirst(ImageLoaderListener imageLoaderListener) {
		this.iLoaderListener = imageLoaderListener;
		this.images = new ArrayList<String>();
		this.isFirst = true;
	}
}
