// Stand-in for the avast dialogs library (com.avast.android.dialogs), which is not served here.
package com.avast.android.dialogs.iface;

/**
 * Told which item of a ListDialogFragment was picked: its text, its position and the request code.
 */
public interface IListDialogListener {

    void onListItemSelected(CharSequence value, int number, int requestCode);
}
