// Stand-in for the avast dialogs library (com.avast.android.dialogs), which is not served here.
package com.avast.android.dialogs.iface;

/**
 * Told of a click on a SimpleDialogFragment button, with the request code the dialog was built with.
 */
public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
