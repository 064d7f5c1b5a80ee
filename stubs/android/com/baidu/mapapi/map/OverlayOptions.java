// Stand-in for the Baidu map SDK's OverlayOptions, which is not served here.
package com.baidu.mapapi.map;

/** Describes an overlay; BaiduMap.addOverlay makes the overlay from it. */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
