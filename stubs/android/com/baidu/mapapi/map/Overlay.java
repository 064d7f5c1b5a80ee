// Stand-in for the Baidu map SDK's Overlay, which is not served here.
package com.baidu.mapapi.map;

/** An overlay kept by BaiduMap, with the options it was made from. */
public class Overlay {
    private final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    public OverlayOptions getOptions() {
        return options;
    }
}
