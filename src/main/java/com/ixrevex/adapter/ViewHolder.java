/*
 * Caches a list row's inflated layout and the child views found in it, so adapters can bind data
 * without repeated findViewById calls. get either inflates a fresh layout and stores the holder as
 * the root view's tag, or takes the holder back from a recycled convertView's tag. Every setter
 * fetches its child through getView and returns it for further changes.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;
	
	private ViewHolder(int position, ViewGroup parent,Context context,int layoutId, LayoutInflater inflater) {
		mViews = new SparseArray<View>();
		// attachToRoot is false, so the parent's LayoutParams apply but adding the view stays with
		// the AdapterView.
		mConvertView = inflater.inflate(layoutId, parent, false);		
		mConvertView.setTag(this);
	}

	public static ViewHolder get(int position, View convertView, ViewGroup parent,Context context,int layoutId, LayoutInflater inflater) {		
		if (convertView == null) {
			return new ViewHolder(position, parent,context,layoutId,inflater);
		}
		// The convertView must have been created by this class; otherwise the tag is not a
		// ViewHolder and the cast throws.
		return (ViewHolder) convertView.getTag();
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type throws ClassCastException at
		// the caller's assignment.
		return (T) view;
	}
	public View getConvertView() {
		return mConvertView;
	}
	public TextView setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return view;
	}
	
	public ImageView setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		// The last URL is kept in the ImageView's tag, and a load starts only when the URL
		// changes. Rebinding a recycled row to the same URL does not restart it. The tag must be a
		// String or null.
		String oldUrl = (String)view.getTag();
		if(oldUrl==null|| !oldUrl.equals(url)){
	        view.setTag(url);
	        ImageLoader.getInstance().displayImage(url, view);
		}
		return view;
	}
	
	public ImageView setImageByUrl(int viewId, String url,DisplayImageOptions options) {
		ImageView view = getView(viewId);
		String oldUrl = (String)view.getTag();
		if(oldUrl==null|| !oldUrl.equals(url)){
	        view.setTag(url);
	        ImageLoader.getInstance().displayImage(url, view,options);
		}
		return view;
	}
	
	public ImageView setImageByUrl(int viewId, String url,DisplayImageOptions options,ImageLoadingListener listener) {
		ImageView view = getView(viewId);
		 String oldUrl = (String) view.getTag();
			if (oldUrl == null || !oldUrl.equals(url)) {
				view.setTag(url);
				ImageLoader.getInstance().displayImage(url,view,options,listener);
	        }
		return view;
	}
	
	public CheckBox setCheckBox(int viewId,boolean isCheck){
		CheckBox view = getView(viewId);
		view.setChecked(isCheck);
		return view;
	}
	
	public View SetVisibile(int viewId,int status){
		View view = getView(viewId);
		view.setVisibility(status);
		return view;
	}
}
