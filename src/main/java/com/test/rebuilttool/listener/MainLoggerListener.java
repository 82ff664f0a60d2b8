/*
 * A callback contract with one method for log text and one for error messages.
 */
package com.test.rebuilttool.listener;

public interface MainLoggerListener {

    void updateLog(String log);

    void showError(String msg);
}
