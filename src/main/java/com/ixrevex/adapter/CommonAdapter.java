package com.ixrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T: each row is the layout layoutId, filled by convert through a
 * ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data = new ArrayList<T>();
	private int layoutId;
	private LayoutInflater inflater;

	public CommonAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		this.inflater = LayoutInflater.from(context);
	}

	public abstract void convert(ViewHolder holder, T item, int position);

	/**
	 * Shows a copy of the list in place of the rows; null shows none.
	 */
	public void setData(List<T> list) {
		data = new ArrayList<T>();
		if (list != null)
			data.addAll(list);
		notifyDataSetChanged();
	}

	public void replace(List<T> list) {
		setData(list);
	}

	public void append(List<T> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(position, convertView, parent, context, layoutId, inflater);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}
}
