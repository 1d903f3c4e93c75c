/*
 * Guide page that fills its area with one drawable as the background. newInstance writes the
 * drawable id straight into the field rather than into arguments, so onSaveInstanceState stores it
 * and onCreate restores it.
 */
package com.dallarex.ahome.guide;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallarex.ahome.R;

public class SplashPageFragment extends Fragment {
    private String saveKey="key";
    private int backgroundRes = R.drawable.bg_splash;

    public static SplashPageFragment newInstance(@DrawableRes int backgroundRes) {
        SplashPageFragment fragment = new SplashPageFragment();
        fragment.backgroundRes = backgroundRes;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system rebuilds this fragment it uses the no-argument constructor, so
        // backgroundRes holds bg_splash until the saved value is read back here.
        if (savedInstanceState!=null){
            if (savedInstanceState.containsKey(saveKey))
            backgroundRes = savedInstanceState.getInt(saveKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundResource(backgroundRes);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(saveKey, backgroundRes);
    }
}
