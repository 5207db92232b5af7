package com.ixrevex;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;

/**
 * Shows one page of the site (under MApplication.WebMUrl), chosen by the int extra "showinfo":
 * 1 user agreement, 2 privacy policy, 3 the reader's welfare record, 4 the welfare rules.
 */
public class browserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		String page;
		switch (getIntent().getIntExtra("showinfo", 4)) {
		case 1:
			tvTitle.setText("用户协议");
			page = "about/agreement.html";
			break;
		case 2:
			tvTitle.setText("隐私政策");
			page = "about/privacy.html";
			break;
		case 3:
			tvTitle.setText("福利记录");
			User user = UserLocal.getInstance().getUser();
			page = "welfare/record.html?u=" + (user == null ? 0 : user.getId());
			break;
		default:
			tvTitle.setText("福利说明");
			page = "welfare/help.html";
			break;
		}
		WebView webView = (WebView) findViewById(R.id.webView);
		// Links open in this page instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(MApplication.WebMUrl + page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}
}
