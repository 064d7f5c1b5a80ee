/*
 * Shows the signed-in user's profile screen. onCreateView inflates the layout, wires three buttons
 * to listener classes that start other activities, and keeps the name TextView. onActivityCreated
 * then sets the title and fills that TextView from the user record read through CarWizardDBHelper.
 * An options menu adds two actions: logout shows a confirmation dialog, and feedback opens
 * FeedBackActivity.
 */
package com.tallefen.car.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.tallefen.car.R;
import com.tallefen.car.activity.FeedBackActivity;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;

public class UserProfileFragment extends Fragment{
    TextView userName;
    CarWizardUser mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for the fragment, so the
        // settings menu items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handled cases still return whatever the superclass returns for the item.
        switch (item.getItemId()) {
            case R.id.action_logout:
                // logout does not read its View argument, so the menu path passes null.
                logout(null);
                break;
            case R.id.action_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.user_profile, container, false);
        rootView.findViewById(R.id.ue_advanced_info_btn).setOnClickListener(new UeListClickListener(this));
        rootView.findViewById(R.id.change_password_btn).setOnClickListener(new PasswordClickListener(this));
        rootView.findViewById(R.id.about_wizard_btn).setOnClickListener(new AboutClickListener(this));
        // Kept in a field because the text is only filled in onActivityCreated, which the
        // lifecycle calls after onCreateView.
        userName = (TextView)rootView.findViewById(R.id.user_name);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("个人中心");
        // The user record is read each time the activity is created, so the name shown is whatever
        // this call returns at that moment.
        mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        userName.setText(mUser.getmUserName());
    }

    public void logout(View view){
        // This only shows the confirmation dialog. Request code 10001 is what identifies this
        // dialog to whoever receives its button callbacks.
        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                .setRequestCode(10001)
                .setTitle("提示")
                .setMessage("是否确认退出当前用户？")
                .setPositiveButtonText("确认")
                .setNegativeButtonText("取消")
                .show();

    }

}
