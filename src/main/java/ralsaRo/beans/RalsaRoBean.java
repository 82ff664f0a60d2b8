/*
 * Root of the keyword configuration: a config version number and the list of keyword entries.
 */
package ralsaRo.beans;

import java.util.List;

/**
 * iOS关键字文件 default_ios_keywords
 */
public class RalsaRoBean {

    /**
     * No setter exists, so this keeps its default 0 unless assigned reflectively.
     */
    private int configVer;
    private List<RalsaRoKeywordBean> list;

    public int getConfigVer() {
        return configVer;
    }

    public List<RalsaRoKeywordBean> getList() {
        return list;
    }

    public void setList(List<RalsaRoKeywordBean> list) {
        this.list = list;
    }
}
