package com.ixrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrevex.R;

import java.util.List;

/**
 * Rows of the drop-down list in SpinerPopWindow: one text per entry, the selected one in orange.
 */
public class SpinerAdapter extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private Context context;
	private List<String> mObjects;
	private int mSelectItem = 0;

	public SpinerAdapter(Context context, List<String> objects) {
		this.context = context;
		this.mObjects = objects;
	}

	public void refreshData(List<String> objects, int selIndex) {
		mObjects = objects;
		setSelectItem(selIndex);
	}

	public void setSelectItem(int selIndex) {
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public String getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(getItem(position));
		textView.setTextColor(context.getResources().getColor(
				position == mSelectItem ? R.color.bgora : R.color.black3));
		return convertView;
	}
}
