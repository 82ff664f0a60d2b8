/*
 * Public mutable fields for values read from an app's Info.plist; every field starts null,
 * including the ID list.
 */
package ralsaRo.beans;

import java.util.ArrayList;

/**
 * Info.plist 中的应用信息
 */
public class IpaInfoPlistResult {

    public String bundleIdentifier;
    public String versionName;
    public String versionCode;
    public String minimumOSVersion;
    public String gADApplicationIdentifier;
    public String appLovinSdkKey;
    public String facebookAppID;
    public String fabricAPIKey;
    public ArrayList<String> skAdNetworksIdList;
}
