// Stand-in for the Umeng update SDK's UmengDialogButtonListener, which is not served here.
package com.umeng.update;

public interface UmengDialogButtonListener {

    void onClick(int status);
}
