/*
 * Holds one question with its title, score string and a list of AnswerVo options.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionVo  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id ;
	public String question_ad ;
	public String question_title ;
	public String question_score ;
	/**
	 * Starts as an empty ArrayList, so a new question has zero answers rather than null.
	 */
	public List<AnswerVo> question_answer = new ArrayList<AnswerVo>();

}
