// Stand-in for ShareSDK's Platform: the share target reported to a PlatformActionListener; only
// its id is kept.
package cn.sharesdk.framework;

public class Platform {

	private final int id;

	public Platform(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
