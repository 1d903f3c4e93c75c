// Part of the uCrop stand-in (see UCrop): the crop screen, its views built in code. It shows the
// crop of the source image; OK writes it to the destination Uri and returns that Uri, Cancel or
// Back returns RESULT_CANCELED, and a source or destination that fails returns RESULT_ERROR.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity implements View.OnClickListener {
    private Bundle extras;
    private Bitmap cropped;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        try {
            cropped = crop();
        } catch (IOException e) {
            fail(e);
            return;
        }
        if (Build.VERSION.SDK_INT >= 21 && extras.containsKey(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(extras.getInt(UCrop.EXTRA_STATUS_BAR_COLOR));
        }
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(extras.getInt(UCrop.EXTRA_TOOLBAR_COLOR, Color.DKGRAY));
        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        bar.addView(cancelButton);
        bar.addView(okButton);
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /**
     * The whole source is decoded at full size, whereas uCrop decodes with a sample size to keep
     * large images within memory.
     */
    private Bitmap crop() throws IOException {
        Uri source = extras.getParcelable(UCrop.EXTRA_INPUT);
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        float ratioX = extras.getFloat(UCrop.EXTRA_RATIO_X), ratioY = extras.getFloat(UCrop.EXTRA_RATIO_Y);
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.max(1, Math.round(height * ratioX / ratioY));
            } else {
                height = Math.max(1, Math.round(width * ratioY / ratioX));
            }
        }
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        int maxWidth = extras.getInt(UCrop.EXTRA_MAX_WIDTH), maxHeight = extras.getInt(UCrop.EXTRA_MAX_HEIGHT);
        float scale = Math.min(maxWidth > 0 ? (float) maxWidth / width : 1f, maxHeight > 0 ? (float) maxHeight / height : 1f);
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        if (v != okButton) {
            finish();
            return;
        }
        Uri destination = extras.getParcelable(UCrop.EXTRA_OUTPUT);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(extras.getString(UCrop.EXTRA_FORMAT, "JPEG"));
        // Like ContentResolver.openInputStream, a file Uri is opened directly.
        try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath())
                : getContentResolver().openOutputStream(destination)) {
            if (!cropped.compress(format, extras.getInt(UCrop.EXTRA_QUALITY, 90), out)) {
                throw new IOException("Cannot write " + destination);
            }
        } catch (IOException e) {
            fail(e);
            return;
        }
        // Only the destination Uri is returned; uCrop also puts the crop's aspect ratio and pixel
        // size in the result.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
        finish();
    }

    private void fail(IOException e) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        finish();
    }
}
