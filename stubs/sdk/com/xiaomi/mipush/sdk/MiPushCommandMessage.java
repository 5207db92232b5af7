package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK in this build: the result of a push command (see
 * PushMessageReceiver); result code 0 is success.
 */
public class MiPushCommandMessage {
	private final String command;
	private final List<String> arguments;
	private final long resultCode;

	MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
		this.command = command;
		this.arguments = arguments;
		this.resultCode = resultCode;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return arguments;
	}

	public long getResultCode() {
		return resultCode;
	}
}
