package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包；cat_id 1积分 2现金，status "-2"/"-1"为特殊状态，is_received为1表示已领取
 */
public class BonusResponseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public int cat_id;
	public String status;
	public int is_received;
	/** 开始时间(秒) */
	public long start_time;
	public float total;
	public String qty;
	public String receive_qty;
	public float remain;
	public String nickname;
	public String headimage;
	public String notes;
	/** 为null表示自己还没留言 */
	public String comment;
	public List<AdvVo> ad = new ArrayList<AdvVo>();
	public List<BoundsLogsVo> boundsLogsVos;

	public String getId() {
		return id;
	}

	public long getStart_time() {
		return start_time;
	}

	public float getTotal() {
		return total;
	}

	public String getQty() {
		return qty;
	}

	public String getReceive_qty() {
		return receive_qty;
	}

	public float getRemain() {
		return remain;
	}

	/** 红包广告 */
	public static class AdvVo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String url;
		public AttachVo attach;
	}

	/** 广告图片 */
	public static class AttachVo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String path;

		@Override
		public String toString() {
			return "AttachVo [path=" + path + "]";
		}
	}
}
