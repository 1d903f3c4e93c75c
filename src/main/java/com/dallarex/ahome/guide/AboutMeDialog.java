/*
 * Dialog that shows the app name followed by a version string given to newInstance, above an about
 * text. The version is passed in the arguments Bundle so that it survives the fragment being
 * recreated; onCreate reads it before onCreateView builds the title.
 */
package com.dallarex.ahome.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dallarex.ahome.R;

public class AboutMeDialog extends DialogFragment {

    public static AboutMeDialog newInstance(String version) {

        Bundle args = new Bundle();
        args.putString("version",version);
        AboutMeDialog fragment = new AboutMeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept when the dialog is created without arguments, such as through a plain constructor call.
     */
    private String appVersion = "1.0.1";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args!=null) {
            appVersion = args.getString("version");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_about_me, container);
        TextView versionTitle = view.findViewById(R.id.text_version);
        TextView aboutText = view.findViewById(R.id.text_about);
        // Linkify.ALL turns web, email, phone and map matches into links; the movement method is
        // what makes them respond to taps.
        aboutText.setAutoLinkMask(Linkify.ALL);
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
        versionTitle.setText(getString(R.string.app_name) + "  " + appVersion);
        return view;
    }


}
