/*
 * Appends timestamped lines to name.log in the given directory and, when enabled, echoes them to
 * the console stream captured at construction. log is synchronized, so lines from concurrent
 * callers on one instance are not interleaved.
 */
package webapi;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * WebScanner的日志，写入dir下的 name.log
 */
public class WebLogger {

    private final File logFile;
    /**
     * 创建时的控制台，WebScanner之后会重定向System.out
     */
    private final PrintStream console = System.out;
    /**
     * Starts false, so nothing is echoed until setUseLogcat(true).
     */
    private boolean useLogcat;

    public WebLogger(String name, String dir) {
        logFile = new File(dir, name + ".log");
    }

    public void setUseLogcat(boolean useLogcat) {
        this.useLogcat = useLogcat;
    }

    public synchronized void log(String log) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + log;
        if (useLogcat) {
            console.println(line);
        }
        // Each call appends to the file; an IOException is printed to the captured console instead
        // of being thrown to the caller.
        try {
            FileUtils.writeStringToFile(logFile, line + System.lineSeparator(), StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            console.println("write log failed:" + e);
        }
    }
}
