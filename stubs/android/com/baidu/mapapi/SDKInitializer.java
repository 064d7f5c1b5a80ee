// Stand-in for the Baidu map SDK's initializer, which is not served here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * The stand-in map has no native engine or key to set up, so there is nothing to start.
     */
    public static void initialize(Context context) {
    }
}
