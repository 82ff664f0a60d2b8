/*
 * Immutable holder pairing a list of version strings with one text line; the list reference is
 * kept as passed, so later changes through it show here.
 */
package ralsaRo.beans;

import java.util.List;

/**
 * 可执行文件中相邻的版本号字符串，及其前后的文本
 */
public class IpaVersionBean {

    private final List<String> versionStr;
    private final String line;

    public IpaVersionBean(List<String> versionStr, String line) {
        this.versionStr = versionStr;
        this.line = line;
    }

    public List<String> getVersionStr() {
        return versionStr;
    }

    public String getLine() {
        return line;
    }
}
