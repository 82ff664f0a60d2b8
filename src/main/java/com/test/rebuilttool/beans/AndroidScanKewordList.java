/*
 * Parsing target for the Android keyword JSON file: a config version plus the keyword list.
 * configVer has no setter, so it comes only from parsing, while setList lets callers replace the
 * list.
 */
package com.test.rebuilttool.beans;

import java.util.List;

/**
 * android关键字文件 default_android_keyword.json
 */
public class AndroidScanKewordList {

    private int configVer;
    private List<AndroidScanKeyWord> list;

    public int getConfigVer() {
        return configVer;
    }

    public List<AndroidScanKeyWord> getList() {
        return list;
    }

    public void setList(List<AndroidScanKeyWord> list) {
        this.list = list;
    }
}
