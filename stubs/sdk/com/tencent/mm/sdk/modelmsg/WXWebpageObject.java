package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK in this build: a shared web page.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
