/*
 * Inflates the about layout, fills the version line from the package's versionName, and pops the
 * back stack when the back row is tapped. Every other hook from BaseSupportFragment is empty or
 * returns false, so a back press falls through to the back stack.
 */
package com.veldarel.qnex.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.qnex.R;

/**
 * 关于: the app's name and version, with a way back.
 */
public class AboutFragment extends BaseSupportFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Stays empty when the package cannot be read, so the version string still formats, just
        // without a number.
        String version = "";
        try {
            // mActivity is set in onAttach, which runs before onCreateView.
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.textAboutVersion)).setText(getString(R.string.version, version));
        view.findViewById(R.id.reAboutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager is the manager that added this page; popping it reverses the
                // last back-stack transaction, the one that showed this page if it was added with
                // addToBackStack.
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
