/*
 * Shows one book's chapter catalog inside a swappable fragment and offers a toggle that starts or
 * stops a batch download of later purchased chapters. onCreate copies the launching Intent's
 * extras into fields, wires the sort radio group, the download panel and the back button, then
 * calls initChapter. initChapter builds a new BookDetailChapterFragment from those fields plus
 * rankClass and replaces whatever sits in the container. The download, back and key handlers all
 * act on whichever fragment initChapter created last.
 */
package com.ixrevex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.fragment.BookDetailChapterFragment;

public class BookDetailChapterMoreActivity extends FragmentActivity {
	private int bId;
	private int bookingClass = 0;
	private String cover = "";
	private String bName;
	private String author;
	private int cId;
	/**
	 * Sort choice sent to the fragment as "rclass": 0 when radio_1 is checked, 1 for any other
	 * button in the group.
	 */
	private int rankClass = 0;
	private int lastChapterId;
	private int bookStatus;
	private boolean isRead;
	private FragmentManager fragmentManager;
	private TextView txtDownText;
	private ProgressBar progressDown;
	private LinearLayout batchDownload;
	/**
	 * Reassigned on every initChapter call, so the handlers below always reach the fragment
	 * currently on screen; they rely on initChapter having run at least once.
	 */
	BookDetailChapterFragment fragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		bId = intent.getIntExtra("bid", 0);
		bookingClass = intent.getIntExtra("bookingclass", 0);
		lastChapterId = intent.getIntExtra("lastChapterId", 0);
		bookStatus = intent.getIntExtra("bookStatus", 0);
		cId = intent.getIntExtra("cid", 0);
		bName = intent.getStringExtra("bname");
		author = intent.getStringExtra("author");
		if (intent.hasExtra("cover")) {
			cover = intent.getStringExtra("cover");
		}
		isRead = intent.getBooleanExtra("isRead", false);

		boolean isFullScreen = intent.getBooleanExtra("isFull", false);
		// The window flag is set before setContentView so the layout is first drawn full screen.
		if (isFullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.bookdetail_chaptermore);

		fragmentManager = getSupportFragmentManager();

		final RadioGroup group = (RadioGroup) findViewById(R.id.group1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_1) {
					rankClass = 0;
				} else {
					rankClass = 1;
				}

				// Changing the sort rebuilds the whole fragment instead of re-sorting in place, so
				// the new rclass reaches it through its arguments.
				initChapter();
			}

		});

		txtDownText = (TextView)findViewById(R.id.txtDownWord);
		progressDown = (ProgressBar)findViewById(R.id.progressLoading);
		batchDownload = (LinearLayout)findViewById(R.id.linearlayoutBatchDownload);
		batchDownload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The label text doubles as the download state: the idle label means a tap starts
				// a download, and any other text means a download is running and the tap stops it.
				if(txtDownText.getText().equals("下载后续已购章节")){
					progressDown.setVisibility(View.VISIBLE);
					txtDownText.setText("正在下载");
					fragment.DownChapterFile();
				}
				else{
					fragment.DownChapterFileStop();
					// DownChapterStop puts the idle label back, so the next tap starts a new
					// download.
					DownChapterStop("下载已停止");
				}
			}
		});

		TextView tTitle = (TextView) findViewById(R.id.tvTitle);
		tTitle.setText(String.format(
				getString(R.string.catalog2), bName));
		
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.goToReadFirst();
				BookDetailChapterMoreActivity.this.finish();
			}
		});
		// cId 为 0 时不显示批量下载按钮
		if(cId==0){
			batchDownload.setVisibility(View.GONE);
		}
		// Runs after every listener is attached, so the first fragment appears whether or not a
		// radio button is ever touched.
		initChapter();
	}

	public void setBatchDownLoadHide(){
		batchDownload.setVisibility(View.GONE);
	}
	
	/**
	 * Every field is copied into the arguments bundle here, so changes to bId, rankClass and the
	 * other fields only take effect on the next call.
	 */
	private void initChapter() {
		// 初始化目录
		fragment = new BookDetailChapterFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("bid", bId);
		bundle.putInt("bookingclass", bookingClass);
		bundle.putInt("cid", cId);
		bundle.putString("cover", cover);
		bundle.putString("bname", bName);
		bundle.putString("author", author);
		bundle.putInt("rclass", rankClass);
		bundle.putInt("lastChapterId", lastChapterId);
		bundle.putInt("bookStatus", bookStatus);
		bundle.putBoolean("isRead", isRead);
		fragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// replace removes the previous catalog fragment, so only one is ever attached to
		// fragment_container1.
		fragmentTransaction.replace(R.id.fragment_container1, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Restores the idle label, hides the spinner and shows errMsg as a long toast; the activity's
	 * own stop path passes its own message.
	 */
	public void DownChapterStop(String errMsg){
		txtDownText.setText("下载后续已购章节");
		progressDown.setVisibility(View.GONE);
		Toast.makeText(BookDetailChapterMoreActivity.this, errMsg, Toast.LENGTH_LONG).show();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		// Checked in onResume rather than onCreate, so a night-mode change made in another screen
		// shows when the user returns.
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		 boolean goBack = false;

		// Once finishing, the key is reported as handled without reaching the fragment; otherwise
		// Back first calls goToReadFirst and then falls through to the default handling, which
		// closes the activity.
		if (isFinishing()) {
			goBack = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				fragment.goToReadFirst();
			}
			goBack = super.onKeyDown(keyCode, event);
		}

		return goBack;

	}
}
