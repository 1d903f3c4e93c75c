/*
 * Callback that LoadingHandler calls when the user cancels a cancelable loading dialog.
 */
package com.dallarex.rxhttp.loading;

public interface CancelCallback {

    /**
     * 对话框取消监听回调
     */
    void onCancel();
}
