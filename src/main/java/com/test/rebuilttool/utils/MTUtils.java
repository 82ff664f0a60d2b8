/*
 * Static helpers for file I/O, zip extraction, clipboard access and running external commands.
 * exec is the core of command running: it merges stderr into stdout, returns the text, and stores
 * the exit code in the shared execResult field that other utilities read after each call.
 */
package com.test.rebuilttool.utils;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.zeroturnaround.zip.ZipException;
import org.zeroturnaround.zip.ZipUtil;

public class MTUtils {

    /**
     * 最后一次执行命令的退出码
     */
    public static int execResult = 0;

    /**
     * 删除文件或文件夹
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children != null ? children : new File[0]) {
                deleteDir(child);
            }
        }
        // Succeeds when the path ended up gone, even if delete returned false because nothing was
        // there.
        return dir.delete() || !dir.exists();
    }

    public static String readStrFromFile(File file) {
        if (!file.exists()) {
            System.err.println("file not exist : " + file.getAbsolutePath());
            // Missing and unreadable files both yield an empty string, so callers cannot tell them
            // from an empty file.
            return "";
        }
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 追加一行内容
     */
    public static void addContentToFile(File file, String content) {
        try {
            FileUtils.writeStringToFile(file, content + System.lineSeparator(), StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 覆盖文件内容
     */
    public static boolean overriteContentToFile(File file, String content) {
        try {
            FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8, false);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean hasDigit(String content) {
        return content != null && content.matches(".*\\d.*");
    }

    public static boolean isWinOS() {
        // Every other system is treated as a Mac by openTerminal.
        return System.getProperty("os.name").toLowerCase().startsWith("win");
    }

    /**
     * 执行命令，返回输出，退出码记录在execResult
     */
    public static String exec(String... cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String output;
            try (InputStream is = process.getInputStream()) {
                // Output is read to the end before waitFor, so a chatty process cannot block on a
                // full pipe while this thread waits.
                output = IOUtils.toString(is, StandardCharsets.UTF_8);
            }
            execResult = process.waitFor();
            return output;
        } catch (IOException | InterruptedException e) {
            execResult = -1;
            return e.toString();
        }
    }

    public static String execOnMac(String cmd) {
        // Splits on single spaces, so no argument may contain a space.
        return exec(cmd.split(" "));
    }

    public static String execOnWindows(String cmd) {
        // Runs through cmd /c so shell built-ins such as start work.
        return exec("cmd", "/c", cmd);
    }

    public static void openTerminal() {
        if (isWinOS()) {
            execOnWindows("start cmd");
        } else {
            execOnMac("open -a Terminal");
        }
    }

    public static void setClipboardString(String content) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(content), null);
    }

    /**
     * 解压到 dir/压缩包名(不含.zip)/
     */
    public static void unZipFiles(File zip, String dir) throws IOException {
        String name = zip.getName();
        if (name.endsWith(".zip")) {
            // a.zip unpacks into dir/a; other names are kept whole, e.g. b.jar goes to dir/b.jar.
            name = name.substring(0, name.length() - ".zip".length());
        }
        try {
            ZipUtil.unpack(zip, new File(dir, name));
        } catch (ZipException e) {
            throw new IOException(e);
        }
    }
}
