/*
 * Draws a row of page dots for a ViewPager. setViewPager registers this view as a page listener
 * and takes the current page, and onPageSelected updates it. onDraw draws one ring for each
 * adapter item and fills the current one. All sizes derive from a 4 dp radius.
 */
package com.dallarex.ahome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One ring per page of a ViewPager, centred in a row; the ring of the current page is filled.
 */
public class CirclePageIndicator extends View implements PageChangeListener {
    private ViewPager viewPager;
    private int currentPage;
    private Paint fillPaint;
    private Paint strokePaint;
    private float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels: at density 2 the radius is 8 px, the stroke about 2.7 px and the dot
        // spacing 32 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.DKGRAY);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.GRAY);
    }

    /**
     * Follows the pager's pages from now on; the pager must already have its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is two diameters plus padding, for example 32 px plus padding at density 2; width
        // comes from the parent's spec.
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter has been set.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float spacing = radius * 4;
        // Centres the row. With width 200, spacing 32 and 3 pages, x = (200 - 64) / 2 = 68, so the
        // dots fall at 68, 100 and 132.
        float x = (getWidth() - spacing * (count - 1)) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // The fill is drawn before the ring, so the ring stays visible on top of it.
            if (i == currentPage) {
                canvas.drawCircle(x + i * spacing, y, radius, fillPaint);
            }
            canvas.drawCircle(x + i * spacing, y, radius, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
