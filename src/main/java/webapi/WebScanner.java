/*
 * Scans Android (APK or AAB) and iOS (IPA) packages and logs progress to a per-user work
 * directory. For Android, the package is decoded with apktool into a folder under the work
 * directory. A fresh AndroidScanHelper runs the keyword passes on that folder, and analysisResult
 * turns its result bean into web result beans that are logged as JSON. IPA scans go to
 * RalsaRoHelper, and its result is returned as is. The scan methods share the helper and
 * keyword-path fields, so calls on one instance depend on not overlapping.
 */
package webapi;

import brut.androlib.ApkDecoder;

import com.google.gson.Gson;
import com.test.rebuilttool.androidScanner.Anaysis;
import com.test.rebuilttool.androidScanner.AndroidAdConst;
import com.test.rebuilttool.androidScanner.AndroidScanHelper;
import com.test.rebuilttool.androidScanner.ApkScannerHelper;
import com.test.rebuilttool.beans.AndroidScanKeyWord;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.utils.BundleToolUtils;
import com.test.rebuilttool.utils.MTUtils;

import ralsaRo.RalsaRoHelper;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webapi.beans.AdSdkInfo;
import webapi.beans.AndroidPackageInfo;
import webapi.beans.AndroidScanResult;
import webapi.beans.InvalidItemInfo;
import webapi.beans.IosScanResult;
import webapi.beans.NormalSdkInfo;

public class WebScanner {

    /**
     * Stored by setUseConsleLog, which also passes the same flag to the logger.
     */
    private boolean useConsleLog;
    private WebLogger webLogger;
    /**
     * Replaced at the start of each Android scan; scanKeyword fills it and analysisResult reads
     * its current result bean.
     */
    private AndroidScanHelper androidScanHelper;
    /**
     * Always ends with a separator (the constructor ensures it), so decode folders are formed by
     * appending a file name.
     */
    private String tmpsDir;
    /**
     * Set by scanApk or scanAab before scanKeyword reads it to build the keyword list.
     */
    private String androidKeywordPath;
    private String iosKeywordPath;

    /**
     * Sends both standard streams into the logger, so console output from anywhere in the process,
     * including the decoder and helpers, lands in this scanner's log.
     */
    private static void redirectSystemStreams(WebLogger webLogger) {
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte is cast to a char on its own, so a multi-byte UTF-8 character reaching
                // this method is logged as separate pieces.
                webLogger.log(String.valueOf((char) b));
            }

            @Override
            public void write(byte[] b, int off, int len) {
            }

