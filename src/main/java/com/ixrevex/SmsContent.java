/*
 * Watches the SMS inbox and, on each change, reads only the newest message; when its body contains
 * the app name string, the first five consecutive digits are posted to the given Handler as the
 * message obj, with what set to the msg value from the constructor. onChange needs the resolver
 * and URI that only the three-argument constructor sets.
 */
package com.ixrevex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContent extends ContentObserver {

	private Handler handler;
	private ContentResolver contentResolver;
	private Context context;
	private int msg;
	private Uri uri;

	public SmsContent(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	public SmsContent(Handler handler, Context c, int msg) {
		this(handler);
		this.msg = msg;
		this.context = c;
		contentResolver = context.getContentResolver();
		uri = Uri.parse("content://sms/inbox");
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		String[] projection = new String[] { "_id", "address", "body", "read" };
		// Sorting by _id descending puts the most recently inserted message first, which
		// moveToFirst then picks.
		Cursor cursor = contentResolver.query(uri, projection, null, null,
				"_id desc");
		if (null == cursor)
			return;
		if (cursor.moveToFirst()) {
			String smsbody = cursor.getString(cursor.getColumnIndex("body"));
			if (smsbody.indexOf(context.getString(R.string.app_name)) != -1) {
				Pattern pattern = Pattern.compile("[0-9]{5}");
				Matcher matcher = pattern.matcher(smsbody);
				if (matcher.find()) {
					String result = matcher.group().substring(0, 5);
					if (result != null && result.length() == 5) {
						handler.sendMessage(handler.obtainMessage(msg, result));
					}
				}
			}
		}
		cursor.close();
	}

}
