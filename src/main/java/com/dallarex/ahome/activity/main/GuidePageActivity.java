/*
 * Shows a swipeable series of full-screen guide pages with a circle indicator, built from a fixed
 * array of image resources. Every image except the last gets a splash page, and the last slot
 * becomes an end page whose button calls onButtonClick. On a first launch that button records the
 * launch in preferences and opens DeviceSaveActivity, and in every case the guide then finishes.
 */
package com.dallarex.ahome.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.dallarex.ahome.R;
import com.dallarex.ahome.guide.GuideEndFragment;
import com.dallarex.ahome.guide.GuidePagerAdapter;
import com.dallarex.ahome.guide.SplashPageFragment;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.ahome.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Booting image guide page view
 */
public class GuidePageActivity extends FragmentActivity implements GuideEndFragment.OnGuideButtonListener {

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private int[] guideImages = null;
    private boolean isFirstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_page);
        guideImages = new int[]{R.drawable.guide2_cn, R.drawable.guide3_cn, R.drawable.guide4_cn, R.drawable.guide5_cn};
        // The value defaults to true when the starting intent has no isFirst extra.
        isFirstLaunch = getIntent().getBooleanExtra("isFirst", true);
        viewPager = findViewById(R.id.viewpager);
        // guideImages must be filled before initFragments runs, because initFragments sizes the
        // page list from it.
        initFragments();
        // Set the adapter
        GuidePagerAdapter pageAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        pageAdapter.setFragments(fragments);
        viewPager.setAdapter(pageAdapter);
        // Create page indicator to display the status.
        CirclePageIndicator circlePageIndicator = findViewById(R.id.circlePageIndicator);
        circlePageIndicator.setViewPager(viewPager);

    }

    private void initFragments() {
        for (int i = 0; i < guideImages.length; i++) {
            // With four images, indices 0 to 2 become splash pages for the first three images, and
            // index 3 becomes the end page, which receives no image id.
            if (i == guideImages.length - 1) {
                GuideEndFragment endFragment = GuideEndFragment.newInstance();
                endFragment.setCallbackListener(this);
                fragments.add(endFragment);
            } else {
                fragments.add(SplashPageFragment.newInstance(guideImages[i]));
            }
        }
    }

    @Override
    public void onButtonClick(int step) {
        if (isFirstLaunch) {
            // This stores false under the isFirst key before the main screen opens.
            PrefsUtils.putValue(getApplicationContext(), "isFirst", false);
            startActivity(new Intent(this, DeviceSaveActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The cleanup runs before super.onDestroy: it releases the page list and the pager and
        // removes the pager's child views.
        fragments.clear();
        fragments = null;
        if (null != viewPager) {
            viewPager.removeAllViews();
            viewPager = null;
        }
        super.onDestroy();
    }
}
