/*
 * Provides the shared base for the app's screens. onCreate drops the title bar and the window
 * background, and it caches the application and activity references that subclasses and the inner
 * listeners use. Subclasses also get a title bar with a back button, a single reusable toast that
 * onPause cancels, and a cached disconnect dialog that cannot be cancelled and returns to
 * DeviceSaveActivity. onDestroy runs a reflective cleanup that clears InputMethodManager fields
 * still pointing at views of this activity.
 */
package com.dallarex.ahome.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.ahome.R;
import com.dallarex.ahome.application.MyApplication;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.lang.reflect.Field;

/**
 * Base activity class of the activities in this project
 */
public class BaseActivity extends RxAppCompatActivity {

    protected MyApplication app;
    protected Activity activity;
    private AlertDialog disconnectDialog;
    private Toast toast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any content view is set, and subclasses call setContentView only
        // after super.onCreate returns, so the order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(null);
        app = (MyApplication) getApplication();
        activity = this;
    }

    /**
     * Initialize the title bar
     */
    protected void initTitleBar(String title) {
        ImageView backImg = findViewById(R.id.img_back);
        TextView titleView = findViewById(R.id.activity_title);
        // A null or empty title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(getString(R.string.app_name));
        } else {
            titleView.setText(title);
        }
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Show the toast, reusing a single Toast instance whose text is replaced.
     */
    protected void showToast(String content) {
        // The toast is created once and afterwards only gets new text, so rapid calls replace the
        // visible text instead of queuing several toasts.
        if (toast == null) {
            toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        }
        toast.setText(content);
        toast.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The toast is null until the first showToast call, and cancelling it here stops it from
        // staying on screen after the activity leaves the foreground.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearInputMethodLeak(this);
    }

    /**
     * Show the disconnect prompt dialog
     */
    protected void showDisconnectDialog() {
        // The dialog is built once per activity and reused, and setCancelable(false) leaves the OK
        // button as the only way to dismiss it.
        if (disconnectDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_disConnect_tip));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, DeviceSaveActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing DeviceSaveActivity to the front
                    // and finishes the activities above it, instead of starting a second instance;
                    // this activity is then finished as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    activity.finish();
                }
            });
            disconnectDialog = builder.create();
        }
        disconnectDialog.show();
    }

    /**
     * Repair the memory leak of {@link InputMethodManager}
     */
    public static void clearInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        // Get the InputMethodManager object
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // Fields of InputMethodManager that may still reference a view of this context
        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field field;
        Object value;
        for (String fieldName : fieldNames) {
            try {
                // If a field does not exist on the running platform, getDeclaredField throws
                // NoSuchFieldException, which the catch logs before the loop moves on to the next
                // name.
                field = inputMethodManager.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                value = field.get(inputMethodManager);
                if (value instanceof View) {
                    View view = (View) value;
                    // Only views created from this exact context are released, and a field
                    // pointing at a view of another context is left unchanged.
                    if (view.getContext() == context) {
                        field.set(inputMethodManager, null);
                    } else {
                        continue;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
