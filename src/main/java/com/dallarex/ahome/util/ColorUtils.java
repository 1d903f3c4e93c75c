/*
 * Maps a fraction in 0..1 onto a gradient of evenly spaced colour stops and returns an opaque RGB
 * colour.
 */
package com.dallarex.ahome.util;

import android.graphics.Color;

/**
 * 描述: 颜色相关工具
 */
public class ColorUtils {

    /**
     * 按 fraction 在多个颜色之间线性插值
     */
    public static int interpolateColor(float fraction, int[] color) {
        float[][] RGBS = new float[color.length][3];
        for (int i = 0; i < color.length; i++) {
            RGBS[i][0] = (color[i] & 0xff0000) >> 16;
            RGBS[i][1] = (color[i] & 0xff00) >> 8;
            RGBS[i][2] = (color[i] & 0xff);
        }
        float[] rgb = new float[3];
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < RGBS.length; i++) {
                // An exact hit on a stop takes that stop's colour; between stops the segment is
                // scaled to 0..1, so red and blue at 0.5 give rgb(127, 0, 127). Fractions outside
                // 0..1 match nothing and yield black, and alpha is always dropped.
                if (RGBS.length == 1 || fraction == i / (RGBS.length - 1f)) {
                    rgb = RGBS[i];
                } else if (fraction > i / (RGBS.length - 1f) && fraction < (i + 1) / (float) (RGBS.length - 1)) {
                    rgb[j] = RGBS[i][j] - (RGBS[i][j] - RGBS[i + 1][j]) * (fraction - (float) i / (RGBS.length - 1)) * (RGBS.length - 1);
                }
            }
        }
        return Color.rgb((int) rgb[0], (int) rgb[1], (int) rgb[2]);
    }
}
