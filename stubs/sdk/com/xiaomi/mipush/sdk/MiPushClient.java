package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push SDK in this build: the names of the topic commands whose results
 * PushMessageReceiver hands to onCommandResult.
 */
public class MiPushClient {
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
}
