/*
 * Extracts printable ASCII runs from a binary, saves them as a text file beside the source, and
 * groups version-like strings with their nearby lines. open must come first; stringsToNewName
 * fills the in-memory list that getVerionsList reads, so calling getVerionsList earlier returns an
 * empty list.
 */
package ralsaRo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ralsaRo.beans.IpaVersionBean;

/**
 * 像strings命令一样提取文件中的可打印ASCII字符串
 */
public class AscStrings {

    /**
     * Runs shorter than this are dropped, as with the strings tool's default.
     */
    private static final int MIN_LENGTH = 4;
    /**
     * 版本号前后各取几行文本
     */
    private static final int AROUND_LINES = 3;
    private static final Pattern VERSION = Pattern.compile("[vV]?\\d+(\\.\\d+){1,3}");

    public File srcFile;
    private List<String> strings = new ArrayList<>();

    public void open(File file) {
        srcFile = file;
    }

    /**
     * 把字符串逐行写入srcFile同目录下的newName文件
     */
    public void stringsToNewName(String newName) throws IOException {
        strings = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        try (InputStream is = new BufferedInputStream(new FileInputStream(srcFile))) {
            int b;
            while ((b = is.read()) != -1) {
                // Printable means 0x20 to 0x7E or a tab; e.g. bytes a, b, 0x00, a, b, c, d keep
                // only abcd because ab is shorter than MIN_LENGTH.
                if (b >= 0x20 && b < 0x7f || b == '\t') {
                    current.append((char) b);
                    continue;
                }
                if (current.length() >= MIN_LENGTH) {
                    strings.add(current.toString());
                }
                current.setLength(0);
            }
        }
        // Flushes a run that reaches end of file with no terminating byte.
        if (current.length() >= MIN_LENGTH) {
            strings.add(current.toString());
        }
        Files.write(new File(srcFile.getParentFile(), newName).toPath(), strings, StandardCharsets.UTF_8);
    }

    /**
     * 相邻的版本号字符串(及admob的afma-sdk-i-版本)归为一组，附带前后的文本
     */
    public List<IpaVersionBean> getVerionsList() {
        List<IpaVersionBean> result = new ArrayList<>();
        int i = 0;
        while (i < strings.size()) {
            if (!isVersion(strings.get(i))) {
                i++;
                continue;
            }
            int end = i;
            List<String> versions = new ArrayList<>();
            while (end < strings.size() && isVersion(strings.get(end))) {
                versions.add(strings.get(end));
                end++;
            }
            // Example: with ten strings and versions at indices 4 and 5, end is 6, so from is 1,
            // to is 9 and the context spans indices 1 through 8.
            int from = Math.max(0, i - AROUND_LINES);
            int to = Math.min(strings.size(), end + AROUND_LINES);
            result.add(new IpaVersionBean(versions, String.join("\n", strings.subList(from, to))));
            i = end;
        }
        return result;
    }

    private boolean isVersion(String str) {
        // The pattern must cover the whole string: 1.2 and v4.5.6 match, while 1 and 1.2.3.4.5 do
        // not.
        return str.contains("afma-sdk-i-") || VERSION.matcher(str).matches();
    }
}
