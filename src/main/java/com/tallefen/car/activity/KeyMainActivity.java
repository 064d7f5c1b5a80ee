/*
 * Abstract fragment base that declares request codes and leaves the simple-dialog callbacks to
 * subclasses. ADD_DEVICE has the same value ICCIDModifyActivity uses for its child screens.
 */
package com.tallefen.car.activity;

import com.avast.android.dialogs.iface.ISimpleDialogListener;

public abstract class KeyMainActivity extends BTBaseFragment implements ISimpleDialogListener{
    public final static int REQUEST_DIALOG_ADD_DEVICE = 0;
    public final static int REQUEST_DIALOG_NEED_LOGIN = 1;
    public final static int REQUEST_MESSAGE_DETAIL = 2;
	public static final int ADD_DEVICE = 9;
	public static final int REQUEST_LOCK = 2000;
	private static final int REQUEST_FAULT = 3;

}
