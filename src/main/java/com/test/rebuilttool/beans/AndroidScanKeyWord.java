/*
 * Holds the settings for one scan keyword: the kind of scan and ad it belongs to, the file paths,
 * version paths and content strings to look for, flags for skipping ad and system libraries and
 * for marking user-added entries, a minimum version, and the invalid type to report. It only
 * stores and returns values, and every field starts as null or false.
 */
package com.test.rebuilttool.beans;

import java.util.List;

import webapi.beans.InvalidItemInfo;

public class AndroidScanKeyWord {

    private AdType adType;
    /**
     * Every list setter keeps the caller's list by reference rather than copying it, so later
     * changes by the caller are seen here.
     */
    private List<String> filePathList;
    private ScanType scanType;
    private String name;
    private List<String> versionPathList;
    private List<String> content;
    private boolean isIgnoreAdLib;
    private boolean isIgnoreSystemLib;
    private String minVer;
    /**
     * The field shares its name with the enum type. The type is therefore always written qualified
     * as InvalidItemInfo.InvalidType, and the bare name inside the accessors means this field.
     */
    private InvalidItemInfo.InvalidType InvalidType;

    public InvalidItemInfo.InvalidType getInvalidType() {
        return InvalidType;
    }

    public void setInvalidType(InvalidItemInfo.InvalidType invalidType) {
        InvalidType = invalidType;
    }

    public void setMinVer(String minVer) {
        this.minVer = minVer;
    }

    public String getMinVer() {
        return minVer;
    }

    public void setUserAdded(boolean userAdded) {
        isUserAdded = userAdded;
    }

    public boolean isUserAdded() {
        return isUserAdded;
    }

    /**
     * Declared below its accessors, which Java allows. It defaults to false.
     */
    private boolean isUserAdded;

    public void setIgnoreAdLib(boolean ignoreAdLib) {
        isIgnoreAdLib = ignoreAdLib;
    }

    public boolean isIgnoreAdLib() {
        return isIgnoreAdLib;
    }

    public void setIgnoreSystemLib(boolean ignoreSystemLib) {
        isIgnoreSystemLib = ignoreSystemLib;
    }

    public boolean isIgnoreSystemLib() {
        return isIgnoreSystemLib;
    }

    public ScanType getScanType(){
        return scanType;
    }

    public void setScanType(ScanType scanType){
        this.scanType=scanType;
    }

    public void setAdType(AdType adType){
        this.adType=adType;
    }

    public AdType getAdType(){
        return adType;
    }

    public void setContent(List<String> content){
        this.content=content;
    }

    public List<String> getContent(){

        return content;
    }

    public void setName(String name){

        this.name=name;
    }

    public String getName(){

        return name;
    }

    public void setVersionPathList(List<String> versionPathList){

        this.versionPathList=versionPathList;
    }

    public void setFilePathList(List<String> filePathList){

        this.filePathList=filePathList;
    }

    public List<String> getFilePathList(){

        return this.filePathList;
    }

    public List<String> getVersionPathList(){

        return versionPathList;
    }
}
