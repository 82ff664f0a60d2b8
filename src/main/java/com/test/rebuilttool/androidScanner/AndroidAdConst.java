/*
 * Constants that name ad SDKs and the smali paths used to detect them. A static block fills two
 * maps keyed by network tag: one holds the class path whose presence shows the network, the other
 * the path read for its version. getAllAd returns the tags in insertion order, and lookups for
 * unknown tags return empty arrays instead of null.
 */
package com.test.rebuilttool.androidScanner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AndroidAdConst {

    //主聚合
    public static final String MS_NET = "MSSDK";
    public static final String MOPUB_NET = "MoPubSDK";
    public static final String OPENUP_NET = "OpenUpSDK";
    public static final String UPLTV_NET = "UPLTVSDK";
    public static final String IronSource_NET = "IronSource";
    public static final String MAX_NET = "MAX";

    //联盟
    public static final String ADMOB_AD = "admob";
    public static final String FACEBOOK_AD = "facebook";
    public static final String APPLOVIN_AD = "applovin";
    public static final String VUNGLE_AD = "vungle";
    public static final String UNITY_AD = "unityads";
    public static final String IRONSOURCE_AD = "ironsource";
    public static final String MINTEGRAL_AD = "mintegral";

    //主聚合的关键类，BuildConfig.smali 同时用于读取 VERSION_NAME、FLAVOR
    public static final String msSdk = "com/mss/sdk/BuildConfig.smali";
    public static final String msSdk2 = "com/mss/sdk/MsSdk.smali";
    public static final String mopubSdk = "com/mopub/mobileads/BuildConfig.smali";
    public static final String mopubRwSdk = "com/mopub/mobileads/MoPubRewardedVideos.smali";
    public static final String mopubSdkRwVer = "com/mopub/mobileads/rewardedvideo/BuildConfig.smali";
    public static final String mopubSdk513 = "com/mopub/common/MoPub.smali";
    public static final String mopubSdk513ver = "com/mopub/common/BuildConfig.smali";
    public static final String openupSdk = "com/openup/sdk/BuildConfig.smali";
    public static final String upSdk = "com/up/ads/BuildConfig.smali";
    public static final String ironsourceSdk = "com/ironsource/mediationsdk/BuildConfig.smali";
    public static final String ironsourceSdk2 = "com/ironsource/mediationsdk/IronSource.smali";

    /**
     * LinkedHashMap keeps the order of the put calls, which getAllAd passes on. VERSION_PATHS is
     * only looked up by key, so its order does not matter.
     */
    private static final Map<String, String[]> NETWORK_PATHS = new LinkedHashMap<>();
    private static final Map<String, String[]> VERSION_PATHS = new HashMap<>();

    static {
        put(ADMOB_AD, "com/google/android/gms/ads/MobileAds.smali", "com/google/android/gms/ads/BuildConfig.smali");
        put(FACEBOOK_AD, "com/facebook/ads/AudienceNetworkAds.smali", "com/facebook/ads/BuildConfig.smali");
        put(APPLOVIN_AD, "com/applovin/sdk/AppLovinSdk.smali", "com/applovin/sdk/BuildConfig.smali");
        put(VUNGLE_AD, "com/vungle/warren/Vungle.smali", "com/vungle/warren/BuildConfig.smali");
        put(UNITY_AD, "com/unity3d/ads/UnityAds.smali", "com/unity3d/ads/BuildConfig.smali");
        put(IRONSOURCE_AD, ironsourceSdk2, "com/ironsource/mediationsdk/utils/IronSourceUtils.smali");
        put(MINTEGRAL_AD, "com/mbridge/msdk/out/MBridgeSDKFactory.smali", "com/mbridge/msdk/out/MBConfiguration.smali");
    }

    /**
     * Each tag gets exactly one path in each map. Calling put again with the same tag replaces
     * both entries.
     */
    private static void put(String tag, String networkPath, String verPath) {
        NETWORK_PATHS.put(tag, new String[]{networkPath});
        VERSION_PATHS.put(tag, new String[]{verPath});
    }

    public static String[] getAllAd() {
        return NETWORK_PATHS.keySet().toArray(new String[0]);
    }

    public static String[] getNetworkPathFromTag(String tag) {
        // For known tags the array stored in the map is returned itself, so changing it would
        // change later lookups.
        return NETWORK_PATHS.getOrDefault(tag, new String[0]);
    }

    public static String[] getVerPathFromTag(String tag) {
        return VERSION_PATHS.getOrDefault(tag, new String[0]);
    }

    /**
     * @param extra 命中的类路径，ironsource 的版本文件在该类同级的utils目录下
     */
    public static String[] getVerPathFromTag(String tag, String extra) {
        // For IRONSOURCE_AD with a non-empty hit path, the version file is resolved beside that
        // class: "a/b/IronSource.smali" gives "a/b/utils/IronSourceUtils.smali". Without a slash,
        // lastIndexOf is -1 and the result is "utils/IronSourceUtils.smali". Other tags, or a null
        // or empty extra, fall back to the fixed path.
        if (IRONSOURCE_AD.equals(tag) && extra != null && !"".equals(extra)) {
            return new String[]{extra.substring(0, extra.lastIndexOf('/') + 1) + "utils/IronSourceUtils.smali"};
        }
        return getVerPathFromTag(tag);
    }
}
