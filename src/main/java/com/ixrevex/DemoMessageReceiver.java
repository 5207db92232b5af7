/*
 * Receives push messages and command results from the MiPush SDK and keeps the latest values in
 * public fields. onReceiveMessage stores the message content and either its topic or, failing
 * that, its alias. onCommandResult stores the registration id, alias, topic or accept-time window
 * when a command has succeeded.
 */
package com.ixrevex;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class DemoMessageReceiver extends PushMessageReceiver {
    public String mRegId;
    public String mMessage;
    public String mTopic;
    public String mAlias;
    public String mStartTime;
    public String mEndTime;
    public String mCommand;
    public String mReason;
    
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // The topic wins over the alias: an alias is recorded only when the topic is empty, and
        // neither field is ever cleared here.
        if(!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null, so a command with one argument leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only a result code of 0 updates fields; failed commands leave earlier values in place.
        if(message.getResultCode() == 0L) {
            if ("register".equals(command)) {
                mRegId = cmdArg1;
            } else if ("set-alias".equals(command)) {
                mAlias = cmdArg1;
            } else if ("unset-alias".equals(command)) {
                mAlias = cmdArg1;
            } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
                mTopic = cmdArg1;
            } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
                mTopic = cmdArg1;
            } else if ("accept-time".equals(command)) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }
    
    public long mResultCode = -1;
}
