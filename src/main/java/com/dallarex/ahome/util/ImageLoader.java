package com.dallarex.ahome.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.ImageView;

import com.dallarex.ahome.R;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * 描述:图片加载组件
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ImageLoader {

    private static final boolean ATLEAST_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    public static void loadAvatar(String url, ImageView imageView) {
        g_2.b(imageView.getContext())
                .a(url)
                .h()
                .a()
                .a(R.drawable.ic_socket_head)
                .a(DecodeFormat.PREFER_ARGB_8888)
                .a(imageView);
    }
}
