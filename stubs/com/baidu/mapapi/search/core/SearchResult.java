// Stand-in for the Baidu search SDK's SearchResult: base of the search results, with their error.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, AMBIGUOUS_ROURE_ADDR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
