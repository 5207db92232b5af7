package com.ixrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevex.R;

/**
 * 阅读菜单的图标+文字格子。直接使用传入的数组，调用方改了数组再 notifyDataSetChanged 即可刷新。
 */
public class SettingMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int[] iconResIds;
	private String[] titles;

	public SettingMenuAdapter(Context context, int[] iconResIds, String[] titles) {
		this.inflater = LayoutInflater.from(context);
		this.iconResIds = iconResIds;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_menu_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.Tab_imageView)).setImageResource(iconResIds[position]);
		((TextView) convertView.findViewById(R.id.Tab_TextView)).setText(titles[position]);
		return convertView;
	}
}
