/*
 * Callback a window calls when it closes; ScanResultUI uses it to clear its list selection.
 */
package com.test.rebuilttool.listener;

public interface OnFrameClosed {

    void onClosed(boolean closed);
}
