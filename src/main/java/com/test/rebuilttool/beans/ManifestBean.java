/*
 * Holds values read from an Android manifest: permissions, package name, activity names, two app
 * keys, a network-security flag and the main activity name. Besides plain accessors, it guesses
 * the game engine from the main activity's class name.
 */
package com.test.rebuilttool.beans;

import java.util.List;

public class ManifestBean {

    private List<String> permissions;
    private String pkgName;
    private List<String> actys;
    private String admobAppId;
    private String applovinKey;
    private boolean isNetWorkSecurityConfigured;
    private String mainActivityName;

    public void setMainActivityName(String mainActivityName) {
        this.mainActivityName = mainActivityName;
    }

    public String getMainActivityName() {
        return mainActivityName;
    }

    /**
     * Checks run in order and the first hit wins, and only the Cpp check is case-sensitive.
     * Example: "org.cocos2dx.lua.AppActivity" fails the Cpp test and contains no "unity", but it
     * contains "org.cocos2dx.lua.", so it gives "Cocos2dx-Lua". mainActivityName must be non-null,
     * and no match yields "".
     */
    public String getEngineNameFromActivityName(){

        if(mainActivityName.contains("org.cocos2dx.cpp.AppActivity"))
            return "Cocos2dx-Cpp";
        // These labels ("Unity", "Cocos2dx-JS") differ in case from the so-based ones in the scan
        // helper ("unity", "Cocos2dx-js"), so a plain equals between the two results gives false.
        if(mainActivityName.toLowerCase().contains("unity"))
            return "Unity";
        if(mainActivityName.toLowerCase().contains("org.cocos2dx.lua."))
            return "Cocos2dx-Lua";
        if(mainActivityName.toLowerCase().contains("org.cocos2dx.javascript."))
            return "Cocos2dx-JS";

        return "";
    }

    public void setNetWorkSecurityConfigured(boolean netWorkSecurityConfigured) {
        isNetWorkSecurityConfigured = netWorkSecurityConfigured;
    }

    public boolean isNetWorkSecurityConfigured() {
        return isNetWorkSecurityConfigured;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getPkgName() {
        return pkgName;
    }

    public List<String> getActys() {
        return actys;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public String getApplovinKey() {
        return applovinKey;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setActys(List<String> actys) {
        this.actys = actys;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public void setApplovinKey(String applovinKey) {
        this.applovinKey = applovinKey;
    }
}
