/*
 * Probes each external command-line tool the features rely on by launching it with a harmless
 * argument, and reports one name:true/false line per tool in TOOLS order. A tool counts as present
 * when its process could be started at all; its exit code and output are ignored.
 */
package com.test.rebuilttool.manager;

import java.io.IOException;
import java.io.OutputStream;

public class EnvironmentChecker {

    /**
     * 各功能用到的命令行工具
     */
    private static final String[][] TOOLS = {{"java", "-version"}, {"adb", "version"}, {"aapt", "version"},
            {"keytool", "-help"}, {"jarsigner", "-help"}, {"apksigner", "--version"}};

    /**
     * @return 每个工具一行，如 adb:true ，缺少的工具为 false
     */
    public static String checkEnv() throws InterruptedException {
        StringBuilder stringBuilder = new StringBuilder();
        for (String[] tool : TOOLS) {
            boolean found;
            try {
                Process process = new ProcessBuilder(tool).redirectErrorStream(true).start();
                // Draining the merged output lets the process finish instead of blocking on a full
                // pipe before waitFor.
                process.getInputStream().transferTo(OutputStream.nullOutputStream());
                process.waitFor();
                found = true;
            } catch (IOException e) {
                found = false;
            }
            stringBuilder.append(tool[0]).append(":").append(found).append("\n");
        }
        return stringBuilder.toString().trim();
    }
}
