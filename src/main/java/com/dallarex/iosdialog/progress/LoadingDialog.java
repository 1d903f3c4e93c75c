/*
 * Builds, configures and shows a modal loading dialog in one call. The private constructor leaves
 * createAndShow as the only way in. A touch outside never dismisses it; whether back cancels it
 * follows the cancelable flag.
 */
package com.dallarex.iosdialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallarex.iosdialog.R;

@SuppressWarnings("ConstantConditions")
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static LoadingDialog createAndShow(Context context, final CharSequence message
            , boolean cancelable, OnKeyListener onKeyListener) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_progress);
        dialog.setTitle("");
        dialog.setContentView(R.layout.layout_dialog_progress);
        // TextUtils.isEmpty is true for both null and zero length; either hides the message view.
        if (TextUtils.isEmpty(message)) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView msg = dialog.findViewById(R.id.message);
            msg.setText(message);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(onKeyListener);
        Window window = dialog.getWindow();
        if (window != null) {
            // getAttributes returns the window's live params; setAttributes below applies gravity
            // and the light 0.2 dim together.
            window.getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.2f;
            window.setAttributes(lp);
            // Only shown when a window exists; otherwise the dialog is returned unshown.
            dialog.show();
        }
        return dialog;
    }

}
