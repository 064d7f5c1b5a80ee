// Stand-in for the Umeng update SDK's UpdateStatus, which is not served here.
package com.umeng.update;

/**
 * No is a check's result (the app switches on 0 for "update found" and 1 for "latest version").
 * Update, Ignore and NotNow are the update dialog's buttons.
 */
public class UpdateStatus {
    public static final int No = 1;

    public static final int Update = 4;
    public static final int Ignore = 5;
    public static final int NotNow = 6;
}
