package com.teldelix.onekeyshare;

import java.util.Map;

/** Adapts what is shared to the platform chosen, just before it is handed to ShareSDK. */
public interface ShareContentCustomizeCallback {
	void onShare(String platform, Map<String, String> params);
}
