/*
 * Inflates a placeholder screen and fills its version label with the localized label text, a
 * single space and the value returned by App.getAppVersion().
 */
package com.obsaza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsaza.App;
import com.obsaza.R;

public class UnderDevFragment extends Fragment {
    private TextView mTvAppVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_under_dev, null);
        this.mTvAppVersion = (TextView) rootview.findViewById(R.id.tv_Version);
        // The text is rebuilt on every view creation, so a label L and a version string v always
        // give "L v".
        this.mTvAppVersion.setText(getString(R.string.app_lbl_version) + " " + App.getAppVersion());
        return rootview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
