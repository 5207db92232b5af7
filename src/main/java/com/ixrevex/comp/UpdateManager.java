/*
 * Checks for a newer app release. CheckVesion sends act, app id and the current version number to
 * az.aspx on a new thread, then passes the JSON (null when the request failed) to a main-thread
 * handler. The handler shows the update dialog when VerCode is above the current number.
 * Otherwise, only if isShowNewest was set, it toasts either a network error or that the app is
 * already up to date. The dialog's update button opens DownUrl through an ACTION_VIEW intent.
 */
package com.ixrevex.comp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.MApplication;
import com.ixrevex.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本更新：asks az.aspx (act=ver) for the newest release off the main thread and offers the
 * update dialog when its number is above MApplication.currentVesionNumber; the update button
 * opens the download address.
 */
public class UpdateManager {

	private Context mContext;
	/**
	 * Set by each CheckVesion call and read later by the handler, so a second check started before
	 * the first answers changes how the first answer is reported.
	 */
	private boolean isShowNewest;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// optInt gives 0 when VerCode is absent or not a number, so such a reply takes the
			// else branch whenever the current number is 0 or more.
			if (json != null && json.optInt("VerCode") > MApplication.currentVesionNumber) {
				showUpdateDialog(json.optString("VerName"), json.optString("DownUrl"));
			} else if (isShowNewest) {
				Toast.makeText(mContext, json == null ? R.string.error_network : R.string.update_newest,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * @param isShowNewest true also says so when the app is already the newest
	 */
	public void CheckVesion(boolean isShowNewest) {
		this.isShowNewest = isShowNewest;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("act", "ver"));
				nvps.add(new BasicNameValuePair("ai", MApplication.appId));
				nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
				JSONObject json = Common.GetJsonObj(MApplication.WebUrl + "apptools/az.aspx", nvps);
				handler.sendMessage(handler.obtainMessage(0, json));
			}
		}).start();
	}

	@SuppressLint("InflateParams")
	private void showUpdateDialog(String versionName, final String downUrl) {
		// The dialog needs a context that can host a window, such as an Activity.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
		((TextView) view.findViewById(R.id.tvMessage)).setText(mContext.getString(R.string.for_update, versionName));
		view.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)));
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
