/*
 * Loads an avatar URL into an ImageView as a bitmap through Glide, tied to the view's context. It
 * shows ic_socket_head until the image arrives, uses no crossfade and decodes as ARGB_8888.
 */
package com.dallarex.ahome.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.ImageView;

import com.dallarex.ahome.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

/**
 * 描述:图片加载组件
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ImageLoader {

    private static final boolean ATLEAST_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    public static void loadAvatar(String url, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .dontAnimate()
                .placeholder(R.drawable.ic_socket_head)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(imageView);
    }
}
