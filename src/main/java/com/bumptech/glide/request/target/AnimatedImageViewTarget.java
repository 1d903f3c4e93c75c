/*
 * Shows a GlideDrawable in an ImageView and starts it with the stored loop count. A still drawable
 * that is nearly square, shown in a nearly square view, is first wrapped in a SquaringDrawable at
 * the view's width. The drawable kept here follows the target's lifecycle through onStart and
 * onStop.
 */
package com.bumptech.glide.request.target;

import android.widget.ImageView;

/**
 * 用于加载动画时的处理
 */
public class AnimatedImageViewTarget extends com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> {
    /**
     * Applied to every resource this target receives.
     */
    private int loopCount; //循环次数
    private com.bumptech.glide.load.resource.drawable.GlideDrawable drawable;

    public AnimatedImageViewTarget(ImageView view) {
        // The default loop count -1 is passed to the drawable as is.
        this(view, -1);
    }

    public AnimatedImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
        if (!resource.isAnimated()) {
            // A zero view or drawable height gives an Infinity or NaN ratio, which fails the check
            // below, so no wrapping happens.
            float viewRatio = (float) view.getWidth() / view.getHeight();
            // Example: a 300 x 290 view gives 1.034 and a 100 x 100 drawable gives 1.0. Both are
            // within 0.05 of 1, so the drawable is wrapped at width 300.
            float drawableRatio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
            //如果视图的宽高比和绘制单位的宽高比差不多 则将绘制单位进行固定的缩放
            if (Math.abs(viewRatio - 1f) <= 0.05f && Math.abs(drawableRatio - 1f) <= 0.05f) {
                //就将绘制结果缩放到合适
                resource = new com.bumptech.glide.request.target.SquaringDrawable(resource, view.getWidth());
            }
        }
        super.onResourceReady(resource, glideAnimation);
        // Keeps the possibly wrapped drawable, so onStart() and onStop() control the one actually shown.
        this.drawable = resource;
        // The loop count is set before start.
        resource.setLoopCount(loopCount);
        // Playback begins as soon as the drawable has been set on the view.
        resource.start();
    }

    @Override
    protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
        // Sets the drawable directly, with no transition handling here.
        view.setImageDrawable(resource);
    }

    @Override
    public void onStart() {
        // Does nothing until a resource has arrived.
        if (drawable != null) {
            drawable.start();
        }
    }

    @Override
    public void onStop() {
        if (drawable != null) {
            drawable.stop();
        }
    }
}
