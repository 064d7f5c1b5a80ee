// Stand-in for the Baidu map SDK's SearchResult, which is not served here.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR
    }

    public ERRORNO error;
}
