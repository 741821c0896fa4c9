/*
 * Fills the shared page_text layout with the app name and about_text, formatting the installed
 * version name into the text. Its back button asks the hosting MainActivity to go back.
 */
package com.lorlatia.zt.metaldetector.Fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlatia.zt.metaldetector.MainActivity;
import com.lorlatia.zt.metaldetector.R;

/** The about page: the app's name, its version and a short text. */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_text, container, false);
        String version;
        try {
            // The version name comes from the installed package's own PackageInfo.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the text is formatted with an empty version rather than
            // failing.
            version = "";
        }
        ((TextView) view.findViewById(R.id.pageTitle)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.pageText)).setText(getString(R.string.about_text, version));
        // The cast requires the fragment to be hosted by MainActivity; GoBack there decides where
        // back leads.
        view.findViewById(R.id.pageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).GoBack();
            }
        });
        return view;
    }
}
