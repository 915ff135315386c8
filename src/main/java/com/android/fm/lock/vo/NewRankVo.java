/*
 * Holds one ranking row with uid, ranking, phone, display name, image and score, all as strings.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class NewRankVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String uid;
	public String ranking;
	public String cellphone;
	public String nickname;
	public String headimage;
	public String score;
	/**
	 * Lists all six fields in declaration order; a null field prints as the text null.
	 */
	@Override
	public String toString() {
		return "NewRankVo [uid=" + uid + ", ranking=" + ranking
				+ ", cellphone=" + cellphone + ", nickname=" + nickname
				+ ", headimage=" + headimage + ", score=" + score + "]";
	}

}
