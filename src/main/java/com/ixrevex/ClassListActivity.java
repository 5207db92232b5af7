/*
 * Lists the sub-classes of a book category passed in by Intent and opens BookListActivity for the
 * one tapped. The title comes from the "name" extra and the items from the serializable "list"
 * extra. A tap turns the item into "sc" and "bc" class codes, a title and a source marker.
 */
package com.ixrevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.adapter.BookClassListAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.AppBookClass;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ClassListActivity extends BaseActivity {

	private BookClassListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_list);
		this.setSwipeAnyWhere(true);
		
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		Intent intent = this.getIntent();

		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(intent.getStringExtra("name"));

		// The extra is cast directly, so the sender must put an ArrayList of AppBookClass under
		// "list".
		ArrayList<AppBookClass> list = (ArrayList<AppBookClass>) intent
				.getSerializableExtra("list");

		adapter = new BookClassListAdapter(this);
		adapter.setExitLookFull(true);
		adapter.setData(list);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppBookClass abc = adapter.getItem(position);
				Intent intent = new Intent();

				// The last row is handled on its own: it opens the whole parent class, sending its
				// own id as bc with sc "0". Any other row sends its id as sc and its parent id as
				// bc. Example: a row with id 12 and parent 3 sends sc "12" and bc "3".
				if (position == (adapter.getCount() - 1)) {
					intent.putExtra("sc", "0");
					intent.putExtra("bc", abc.getBId() + "");
				} else {
					intent.putExtra("sc", abc.getBId() + "");
					intent.putExtra("bc", abc.getParentId() + "");
				}
				// The tapped item's name becomes the title of the book list.
				intent.putExtra("ctitle", abc.getName());
				intent.putExtra("to", 1); // 1：从图书分类列表页点击过来
				intent.setClass(ClassListActivity.this, BookListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});
	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
