// Stand-in for ShareSDK's OnekeyShare: no share service or platform picker here. It collects the
// fields set, and show() completes the share at once through the callback, handing the collected
// fields back as the result. It reports platform id 3, the first id for which the code awards
// points for a share.
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private static final int SOCIAL_PLATFORM_ID = 3;
	private static final int ACTION_SHARE = 9;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private boolean disableSSO;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (callback != null) {
			callback.onComplete(new Platform(SOCIAL_PLATFORM_ID), ACTION_SHARE, new HashMap<String, Object>(params));
		}
	}
}
