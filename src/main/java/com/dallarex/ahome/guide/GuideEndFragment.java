/*
 * Last guide page, with a single enter button whose clicks are passed on as the button's view id
 * to a listener the owner registers with setCallbackListener. The listener is dropped in onDetach,
 * so it must be set again after the fragment is reattached; clicks that arrive while no listener
 * is set are ignored.
 */
package com.dallarex.ahome.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dallarex.ahome.R;

public class GuideEndFragment extends Fragment implements View.OnClickListener {

    public static GuideEndFragment newInstance(){
        return new GuideEndFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_page_end, container, false);
        Button enterButton = view.findViewById(R.id.guide_btn_into);
        enterButton.setOnClickListener(this);
        return view;
    }

    private OnGuideButtonListener callbackListener;

    /**
     * Null is rejected with a RuntimeException rather than stored.
     */
    public void setCallbackListener(OnGuideButtonListener listener){
        if (listener == null) {
            throw new RuntimeException(String.valueOf(listener)
                    + " must implement OnGuideButtonListener");
        } else {
            callbackListener = listener;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbackListener = null;
    }

    @Override
    public void onClick(View view) {
        if (callbackListener!=null){
            // Passes the view id so the listener can tell which control fired; here only
            // guide_btn_into is wired to this handler.
            callbackListener.onButtonClick(view.getId());
        }

    }

    public interface OnGuideButtonListener{
        void onButtonClick(int id);
    }

}
