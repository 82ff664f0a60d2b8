/*
 * One immutable row of the scan result list. type decides how the detail view treats the row, name
 * is the label JList shows through toString, object holds the data behind the row, and description
 * carries ready text.
 */
package com.test.rebuilttool.beans;

/**
 * 扫描结果列表的一行，object为详情页展示的数据
 */
public class ScanResultListBean {

    public enum ScanResultListBeanType {
        PACKAGE, ANDROID_APPID, PERMISSION, FB_NETWORK_CONFIGURE, PERMISSION_CHECK, SEARCH_FILE, SEARCH_CONTENT,
        VALIDADS, INVALIDADS, SOFILE, IOS_APPID, IOS_UpltvCheck, SKADNETWORKSID, IOS_KEYWORD
    }

    private final ScanResultListBeanType type;
    private final String name;
    /**
     * May be null, as for the iOS upltv row, whose text is carried in description instead.
     */
    private final Object object;
    private final String description;

    public ScanResultListBean(ScanResultListBeanType type, String name, Object object, String description) {
        this.type = type;
        this.name = name;
        this.object = object;
        this.description = description;
    }

    public ScanResultListBeanType getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name;
    }
}
