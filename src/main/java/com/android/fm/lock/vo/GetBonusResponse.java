/*
 * Wraps a success flag, message and a detail object that exists from construction.
 */
package com.android.fm.lock.vo;

public class GetBonusResponse {
	
	public boolean success ;
	
	public String message ;
	
	public GetBonusDetailResponse data = new GetBonusDetailResponse();
	
	public class GetBonusDetailResponse{
		public String bonus_id;
		public int cat_id;
		/**
		 * A float here, while BoundsLogsVo and CashVo keep amount as a String.
		 */
		public float amount;
		public String data;
	}

}
