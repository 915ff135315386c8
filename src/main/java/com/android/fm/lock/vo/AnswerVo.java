/*
 * Holds one answer option as an index and title string pair; QuestionVo keeps a list of these.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class AnswerVo  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String index ;
	public String title ;

}
