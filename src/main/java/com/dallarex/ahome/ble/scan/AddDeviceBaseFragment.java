/*
 * Base for the add-device fragments hosted by DeviceSaveActivity. It inflates a shared layout with
 * three buttons, a tip text and a horizontal list, sends the button clicks to the subclass's
 * onClick, and builds a repeating slide animation for subclasses to run. Subclasses fill the list
 * in setupList and fetch content in loadData, which runs at most once per created view, and only
 * once the view exists and the fragment is visible to the user.
 */
package com.dallarex.ahome.ble.scan;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.DeviceSaveActivity;
import com.dallarex.ahome.application.MyApplication;

public abstract class AddDeviceBaseFragment extends com.trello.rxlifecycle2.components.support.RxFragment
        implements View.OnClickListener {

    protected RecyclerView saveRecyclerView;
    protected ImageButton voiceButton, scanButton, bindButton;
    protected TextView addTipText;
    protected DeviceSaveActivity deviceSaveActivity;
    private View rootView;
    protected Context context;
    protected AnimationSet animationSet;
    protected Toast toast;
    protected MyApplication app;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        deviceSaveActivity = (DeviceSaveActivity) context;
    }

    /**
     * One Toast is kept and its text changed, so repeated calls update the shown message rather
     * than building a new Toast each time.
     */
    protected void showToast(String text) {
        if (toast == null) toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so deviceSaveActivity is already set here.
        app = (MyApplication) deviceSaveActivity.getApplication();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        viewCreated = true;
        // The inflated view is kept for the fragment's lifetime and reused when the view is
        // recreated, but the views, listeners and animation below are set up again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wifi, container, false);
        }
        initViews(rootView);
        bindListeners();
        initAnimation();
        return rootView;
    }

    /**
     * viewCreated turns true on the first onCreateView and is never reset; dataLoaded is reset in
     * onDestroyView so that a rebuilt view loads again.
     */
    private boolean viewCreated = false;
    private boolean dataLoaded = false;

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated) {
            loadOnce();
        }
    }

    private void loadOnce() {
        if (!dataLoaded) {
            loadData();
            dataLoaded = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            loadOnce();
        }
    }

    /**
     * 加载数据
     */
    public abstract void loadData();

    private void initViews(final View rootView) {
        addTipText = rootView.findViewById(R.id.text_add_tip);
        bindButton = rootView.findViewById(R.id.text_bind);
        voiceButton = rootView.findViewById(R.id.text_voice);
        scanButton = rootView.findViewById(R.id.text_scan);
        saveRecyclerView = rootView.findViewById(R.id.recyclerView_save);
        // Three spans laid out horizontally: items fill three rows and the list scrolls sideways.
        saveRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL));
        saveRecyclerView.setHasFixedSize(true);
        // Called after the layout manager is set, so subclasses can attach an adapter to
        // saveRecyclerView here.
        setupList();
    }

    protected abstract void setupList();


    private void bindListeners() {
        voiceButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    private void initAnimation() {
        animationSet = new AnimationSet(true);
        // Slides the view right from its start by 0.7 of its own width over 1000 ms, then back,
        // without end; it is built here but not started.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0.7f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
    }

    @Override
    public void onDestroyView() {
        dataLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toast != null)
            toast.cancel();
        context = null;
        deviceSaveActivity = null;
        // null when the fragment is destroyed before its view was ever built
        if (animationSet != null)
            animationSet.cancel();
    }
}
