/*
 * Appends timestamped lines to a log file in the work directory. log is synchronized, so lines
 * from different threads do not interleave, and each call reopens the file in append mode. init
 * supplies the listener used to report a failed write.
 */
package com.test.rebuilttool.logger;

import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.manager.DirManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class LoggerHelper {

    private static LoggerHelper instance;
    private MainLoggerListener loggerListener;
    private boolean errorShown = false;

    public static synchronized LoggerHelper getInstance() {
        if (instance == null) {
            instance = new LoggerHelper();
        }
        return instance;
    }

    public void init(MainLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    public synchronized void log(String log) {
        // The timestamp has the form year-month-day, then 24-hour hours:minutes:seconds.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try {
            FileUtils.writeStringToFile(new File(getLogFilePath()), time + " " + log + System.lineSeparator(),
                    StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            e.printStackTrace();
            // errorShown ensures only the first failure is shown to the user; later failures, and
            // any before init, are only printed.
            if (loggerListener != null && !errorShown) {
                errorShown = true;
                loggerListener.showError("写入日志失败:" + getLogFilePath());
            }
        }
    }

    public static String getLogFilePath() {
        // The path is worked out on each call, so a changed work directory setting applies to the
        // next line logged.
        return DirManager.getInstance().getWorkDir() + "xscanner.log";
    }
}
