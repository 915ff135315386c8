/*
 * Wraps a success flag, message and one UploadResponseVo describing a stored file.
 */
package com.android.fm.lock.vo;

public class BaseUploadResponseVo {
	/**
	 * Non-static inner class, so creating one needs an enclosing BaseUploadResponseVo instance.
	 */
	public class UploadResponseVo{
		public String id;
    	public String addtime;
    	public String uid;
    	public String path;
    	public String file_type;
	}
	
	public boolean success;
	public UploadResponseVo data;
	public String message;
}
