/*
 * Shows and hides one request-loading dialog in response to Handler messages: what 1 shows it,
 * what 2 dismisses it, and other codes do nothing. Because the dialog field is kept, repeated show
 * messages reuse the open dialog. Dismissing sets the field to null, so the next show builds a new
 * dialog.
 */
package com.dallarex.rxhttp.loading;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.dallarex.iosdialog.progress.LoadingDialog;
import com.dallarex.rxhttp.R;

import java.lang.ref.WeakReference;

/**
 * 请求加载对话框{@link LoadingDialog}管理类
 */

public class LoadingHandler extends Handler {

    private WeakReference<Context> contextRef;

    private LoadingDialog dialog;

    private CancelCallback listener;

    private boolean cancelable;


    /**
     * Handler's no-argument constructor binds to the Looper of the creating thread, so messages
     * are handled on that thread.
     */
    public LoadingHandler(Context context, CancelCallback listener, boolean cancelable) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.cancelable = cancelable;
    }


    /**
     * 显示对话框
     */
    private void showDialog() {
        if (dialog == null) {
            if (contextRef == null) {
                return;
            }
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            dialog = LoadingDialog.createAndShow(context, context.getString(R.string.dialog_msg_request), cancelable, null);
            if (cancelable) {
                // Only cancelable dialogs get this listener, and it calls listener without a null
                // check, so a cancelable handler needs a non-null callback.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                });
            }
        }
    }

    /**
     * 释放对话框
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showDialog();
                break;
            case 2:
                dismissDialog();
                break;
        }
    }
}
