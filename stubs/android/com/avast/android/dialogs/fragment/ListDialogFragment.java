// Stand-in for the avast dialogs library (com.avast.android.dialogs), which is not served here.
package com.avast.android.dialogs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.iface.IListDialogListener;

/**
 * A dialog listing items to pick one from. The pick goes to the IListDialogListener (target
 * fragment, else activity) with the request code, then the dialog closes; the cancel button only
 * closes it.
 */
public class ListDialogFragment extends BaseDialogFragment {

    public static final String TAG = "list_dialog";

    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_CANCEL = "cancel_button";

    /** The request code of a dialog built without setRequestCode. */
    private static final int NO_REQUEST_CODE = -1;

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        // This stub ignores the context and keeps only the fragment manager, unlike the avast
        // dialogs library, whose builder is given and keeps the context as well.
        return new ListDialogBuilder(fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        final int requestCode = args.getInt(ARG_REQUEST_CODE, NO_REQUEST_CODE);
        final CharSequence[] items = args.getCharSequenceArray(ARG_ITEMS);
        builder.setTitle(args.getCharSequence(ARG_TITLE));

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IListDialogListener listener = getDialogListener(IListDialogListener.class);
                if (listener != null) {
                    listener.onListItemSelected(items[position], position, requestCode);
                }
                dismiss();
            }
        });
        builder.setView(listView);

        CharSequence cancel = args.getCharSequence(ARG_CANCEL);
        if (cancel != null) {
            builder.setNegativeButton(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return builder;
    }

    public static class ListDialogBuilder {
        private final FragmentManager mFragmentManager;
        private final Bundle mArgs = new Bundle();

        ListDialogBuilder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public ListDialogBuilder setRequestCode(int requestCode) {
            mArgs.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        public ListDialogBuilder setTitle(CharSequence title) {
            mArgs.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public ListDialogBuilder setItems(CharSequence[] items) {
            mArgs.putCharSequenceArray(ARG_ITEMS, items);
            return this;
        }

        public ListDialogBuilder setCancelButtonText(CharSequence text) {
            mArgs.putCharSequence(ARG_CANCEL, text);
            return this;
        }

        public void show() {
            ListDialogFragment fragment = new ListDialogFragment();
            fragment.setArguments(mArgs);
            fragment.show(mFragmentManager, TAG);
        }
    }
}
