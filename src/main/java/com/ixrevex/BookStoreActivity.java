/*
 * Hosts the book store's pages in one container, switched by a bottom radio group. Each selection
 * builds a new fragment, sets the title and replaces whatever sits in container_bookstore. The
 * store page opens first with the sclass chosen from the stored sex and remembers it in curClass.
 * The back key is first offered to a SearchFragment in the container, if one is shown.
 */
package com.ixrevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.constant.BookStoreConstant;
import com.ixrevex.fragment.BookClassFragment;
import com.ixrevex.fragment.BookStoreFragment;
import com.ixrevex.fragment.MyFragment;
import com.ixrevex.fragment.RankFragment;
import com.ixrevex.fragment.SearchFragment;
import com.ixrevex.local.CommonLocal;
import com.umeng.analytics.MobclickAgent;

public class BookStoreActivity extends BaseActivity {

	private FragmentManager fragmentManager;

	private TextView tvTitle;
	private RadioGroup rgBottomMenu;
	private int sex;
	/**
	 * The last sclass shown by the store page, so checking that tab again reopens the same class.
	 */
	private int curClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store);
		this.setSwipeAnyWhere(true);
		
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		
		fragmentManager = getSupportFragmentManager();
		sex = CommonLocal.getInstance().getSex();

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.back_nm);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText(R.string.bookshelf);
		// Both header buttons simply close this activity.
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

		rgBottomMenu = (RadioGroup) findViewById(R.id.bottom_group);
		rgBottomMenu
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_bookstore:
							gotoStore(curClass);
							break;
						case R.id.radio_classify:
							gotoClass();
							break;
						case R.id.radio_ranking:
							gotoRank();
							break;
						case R.id.radio_my:
							gotoMy();
							break;
						}
					}
				});
		// Shows the store for the user's sex on entry, without waiting for a tab to be checked.
		gotoStore();
	}
	

	/**
	 * Picks the sclass constant by sex: 1 gives SCLASS_MALE, and any other value gives
	 * SCLASS_FEMALE.
	 */
	private void gotoStore() {
		if (sex == 1) {
			gotoStore(BookStoreConstant.SCLASS_MALE);
		} else {
			gotoStore(BookStoreConstant.SCLASS_FEMALE);
		}
	}

	/**
	 * Public, so other code holding this activity can switch the store class; the class reaches
	 * BookStoreFragment as its "sclass" argument.
	 */
	public void gotoStore(int sClass) {
		curClass = sClass;
		tvTitle.setText(R.string.bookstore);
		Bundle bundle = new Bundle();
		bundle.putInt("sclass", sClass);
		BookStoreFragment bookStoreFragment = new BookStoreFragment();
		bookStoreFragment.setArguments(bundle);
		changeFragment(bookStoreFragment);
	}

	private void gotoClass() {
		tvTitle.setText(R.string.classify);
		changeFragment(new BookClassFragment());
	}

	private void gotoRank() {
		tvTitle.setText(R.string.ranking);
		changeFragment(new RankFragment());
	}

	private void gotoSearch() {
		tvTitle.setText(R.string.search);
		changeFragment(new SearchFragment());
	}

	private void gotoMy() {
		tvTitle.setText(R.string.my);
		changeFragment(new MyFragment());
	}

	/**
	 * Replaces rather than adds, so the container holds one page at a time.
	 * commitAllowingStateLoss lets a change made after state saving go through, but that change
	 * can be lost if the activity is recreated.
	 */
	private void changeFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.container_bookstore, fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * True only when a SearchFragment is in the container and its isBack returns true; onKeyDown
	 * then consumes the back key.
	 */
	private boolean isSearchBack() {
		Fragment fragment = fragmentManager
				.findFragmentById(R.id.container_bookstore);
		if (fragment != null && fragment instanceof SearchFragment) {
			return ((SearchFragment) fragment).isBack();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed when the search page handles it; every other key, and back on other
		// pages, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearchBack()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
