package com.android.fm.lock.model;

import java.io.Serializable;

/**
 * 新闻列表返回
 */
public class NewsResponseVo implements Serializable {

	private static final long serialVersionUID = 1L;
}
