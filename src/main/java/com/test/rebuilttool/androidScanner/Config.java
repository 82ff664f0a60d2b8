/*
 * Built-in scan configuration: an array of SDK keys and three JSON strings shaped as
 * {"list":[{"description","keywords"}]}, matching InvalidAds. They list invalid ad package
 * prefixes, smali call strings to search for in file content, and a smali file to search for.
 */
package com.test.rebuilttool.androidScanner;

public class Config {

    /**
     * 公司账号下的 AppLovin SDK key
     */
    public static final String[] applovinKeys = {
            "gy5Ln0vTtAY_LQ06SV9pwPfzc-E8uW1zyjo1g-b9JHPHf3mSUsdBlfa-MyJHE2AcG5BKobd1Yg_BKC-vn9dSjR",
            "CetzelsoTffcu7zuCFcRJBnzDNbdmBc-wgTUNyIu5UecVocPtbQeqdvSsFiGpD-UCxFR1-dx6UMxY_bBKeCmiJ"
    };

    public static String getInvalidAds() {
        return "{\"list\":[{\"description\":\"UPLTV SDK\",\"keywords\":[\"com/up/ads\"]}]}";
    }

    public static String getContents() {
        return "{\"list\":[{\"description\":\"setAFId\",\"keywords\":[\"Lcom/aly/sdk/ALYAnalysis;->setAFId\"]},"
                + "{\"description\":\"setCustomerID\",\"keywords\":[\"Lcom/appsflyer/AppsFlyerLib;->setCustomerUserId\"]}]}";
    }

    public static String getFiles() {
        return "{\"list\":[{\"description\":\"AppsFlyerSDK\",\"keywords\":[\"com/appsflyer/AppsFlyerLib.smali\"]}]}";
    }
}
