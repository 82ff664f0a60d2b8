/*
 * Maps the app info service response: a numeric code and data that holds a list of app id objects.
 * The fields use the JSON key names, such as app_id, so a reflection-based parser like Gson fills
 * them without annotations.
 */
package com.test.rebuilttool.beans;

import java.util.List;

/**
 * app-info 服务返回的应用信息
 */
public class AppinfoBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<AppId> app_id;

        public List<AppId> getApp_id() {
            return app_id;
        }
    }

    public static class AppId {

        private String app_id;

        public String getApp_id() {
            return app_id;
        }
    }
}
