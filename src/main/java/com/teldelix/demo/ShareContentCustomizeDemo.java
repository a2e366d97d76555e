package com.teldelix.demo;

import com.teldelix.onekeyshare.ShareContentCustomizeCallback;

import java.util.Map;

/**
 * 按平台调整分享内容: Weibo shows no separate link, so the link goes into its text; WeChat Moments
 * shows the title alone, so the text becomes the title.
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	@Override
	public void onShare(String platform, Map<String, String> params) {
		String text = params.get("text");
		String url = params.get("url");
		if ("SinaWeibo".equals(platform) && url != null && text != null && !text.contains(url)) {
			params.put("text", text + " " + url);
		} else if ("WechatMoments".equals(platform) && text != null) {
			params.put("title", text);
		}
	}
}
