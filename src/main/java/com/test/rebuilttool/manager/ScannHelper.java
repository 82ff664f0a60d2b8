/*
 * Base for scan helpers, with a settable logger listener, empty onStart/onFinished hooks for
 * subclasses, and a builder for timestamped result file paths.
 */
package com.test.rebuilttool.manager;

import com.test.rebuilttool.listener.MainLoggerListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScannHelper {

    protected MainLoggerListener loggerListener;

    public void setLoggerListener(MainLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    public void onStart() {
    }

    public String onFinished() {
        return "";
    }

    /**
     * 新的扫描结果文件路径，扫描历史按 时间_%%包名_%%平台 解析
     */
    protected String checkLogFile(boolean isAndroid, String pkg) {
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.CHINA).format(new Date());
        return DirManager.getInstance().getScanResultDir() + time + "_%%" + pkg + "_%%" + (isAndroid ? "android" : "ios");
    }
}
