package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK in this build: there is no push service here, but a broadcast
 * to the receiver (actions com.xiaomi.mipush.RECEIVE_MESSAGE, MESSAGE_ARRIVED, ERROR in the
 * manifest) is handed on. An intent with the String extra "command" is a command's result
 * (extras "command_arguments" String list, "result_code" long, -1 when absent) and goes to
 * onCommandResult; any other carries a message (String extras "content", "topic", "alias") and
 * goes to onReceiveMessage.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra("command");
		if (command != null) {
			onCommandResult(context, new MiPushCommandMessage(command,
					intent.getStringArrayListExtra("command_arguments"),
					intent.getLongExtra("result_code", -1L)));
		} else {
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content"),
					intent.getStringExtra("topic"), intent.getStringExtra("alias")));
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
