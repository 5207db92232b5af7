package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.LoginHistory;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.SelectPickDialog;
import com.ixrevex.widget.UserLoadDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人信息：账号、头像、昵称、手机号；从这里换头像、改昵称、绑定手机号、改密码、切换账号、退出登录
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		SelectPickDialog.SelectPick {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK = 2;
	private TextView tvAccount, tvNickname, tvPhone;
	private ImageView ivHeadportrait;
	private Dialog dialog;
	private DisplayImageOptions options;
	private User user;

	// 头像上传的结果：新头像地址，失败为 null
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (isFinishing())
				return;
			if (msg.obj == null) {
				showToast(R.string.error_unknown);
			} else {
				UserLocal.getInstance().setHeadportraitUrl((String) msg.obj);
				ImageLoader.getInstance().displayImage((String) msg.obj, ivHeadportrait, options);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		dialog = new UserLoadDialog(this, R.style.loading_dialog);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.user_info);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		tvNickname = (TextView) findViewById(R.id.tvNickname);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		ivHeadportrait = (ImageView) findViewById(R.id.ivHeadportrait);
		findViewById(R.id.usericon_setup).setOnClickListener(this);
		findViewById(R.id.ac_nickname).setOnClickListener(this);
		findViewById(R.id.ac_phone).setOnClickListener(this);
		findViewById(R.id.rlPassword).setOnClickListener(this);
		findViewById(R.id.changeAccount).setOnClickListener(this);
		findViewById(R.id.tvLogin).setOnClickListener(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_img_gg)
				.showImageForEmptyUri(R.drawable.user_img_gg)
				.showImageOnFail(R.drawable.user_img_gg).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(
						R.dimen.userinfo_headportrait_width_height) / 2)).build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usericon_setup:
			new SelectPickDialog(this, R.style.dialog).show();
			break;
		case R.id.ac_nickname:
			startActivity(new Intent(this, NicknameActivity.class));
			break;
		case R.id.ac_phone:
			// 只有还没绑定手机号时才去绑定
			if (TextUtils.isEmpty(user.getPhone())) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("isLogin", false);
				startActivity(intent);
			}
			break;
		case R.id.rlPassword:
			startActivity(new Intent(this, UpdatePasswordActivity.class));
			break;
		case R.id.changeAccount:
			startActivity(new Intent(this, LoginActivityOther.class));
			break;
		case R.id.tvLogin:
			UserLocal.getInstance().logout();
			// 退出后和新装时一样留下没有账号、没有余额的游客
			LoginHistory.loginGuest();
			CFun.saveMoney(0, 0, "");
			finish();
			break;
		}
	}

	@Override
	public void camera() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	@Override
	public void selectPick() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
	}

	/**
	 * 拍照带回缩略图，相册带回图片地址；都先存成缓存目录里的文件，再上传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		final File file = new File(getCacheDir(), "headportrait.jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			if (requestCode == REQUEST_CAMERA) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				in.close();
			}
			out.close();
		} catch (Exception e) {
			showToast(R.string.error_unknown);
			return;
		}
		dialog.show();
		final int uId = user.getId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = UserUtils.uploadImg(uId, file.getPath());
				handler.sendMessage(handler.obtainMessage(1, url));
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从昵称、绑定、切换账号回来时重新显示
		user = UserLocal.getInstance().getUser();
		tvAccount.setText(user.getUsername());
		tvNickname.setText(user.getNickname());
		boolean hasPhone = !TextUtils.isEmpty(user.getPhone());
		tvPhone.setText(hasPhone ? user.getPhone() : getString(R.string.bind_no));
		findViewById(R.id.tvLoginHint).setVisibility(hasPhone ? View.GONE : View.VISIBLE);
		// 有手机号的账号才有密码可改
		findViewById(R.id.rlPassword).setVisibility(hasPhone ? View.VISIBLE : View.GONE);
		findViewById(R.id.viewPassword).setVisibility(hasPhone ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(), ivHeadportrait, options);

		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		dnCover.setVisibility(settingEntity.GetNightStatus() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
