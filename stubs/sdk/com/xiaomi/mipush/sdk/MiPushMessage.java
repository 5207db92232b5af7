package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push SDK in this build: a pushed message (see PushMessageReceiver).
 */
public class MiPushMessage {
	private final String content, topic, alias;

	MiPushMessage(String content, String topic, String alias) {
		this.content = content;
		this.topic = topic;
		this.alias = alias;
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}
}
