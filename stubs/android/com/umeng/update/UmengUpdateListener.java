// Stand-in for the Umeng update SDK's UmengUpdateListener, which is not served here.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