            @Override
            public void write(byte[] b) {
                write(b, 0, b.length);
            }
        };
        // Autoflush is on, so each println is pushed through at once instead of waiting in a
        // buffer.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));

    }

    /**
     * Runs one sample IPA scan on a background thread and prints the JSON result; main does
     * nothing but start it.
     */
    private static void test() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebScanner webScanner = new WebScanner("/Users/demo/Desktop/webscannerDir/sampleUser");
                String ipaPath = "/Users/demo/Downloads/Development_SampleApp_1.0.0_IOS.ipa";
                IosScanResult iosScanResult = webScanner.scanIpa(ipaPath, "/Users/demo/Downloads/Podfile(1).lock", "/Users/demo/Desktop/JavaDebugTools/RebuiltTool/default_ios_keywords", "/Users/demo/Desktop/webscannerDir/Info.plist");
                String result = new Gson().toJson(iosScanResult);
                System.out.println("---------------------------------");
                System.out.println(result);
            }
        }).start();
    }

    public static void main(String[] args) {
        test();
    }

    public void setUseConsleLog(boolean useConsleLog) {
        this.useConsleLog = useConsleLog;
        webLogger.setUseLogcat(useConsleLog);
    }

    /**
     * Appends the separator when missing; for example "work" becomes "work/", and a later scan of
     * "app.apk" decodes into "work/app.apk". mkdir creates only the last directory level.
     */
    public WebScanner(String userWorkDir) {
        if (!userWorkDir.endsWith(File.separator)) {
            userWorkDir += File.separator;
        }
        File dir = new File(userWorkDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        // The logger must exist before the redirect below, because the redirected streams write
        // into it.
        webLogger = new WebLogger("log", userWorkDir);
        // System.setOut and System.setErr are process-wide, so a WebScanner created later takes
        // the redirect over from this one.
        redirectSystemStreams(webLogger);
        tmpsDir = userWorkDir;
    }

    private void updateLog(String log) {
        webLogger.log(log);
    }

    /**
     * @param keywordPath 扫描项清单
     */
    public AndroidScanResult scanApk(String apkFilePath, String keywordPath) {
        updateLog("scan apk start，path:" + apkFilePath);
        File file = new File(apkFilePath);
        // The decode folder is named after the package file itself, and decodeApk deletes it first
        // if it exists, so rescanning the same file name clears and reuses that folder.
        String destDirPath = tmpsDir + file.getName();
        this.androidKeywordPath = keywordPath;
        // A new helper per scan keeps results from an earlier scan out of this one.
        androidScanHelper = new AndroidScanHelper();
        // Returns null when the file is missing, lacks the .apk suffix, or fails to decode, so
        // callers must handle a null result.
        if (!decodeApk(apkFilePath, destDirPath)) {
            return null;
        }
        scanKeyword(destDirPath);
        updateLog("scan apk end");
        updateLog("analysisResult start...");
        // The result comes from the helper's bean after scanKeyword has filled it; scanKeyword's
        // own return value is not used.
        AndroidScanResult result = analysisResult(androidScanHelper.getCurrentResultBean());
        String jstr = new Gson().toJson(result);
        webLogger.log(jstr);
        return result;
    }

    public AndroidScanResult scanAab(String aabFilePath, String keywordPath, String keystorePath, String bundleJarPath) {
        updateLog("scan aab start");
        File file = new File(aabFilePath);
        String destDirPath = tmpsDir + file.getName();
        this.androidKeywordPath = keywordPath;
        androidScanHelper = new AndroidScanHelper();
        // Builds an APK from the bundle inside the work directory, using the given keystore and
        // bundletool jar; the decode folder is still named after the .aab file.
        String apkFilePath = BundleToolUtils.getApkPathFromAab(aabFilePath, tmpsDir, keystorePath, bundleJarPath);
        // decodeApk rejects any path that does not end in .apk, so the converted path must carry
        // that suffix for the scan to go on.
        if (!decodeApk(apkFilePath, destDirPath)) {
            return null;
        }
        scanKeyword(destDirPath);
        updateLog("scan aab end");
        AndroidScanResult result = analysisResult(androidScanHelper.getCurrentResultBean());
        String jstr = new Gson().toJson(result);
        webLogger.log(jstr);
        return result;
    }

    /**
     * Routes the iOS helper's progress messages into the same logger; calls to showError are not
     * recorded.
     */
    private MainLoggerListener mainLoggerListener = new MainLoggerListener() {
        @Override
        public void updateLog(String log) {
            webLogger.log(log);
        }

        @Override
        public void showError(String log) {
        }
    };

    /**
     * @param keywordpath 需要传入ios扫描项keywords文件的路径
     */
    public IosScanResult scanIpa(String ipaPath, String lockFilePath, String keywordpath, String plistPath) {
        updateLog("scan ipa start");
        RalsaRoHelper helper = new RalsaRoHelper();
        // Both the lock file and the plist are set before the scan runs; the plist path is passed
        // again to getScanResult afterwards.
        helper.setLockFileName(lockFilePath);
        helper.setOriginSkIDPath(plistPath);
        helper.setIosKeywordPathForWeb(keywordpath);
        helper.setLoggerListener(mainLoggerListener);
        try {
            // Any exception ends the scan: it is logged and null is returned, and no result is
            // read.
            helper.scanIpa(ipaPath, true, tmpsDir);
        } catch (Exception e) {
            e.printStackTrace();
            updateLog("scan ipa failed:" + e);
            return null;
        }
        updateLog("scan ipa end");
        IosScanResult result = helper.getScanResult(plistPath);
        String jstr = new Gson().toJson(result);
        updateLog(jstr);
        return result;
    }

    /**
     * Checks run in order: the file exists, then the path ends in ".apk". endsWith is
     * case-sensitive, so "APP.APK" is rejected.
     */
    private boolean decodeApk(String apkFilePath, String destDirPath) {
        File apkFile = new File(apkFilePath);
        if (!apkFile.exists()) {
            updateLog("apkFile not exist,file path =" + apkFilePath);
            return false;
        }
        if (!apkFilePath.endsWith(".apk")) {
            updateLog("not apk file");
            return false;
        }
        File destFile = new File(destDirPath);

        boolean cleanOldFilesFinished = true;
        if (destFile.exists()) {
            System.out.println("删除旧文件......");
            updateLog("deleteDir existed ... " + destFile);
            // If the old folder cannot be fully deleted, the flag turns false and the throw below
            // lands in the same catch as a decode failure, so the method returns false.
            cleanOldFilesFinished = MTUtils.deleteDir(destFile);

        }
        ApkDecoder apkDecoder = new ApkDecoder();
        try {
            if (!cleanOldFilesFinished) {
                throw new RuntimeException("删除旧文件失败...");
            }
            updateLog("反编译......");
            updateLog("decode start... ");
            apkDecoder.setOutDir(destFile);
            apkDecoder.setApkFile(apkFile);
            // Sources are decoded to smali in apktool's main-classes-only mode, so the keyword
            // passes search smali text.
            apkDecoder.setDecodeSources(ApkDecoder.DECODE_SOURCES_SMALI_ONLY_MAIN_CLASSES);
            apkDecoder.decode();
        } catch (Exception e) {
            e.printStackTrace();
            updateLog("反编译失败");
            return false;
        }
        updateLog("反编译完成");
        return true;
    }

    private String scanKeyword(String destPath) {
        // onStart runs first. The yml and manifest data are loaded into the helper before the .so,
        // main-aggregation and keyword passes run on the same folder.
        androidScanHelper.onStart();
        updateLog("扫描apktool.yml.....");
        ApkScannerHelper.readYmlInfo(destPath, androidScanHelper);
        updateLog("扫描Manifest......");
        ManifestBean manifestBean = ApkScannerHelper.checkManifest(destPath);
        String pkg = manifestBean.getPkgName();
        androidScanHelper.setManifestBean(manifestBean);
        updateLog("pkg name :" + pkg);
        updateLog("扫描So文件......");
        // Both setters receive the output of checkSoFile on the same folder, each from a separate
        // call.
        androidScanHelper.setSoFiles(ApkScannerHelper.checkSoFile(destPath));
        androidScanHelper.setGameEngine(ApkScannerHelper.checkSoFile(destPath));
        updateLog("扫描主聚合......");
        ApkScannerHelper.scanMainNet(destPath, androidScanHelper);
        updateLog("生成扫描项......");
        // The list is rebuilt from the path that the calling scan method stored, so that field
        // must be set before this runs.
        List<AndroidScanKeyWord> scanKeyWords = ApkScannerHelper.generateAndroidKeywordList(androidKeywordPath);
        updateLog("扫描关键字......");
        ApkScannerHelper.scan(scanKeyWords, destPath, androidScanHelper);
        return androidScanHelper.getScanResult();
    }

    /**
     * The SDK is valid only when its key class was found and CheckAdSdk returns "". A missing key
     * class takes precedence as the solution: with both the class and the manifest value missing,
     * the text is SDK未接入.
     */
    private void addNormalSdkInfo(AndroidScanResultBean.SdkInfo info, List<NormalSdkInfo> normalSdkList, AndroidScanResultBean resultBean) {
        NormalSdkInfo normalSdkInfo = new NormalSdkInfo();
        normalSdkInfo.setAdName(info.getName());
        normalSdkInfo.setVer(info.getVerName());
        String checkResult = CheckAdSdk(resultBean, info.getName(), info.getVerName());
        normalSdkInfo.setVaild(info.isKeyClassExisted() && "".equals(checkResult));
        if (!normalSdkInfo.isVaild()) {
            if (!info.isKeyClassExisted()) {
                normalSdkInfo.setSolution("SDK未接入");
            } else {
                normalSdkInfo.setSolution(checkResult);
            }
        }
        normalSdkList.add(normalSdkInfo);
    }

    /**
     * 生成android scan result
     */
    private AndroidScanResult analysisResult(AndroidScanResultBean resultBean) {
        AndroidScanResult androidScanResult = new AndroidScanResult();
        AndroidPackageInfo androidPackageInfo = new AndroidPackageInfo();
        androidPackageInfo.setFileName(resultBean.getApkFileName());
        androidPackageInfo.setGameEngaine(resultBean.getGameEngine());
        androidPackageInfo.setMinSdkVersion(resultBean.getMinSdkVersion());
        androidPackageInfo.setVersionCode(resultBean.getVersionCode());
        androidPackageInfo.setVersionName(resultBean.getVersionName());
        androidPackageInfo.setTargetSdkVersion(resultBean.getTargetSdkVersion());
        androidPackageInfo.setSoCorrect(resultBean.isSoCorrect());
        androidPackageInfo.setPackageName(resultBean.getPkgName());
        androidScanResult.setPackageInfo(androidPackageInfo);

        List<AdSdkInfo> adSdkInfoList = new ArrayList<>();
        List<NormalSdkInfo> normalSdkList = new ArrayList<>();
        // TraceSDK is always placed first in the normal list, whether or not it was detected; only
        // checkNormalSdk decides its validity.
        NormalSdkInfo traceSdk = new NormalSdkInfo();
        traceSdk.setAdName("TraceSDK");
        traceSdk.setVer(resultBean.getTraceSDK().getVerName());
        String str = checkNormalSdk(resultBean, traceSdk.getAdName(), traceSdk.getVer());
        traceSdk.setVaild("".equals(str));
        if (!traceSdk.isVaild()) {
            traceSdk.setSolution(str);
        }
        normalSdkList.add(traceSdk);
        // Each valid SDK goes to the ad list or the normal list according to isAdSdk. Ad entries
        // use the same validity rule as addNormalSdkInfo and also carry the main-integration flag.
        for (AndroidScanResultBean.SdkInfo info : resultBean.getValidSdkInfoList()) {
            if (!info.isAdSdk()) {
                addNormalSdkInfo(info, normalSdkList, resultBean);
                continue;
            }
            AdSdkInfo adSdkInfo = new AdSdkInfo();
            adSdkInfo.setAdName(info.getName());
            adSdkInfo.setVer(info.getVerName());
            adSdkInfo.setMainIntergation(info.isMainIntegration());
            String checkResult = CheckAdSdk(resultBean, info.getName(), info.getVerName());
            adSdkInfo.setVaild(info.isKeyClassExisted() && "".equals(checkResult));
            if (!adSdkInfo.isVaild()) {
                if (!info.isKeyClassExisted()) {
                    adSdkInfo.setSolution("SDK未接入");
                } else {
                    adSdkInfo.setSolution(checkResult);
                }
            }

            // These entries also carry the manifest value that CheckAdSdk looked at, even when it
            // is null or empty.
            if ("admob".equals(info.getName())) {
                Map<String, String> keys = new HashMap<>();
                keys.put("admob-app-id", resultBean.getManifestBean().getAdmobAppId());
                adSdkInfo.setExtraKeys(keys);
            }
            if ("applovin".equals(info.getName())) {
                Map<String, String> keys = new HashMap<>();
                keys.put("applovin sdk key", resultBean.getManifestBean().getApplovinKey());
                adSdkInfo.setExtraKeys(keys);
            }
            adSdkInfoList.add(adSdkInfo);
        }
        List<InvalidItemInfo> invalidItemInfoList = new ArrayList<>();
        // Invalid SDKs are reported only when their key class is actually present in the package.
        for (AndroidScanResultBean.SdkInfo info : resultBean.getInvalidSdkInfoList()) {
            if (!info.isKeyClassExisted()) {
                continue;
            }
            InvalidItemInfo invalidItemInfo = new InvalidItemInfo();
            invalidItemInfo.setName(info.getName());
            invalidItemInfo.setType(InvalidItemInfo.InvalidType.SDK);
            invalidItemInfo.setScanFile(info.getDescription());
            invalidItemInfoList.add(invalidItemInfo);
        }
        for (AndroidScanResultBean.SearchContentResult info : resultBean.getSearchContentResults()) {
            // A content hit becomes an invalid item only when it has a real invalid type and the
            // content was found.
            if (info.getInvalidType() == null || info.getInvalidType() == InvalidItemInfo.InvalidType.NON_INVALID_ITEM || !info.isContentExisted()) {
                continue;
            }
            InvalidItemInfo invalidItemInfo = new InvalidItemInfo();
            invalidItemInfo.setName(info.getDescripton());
            invalidItemInfo.setType(info.getInvalidType());
            invalidItemInfo.setScanContent(info.getContent_line());
            invalidItemInfo.setScanFile(info.getFileAbsoultePath());
            invalidItemInfoList.add(invalidItemInfo);
        }
        for (AndroidScanResultBean.SearcFileResult info : resultBean.getSearcFileResults()) {
            // File results without an invalid type are reported as normal SDKs instead. A missing
            // file is invalid with no solution; otherwise checkNormalSdk's message decides, so for
            // GoogleBillLib this is the 3.0.0 version check.
            if (info.getInvalidType() == null || info.getInvalidType() == InvalidItemInfo.InvalidType.NON_INVALID_ITEM) {
                NormalSdkInfo sdkInfo = new NormalSdkInfo();
                sdkInfo.setAdName(info.getFileName());
                sdkInfo.setVer(info.getVersion());
                String s = checkNormalSdk(resultBean, sdkInfo.getAdName(), sdkInfo.getVer());
                if(!info.isFileExisted()) {
                    sdkInfo.setVaild(false);
                }else if (!"".equals(s)) {
                    sdkInfo.setVaild(false);
                    sdkInfo.setSolution(s);
                } else {
                    sdkInfo.setVaild(true);
                }
                normalSdkList.add(sdkInfo);
                continue;
            }
            // Files with a real invalid type are reported only when they exist.
            if (!info.isFileExisted()) {
                continue;
            }
            InvalidItemInfo invalidItemInfo = new InvalidItemInfo();
            invalidItemInfo.setName(info.getFileName());
            invalidItemInfo.setType(info.getInvalidType());
            invalidItemInfo.setScanFile(info.getFileAbsoultePath());
            invalidItemInfoList.add(invalidItemInfo);
        }
        androidScanResult.setAdSdkItems(adSdkInfoList);
        androidScanResult.setInvalidItems(invalidItemInfoList);
        androidScanResult.setNormalSdkItems(normalSdkList);

        updateLog("生成androidScanResult 完成");
        updateLog("apk 扫描结束------------------------------------");
        return androidScanResult;
    }

    /**
     * 检查sdk 生成附加信息
     */
    private String checkNormalSdk(AndroidScanResultBean resultBean, String sdkName, String verName) {
        // Returns "" for a pass; any other text becomes the solution shown to the user. Only
        // GoogleBillLib and TraceSDK have checks, and every other name passes.
        if ("GoogleBillLib".equals(sdkName)) {
            // The baseline is the first argument and the found version the second; a true result
            // counts as passing.
            boolean b = Anaysis.compareVersion("3.0.0", verName);
            if (b) {
                return "";
            }
            return "谷歌支付结算库版本低于3.0.0!请按文档更新https://developer.android.com/google/play/billing/integrate";
        }
        if ("TraceSDK".equals(sdkName)) {
            boolean hasSetAfId = false;
            boolean hasSetCusetomerId = false;
            // TraceSDK needs two smali lines from the keyword scan: a setCustomerUserId call
            // recorded under the setCustomerID entry, and a setAFId call recorded under the
            // setAFId entry. The loop scans every content result for both.
            for (AndroidScanResultBean.SearchContentResult sdkInfo : resultBean.getSearchContentResults()) {
                if ("setCustomerID".equals(sdkInfo.getDescripton())) {

                    String line = sdkInfo.getContent_line();
                    if (line.contains("Lcom/appsflyer/AppsFlyerLib;->setCustomerUserId")) {
                        hasSetCusetomerId = true;
                    }
                }
                if ("setAFId".equals(sdkInfo.getDescripton())) {
                    String line = sdkInfo.getContent_line();
                    if (line.contains("Lcom/aly/sdk/ALYAnalysis;->setAFId")) {
                        hasSetAfId = true;
                    }
                }
            }
            boolean isSdkVerValid = Anaysis.compareVersion("4.0.0.6", verName);
            StringBuilder stringBuilder = new StringBuilder();
            // The messages are joined into one string, so an old version with a missing call
            // reports both texts together; a current version with both calls returns "" and counts
            // as valid.
            stringBuilder.append(isSdkVerValid ? "" : "统计包版本过低");
            if (!hasSetAfId || !hasSetCusetomerId) {
                String url = "http://docs.example/docs/show/417";
                stringBuilder.append("缺少与AppsFlyerSDK互传的设置，请参考文档补全" + url);
                stringBuilder.append("如已经添加，请忽略");
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Same contract as checkNormalSdk: "" means passed. Only four SDK names have checks, and any
     * other name returns "".
     */
    private String CheckAdSdk(AndroidScanResultBean resultBean, String sdkName, String verName) {
        if ("facebook".equals(sdkName)) {
            // Passes only when the manifest bean reports a network security config.
            boolean b = resultBean.getManifestBean().isNetWorkSecurityConfigured();
            String url = "https://developers.facebook.com/docs/audience-network/android-network-security-config/";
            return b ? "" : "Facebook NetWorkSecurityConfig 没有配置，请参考下面的链接进行配置 " + url;
        }
        if ("vungle".equals(sdkName)) {
            boolean b;
            // The required version is 6.5.3 unless the main aggregation equals MOPUB_NET or
            // MS_NET, in which case the baseline drops to 6.5.
            if (!AndroidAdConst.MOPUB_NET.equals(resultBean.getMainIntergration()) && !AndroidAdConst.MS_NET.equals(resultBean.getMainIntergration())) {
                b = Anaysis.compareVersion("6.5.3", verName);
            } else {
                b = Anaysis.compareVersion("6.5", verName);
            }
            return b ? "" : "vungle 版本过低请升级";
        }
        if ("admob".equals(sdkName)) {
            String appid = resultBean.getManifestBean().getAdmobAppId();
            // A null or empty manifest value fails with a message asking for it to be added to the
            // Manifest.
            return (appid == null || "".equals(appid)) ? "请在Manifest中添加Admob app id" : "";
        }
        if ("applovin".equals(sdkName)) {
            String appid = resultBean.getManifestBean().getApplovinKey();
            return (appid == null || "".equals(appid)) ? "请在Manifest中添加applovin sdk key" : "";
        }
        return "";
    }


}
