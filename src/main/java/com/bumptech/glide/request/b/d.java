package com.bumptech.glide.request.b;

import android.widget.ImageView;

/**
 * 用于加载动画时的处理
 */
public class d extends e<com.bumptech.glide.load.resource.a.b> {
    private int loopCount; //循环次数
    private com.bumptech.glide.load.resource.a.b drawable;

    public d(ImageView view) {
        // The default loop count -1 is passed to the drawable as is.
        this(view, -1);
    }

    public d(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    public void a(com.bumptech.glide.load.resource.a.b resource,
            com.bumptech.glide.request.a.c<? super com.bumptech.glide.load.resource.a.b> glideAnimation) {
        if (!resource.a()) {
            // A zero view or drawable height gives an Infinity or NaN ratio, which fails the check
            // below, so no wrapping happens.
            float viewRatio = (float) a_4.getWidth() / a_4.getHeight();
            float drawableRatio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
            //如果视图的宽高比和绘制单位的宽高比差不多 则将绘制单位进行固定的缩放
            if (Math.abs(viewRatio - 1f) <= 0.05f && Math.abs(drawableRatio - 1f) <= 0.05f) {
                //就将绘制结果缩放到合适
                resource = new i(resource, a_4.getWidth());
            }
        }
        super.a(resource, glideAnimation);
        // Keeps the possibly wrapped drawable, so d() and e() control the one actually shown.
        this.drawable = resource;
        // The loop count is set before start.
        resource.a(loopCount);
        resource.start();
    }

    @Override
    protected void a(com.bumptech.glide.load.resource.a.b resource) {
        a_4.setImageDrawable(resource);
    }

    @Override
    public void d() {
        // Does nothing until a resource has arrived.
        if (drawable != null) {
            drawable.start();
        }
    }

    @Override
    public void e() {
        if (drawable != null) {
            drawable.stop();
        }
    }
}
