/*
 * Shows the privacy policy layout and pops the containing back stack when its back row is tapped.
 * It ignores messages and network changes and declines both back hooks, so BackHandlerHelper falls
 * through to popping the back stack.
 */
package com.veldarel.qnex.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.qnex.R;

/**
 * 隐私政策: the policy text, with a way back.
 */
public class PrivacyPolicyFragment extends BaseSupportFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        view.findViewById(R.id.rePrivacyPolicyBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the latest back-stack transaction in the manager that holds this page.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected void onNetworkChange(boolean isNetworkConnected) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressedEx() {
        return false;
    }
}
