package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush SDK's answer to setting a device's alias and tags (code 0 = set). */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
