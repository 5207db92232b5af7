package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK in this build: what a share shows (title, description, thumbnail)
 * and the object it carries.
 */
public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** Stand-in for the WeChat SDK in this build: what a share carries. */
	public interface IMediaObject {
	}
}
