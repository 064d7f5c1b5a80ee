// Stand-in for the Baidu map SDK's ReverseGeoCodeResult, which is not served here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(String address) {
        this.address = address;
        this.error = ERRORNO.NO_ERROR;
    }

    public String getAddress() {
        return address;
    }
}
