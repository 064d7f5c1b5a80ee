// Stand-in for the Baidu map SDK's GeoCodeResult, which is not served here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Forward geocoding is never requested, so this result carries nothing more. */
public class GeoCodeResult extends SearchResult {
}
