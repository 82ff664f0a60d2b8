/*
 * Gathers one Android scan's findings into an AndroidScanResultBean and writes them out as JSON.
 * onStart must run first. It creates the bean and four result lists and hands those same list
 * objects to the bean, so every later add call shows up in the bean with no further setting.
 * During the scan, the add and set methods fill the bean. onFinished then serializes it with Gson
 * to the path from the inherited checkLogFile, reports through loggerListener and drops the bean,
 * so the next scan needs onStart again.
 */
package com.test.rebuilttool.androidScanner;

import com.google.gson.Gson;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.AndroidScanResultBean.SdkInfo;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.manager.ScannHelper;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AndroidScanHelper extends ScannHelper {

    /**
     * Null before onStart and after onFinished. setPlatform, setManifestBean, setSoFiles and
     * setGameEngine check for this and do nothing while it is null.
     */
    private AndroidScanResultBean resultBean;
    List<AndroidScanResultBean.SdkInfo> validSdkInfos;
    List<AndroidScanResultBean.SdkInfo> invalidSdkInfos;
    List<AndroidScanResultBean.SearcFileResult> searcFileResults;
    List<AndroidScanResultBean.SearchContentResult> searchContentResults;

    @Override
    public void onStart(){
        // The lists are shared with the bean by reference, not copied, which is what lets the add
        // methods fill the bean directly.
        resultBean=new AndroidScanResultBean();
        validSdkInfos=new ArrayList<>();
        invalidSdkInfos=new ArrayList<>();
        searchContentResults=new ArrayList<>();
        searcFileResults=new ArrayList<>();
        resultBean.setValidSdkInfoList(validSdkInfos);
        resultBean.setInvalidSdkInfoList(invalidSdkInfos);
        resultBean.setSearcFileResults(searcFileResults);
        resultBean.setSearchContentResults(searchContentResults);
    }

    /**
     * Unlike onFinished, this serializes without writing a file or clearing state. It gives null
     * when no scan is open.
     */
    public String getScanResult(){
        if(resultBean!=null)
        {
            Gson gson=new Gson();
            return gson.toJson(resultBean);
        }

        return null;
    }

    @Override
    public String onFinished() {

        // The log file name comes from the manifest's package name, so setManifestBean must have
        // been called before this.
        String filePath=checkLogFile(true,resultBean.getManifestBean().getPkgName());

        boolean r=false;

        if(resultBean != null){
            Gson gson=new Gson();
            String result=gson.toJson(resultBean);
            r= MTUtils.overriteContentToFile(new File(filePath),result);

            loggerListener.updateLog("scan finished!!");
            if(r)
                loggerListener.updateLog("scan result :"+filePath);
            else
                loggerListener.updateLog("scan error!!");
        }

        // After this, addValidAdInfo only prints an error until onStart runs again.
        validSdkInfos =null;

        resultBean=null;

        // An empty string, not null, tells the caller the write failed.
        return r ? filePath : "";

    }

    public void setPlatform(String platform){

        if(resultBean!=null)
            resultBean.setPlatform(platform);
    }

    public void addValidAdInfo(SdkInfo sdkInfo) {

        if(validSdkInfos ==null) {
            System.out.println("error :sdkInfo list null");
            return;
        }

            // Each entry takes the bean's mainIntergration value at the moment it is added, so a
            // later change on the bean does not reach entries already in the list.
            sdkInfo.setMainIntergration(resultBean.getMainIntergration());

            validSdkInfos.add(sdkInfo);
    }

    public void addinvalidAdInfo(SdkInfo sdkInfo) {

        if(invalidSdkInfos ==null) {
            System.out.println("error :sdkInfo list null");
            return;
        }

        sdkInfo.setMainIntergration(resultBean.getMainIntergration());

        invalidSdkInfos.add(sdkInfo);
    }

    public AndroidScanResultBean getCurrentResultBean(){

        return resultBean;
    }

    /**
     * Maps SdkInfo fields onto a file result: name to fileName, the key-class flag to fileExisted,
     * and verName to version. The name is read through getName, so on Windows the stored value has
     * been through the GBK round trip.
     */
    public void addSearchFile(SdkInfo sdk){

        if(searcFileResults==null) {
            System.out.println("error :searcFileResults list null");
            return;
        }

        AndroidScanResultBean.SearcFileResult searcFileResult=new AndroidScanResultBean.SearcFileResult();

        searcFileResult.setFileName(sdk.getName());
        searcFileResult.setFileExisted(sdk.isKeyClassExisted());
        searcFileResult.setDescription(sdk.getDescription());
        searcFileResult.setFileAbsoultePath(sdk.getFilePath());
        searcFileResult.setInvalidType(sdk.getInvalidType());
        searcFileResult.setVersion(sdk.getVerName());

        searcFileResults.add(searcFileResult);
    }

    public void addSearchContent(AndroidScanResultBean.SearchContentResult result){

        if(searchContentResults==null) {
            System.out.println("error :searcFileResults list null");
            return;
        }

        // A fresh object is stored and the caller's values are copied into it, so the caller may
        // reuse or change its own instance afterwards.
        AndroidScanResultBean.SearchContentResult searchContentResult=new AndroidScanResultBean.SearchContentResult();

        searchContentResult.setContent(result.getContent());
        searchContentResult.setContent_line(result.getContent_line());
        searchContentResult.setContentExisted(result.isContentExisted());
        searchContentResult.setFileAbsoultePath(result.getFileAbsoultePath());
        searchContentResult.setDescripton(result.getDescripton());
        searchContentResult.setInvalidType(result.getInvalidType());

        searchContentResults.add(searchContentResult);
    }

    /**
     * 设置 trace sdk 信息
     */
    public void setTraceSdk(SdkInfo sdk){

        // Only the key-class flag and verName are carried over, so verCode on the trace object
        // stays null. This needs an open scan, because it writes to resultBean directly.
        AndroidScanResultBean.AvidlyTraceSDK traceSDK=new AndroidScanResultBean.AvidlyTraceSDK();

        traceSDK.setMainKeyClassExisted(sdk.isKeyClassExisted());
        traceSDK.setVerName(sdk.getVerName());
        resultBean.setTraceSDK(traceSDK);
    }

    /**
     * 设置manifest信息
     */
    public void setManifestBean(ManifestBean manifestBean){

        if(resultBean==null)
            return;

        resultBean.setManifestBean(manifestBean);
        // The package name is also copied to the bean's top level, so it appears twice in the
        // JSON.
        resultBean.setPkgName(manifestBean.getPkgName());
    }

    /**
     * 解析so文件分类后存入jsonBean中，判读两个so版本是否对应
     */
    public void setSoFiles(Map<String, List<String>> map){

        if(resultBean==null)
            return;

        // map must hold non-null lists under "v7" and "v8". The pair counts as correct only when
        // both lists are non-empty, equal in size, and each name in either list is found in the
        // other. Example: v7 [a.so, b.so] and v8 [a.so, c.so] have equal sizes, but b.so is
        // missing from v8, so checkV8 turns false and the result is false.
        if(map.get("v7").size() != map.get("v8").size() || (map.get("v7").size()==0 && map.get("v8").size()==0) ){
            resultBean.setSoCorrect(false);
        }else{
            boolean checkV7=true;
            boolean checkV8=true;

            for (String v7:map.get("v7")){

                if(!map.get("v8").contains(v7))
                    checkV8=false;
            }

            for (String v8:map.get("v8")){

                if(!map.get("v7").contains(v8))
                    checkV7=false;
            }

            resultBean.setSoCorrect(checkV7 && checkV8);
        }

        // The map itself is stored, not a copy, so later changes to it show up in the JSON.
        resultBean.setSoFiles(map);
    }


    /**
     * 设置游戏引擎
     * @param allSoFiles 所有的 so命名
     */
    public void setGameEngine(Map<String, List<String>> allSoFiles) {

        if(resultBean==null)
            return;

        //通过so库判断游戏引擎----------
        resultBean.setGameEngine(getGameEngineFromSo(allSoFiles));
    }

    /**
     * 通过判断等so库是否带有特定名称的so库来判处游戏引擎
     */
    private String getGameEngineFromSo(Map<String, List<String>> allSoFiles) {

        if(resultBean==null)
            return "";

        // v7 names are scanned before v8 names. The first name that matches any pattern decides
        // the engine, and later names are never looked at.
        List<String> all=new ArrayList<>();

        if(allSoFiles.get("v7").size()!=0)
            all.addAll(allSoFiles.get("v7"));
        if(allSoFiles.get("v8").size()!=0)
            all.addAll(allSoFiles.get("v8"));

        for (String soName:all){

            // Matching is by substring, so a name such as "libil2cpp.so.bak" also counts. Within
            // one name, the Unity libraries are tested before the Cocos ones. With no match, the
            // result is an empty string.
            if(soName.contains("libil2cpp.so") || soName.contains("libmono.so") || soName.contains("libmonobdwgc-2.0.so"))
                return "unity";
            if(soName.contains("libcocos2dlua.so"))
                return "Cocos2dx-Lua";
            if(soName.contains("libcocos2djs.so"))
                return "Cocos2dx-js";
        }

        return "";
    }
}
