/*
 * Detects which ad, analytics and crash SDKs an unpacked Android app contains and reads their
 * versions, working on a directory with smali* class folders, AndroidManifest.xml, apktool.yml and
 * lib folders. Detection works by file existence: relative class or package paths are probed under
 * the top-level folders, and versions come from line-by-line text scans of BuildConfig.smali or
 * other smali files. A keyword list, loaded from a JSON file or built from constants, drives scan,
 * which routes each keyword to a path probe or to a recursive case-insensitive text search. Scan
 * findings are pushed into the AndroidScanHelper passed in, while manifest data and native library
 * names are returned to the caller; the methods keep no state of their own.
 */
package com.test.rebuilttool.androidScanner;

import com.google.gson.Gson;
import com.test.rebuilttool.beans.AdType;
import com.test.rebuilttool.beans.AndroidScanKewordList;
import com.test.rebuilttool.beans.AndroidScanKeyWord;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.InvalidAds;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.beans.ScanType;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Holds only static methods and no fields, so each call depends only on the directory and helper
 * it is given; scanMainNet, scanAdnetworks and scan all add to the same helper lists when given
 * the same helper.
 */
public class ApkScannerHelper {

    /**
     * 解析xml文件中的包名
     *
     * @param line
     * @return
     */
    public static String parsePkgName(String line) {
        String name = "";

        // Skips the 8 characters of package= plus the opening quote (hence +9) and cuts at the
        // next quote; e.g. `<manifest package="com.example.app" platformBuildVersionCode="30">`
        // yields com.example.app. checkManifest only passes lines that contain package=.
        int startIndex = line.indexOf("package=");
        String sub = line.substring(startIndex + 9);
        name = sub.substring(0, sub.indexOf("\""));

        return name;
    }

    /**
     * 解析build config 中的版本号
     *
     * @param line
     * @return
     */
    public static String parseBuildVer(String line) {
        String ver = "";

        // The tag is 21 characters, so +22 also skips the opening quote of the smali field
        // initializer; e.g. `.field public static final VERSION_NAME:Ljava/lang/String; = "6.4.0"`
        // yields 6.4.0. Any String field line has this layout, which is why FLAVOR lines use the
        // same parser.
        int startIndex = line.indexOf("Ljava/lang/String; = ");
        String sub = line.substring(startIndex + 22);
        ver = sub.substring(0, sub.indexOf("\""));
        return ver;
    }

    /**
     * 解析smali中 const-string v0 行的版本号
     *
     * @param line
     * @return
     */
    public static String parseMethodVer(String line) {
        String ver = "";

        // "const-string v0, " is 17 characters, so +18 also skips the opening quote; `const-string
        // v0, "2.1.3"` yields 2.1.3. Only register v0 is matched.
        int startIndex = line.indexOf("const-string v0, ");
        String sub = line.substring(startIndex + 18);
        ver = sub.substring(0, sub.indexOf("\""));
        return ver;
    }

    /**
     * @param line
     * @return
     * @Description 解析is BuildConfig.smali中的版本号，如：1.5.2
     */
    public static String parseIronSourceVer(String line) {
        String ver = "";

        // Takes the first double-quoted value on the line, whatever precedes it; e.g. `.field
        // public static final VERSION:Ljava/lang/String; = "7.1.0"` yields 7.1.0.
        int startIndex = line.indexOf("\"");
        String sub = line.substring(startIndex + 1);
        ver = sub.substring(0, sub.indexOf("\""));
        return ver;
    }


    /**
     * @param smaliPath 解包目录
     * @param classPath smali后的classpath ，如：com/facebook/ads/AdListener.smali
     * @return
     * @Description 判断smali指定类是否存在
     */
    public static boolean checkClassExist(String smaliPath, String classPath) {
        if (!smaliPath.endsWith(File.separator)) {
            smaliPath = smaliPath + File.separator;
        }

        File smaliDir = new File(smaliPath);
        // Only direct children whose names contain "smali" are probed, e.g. smali, smali_classes2,
        // smali_assets; classPath is appended as given, and a null listing (missing path or not a
        // directory) counts as no children, so the result is false.
        File[] files = smaliDir.listFiles();
        boolean isclassexist = false;
        for (File d : files != null ? files : new File[0]) {
            if (d.getName().contains("smali")) {
                String p = d.getAbsolutePath();
                if (!p.endsWith(File.separator)) {
                    p = p + File.separator;
                }

                // Returns at the first folder that holds the class, so for multidex output
                // whichever smali folder listFiles yields first decides.
                File file = new File(p + classPath);
                if (file.exists()) {
                    isclassexist = true;
                    return isclassexist;
                }
            }
        }
        return isclassexist;
    }

    /**
     * @param smaliPath apktool反编译后的目录
     * @param name      文件名称  BuildConfig.smali
     * @return
     * @Description 找到并返回指定文件的路径
     */
    public static String findPathFileWithName(String smaliPath, String name) {
        if (!smaliPath.endsWith(File.separator)) {
            smaliPath = smaliPath + File.separator;
        }

        File smaliDir = new File(smaliPath);
        File[] files = smaliDir.listFiles();
        // Same folder walk as checkClassExist, but it returns the absolute path of the first hit,
        // or "" when no smali folder has the file; callers pass that "" on, new File("").exists()
        // is false, and opening it throws, which the readers catch and turn into "".
        for (File d : files != null ? files : new File[0]) {
            if (d.getName().contains("smali")) {
                String p = d.getAbsolutePath();
                if (!p.endsWith(File.separator)) {
                    p = p + File.separator;
                }

                File file = new File(p + name);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * @param smaliPath apktool解包后的目录
     * @return
     * @Description 判断是否集成了ironsourceSDK
     */
    public static boolean checkIronsourceSDK(String smaliPath) {
        // Either of the two IronSource class paths counts as present.
        return checkClassExist(smaliPath, AndroidAdConst.ironsourceSdk)
                || checkClassExist(smaliPath, AndroidAdConst.ironsourceSdk2);
    }

    /**
     * @param smaliPath apktool解包后的目录
     * @return
     * @Description 判断是否集成了upltvSDK
     */
    public static boolean checkUpltv(String smaliPath) {
        return checkClassExist(smaliPath, AndroidAdConst.upSdk);
    }

    /**
     * @param smaliPath apktool解包后的目录
     * @return
     * @Description 判断是否集成了openupSdk SDK
     */
    public static boolean checkOpenUp(String smaliPath) {
        return checkClassExist(smaliPath, AndroidAdConst.openupSdk);
    }

    /**
     * @param smaliPath apktool解包后的目录
     * @return
     * @Description 判断是否集成了MS.net SDK
     */
    public static boolean checkMs(String smaliPath) {
        // Either of the two MS class paths counts as present.
        return checkClassExist(smaliPath, AndroidAdConst.msSdk)
                || checkClassExist(smaliPath, AndroidAdConst.msSdk2);

    }

    /**
     * @param smaliPath apktool解包后的目录
     * @return
     * @Description 判断是否集成了mopub SDK
     */
    public static boolean checkMopub(String smaliPath) {
        // Checks three MoPub class paths in order and stops at the first one that is present.
        if (checkClassExist(smaliPath, AndroidAdConst.mopubSdk))
            return true;
        if (checkClassExist(smaliPath, AndroidAdConst.mopubRwSdk))
            return true;
        return checkClassExist(smaliPath, AndroidAdConst.mopubSdk513);
    }

    /**
     * @param path BuildConfig.smali
     * @return
     * @Description 从BuildConfig.smali 文件中读取VERSION_NAME对应的版本号
     */
    public static String readVerFromBuildCfg(String path) {
        // Paths containing appsflyer try VERSION_NAME first and fall back to AF_SDK_VERSION when
        // VERSION_NAME gives ""; e.g. a file with only AF_SDK_VERSION = "6.3.2" yields 6.3.2.
        // Every other path reads only VERSION_NAME.
        if (path.contains("appsflyer")) {
            String ver1 = readVerFromBuildCfg(path, "VERSION_NAME:Ljava/lang/String; = ", true);
            String ver2 = readVerFromBuildCfg(path, "AF_SDK_VERSION:Ljava/lang/String; = ", true);

            if (ver1 == null || ver1.equals("")) {
                return ver2;
            } else {
                return ver1;
            }
        } else {
            return readVerFromBuildCfg(path, "VERSION_NAME:Ljava/lang/String; = ", true);
        }
    }

    public static String readVerFromBuildCfg(String path, String tag, boolean readver) {
        // Returns the value from the first line containing tag, or "" when no line matches or the
        // file can't be opened or read; the exception is printed, not thrown, and
        // try-with-resources closes the stream.
        try (InputStream is = new FileInputStream(path)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;
            while ((str = reader.readLine()) != null) {
                if (str.contains(tag)) {
                    return parseBuildVer(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String readFlavorFromBuildCfg(String path) {
        try (InputStream is = new FileInputStream(path)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;
            while ((str = reader.readLine()) != null) {
                // FLAVOR lines share the String field layout, so parseBuildVer extracts the flavor
                // value the same way it extracts a version.
                if (str.contains("FLAVOR:Ljava/lang/String; = ")) {
                    return parseBuildVer(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String readIronSourceVer(String path) {
        try (InputStream is = new FileInputStream(path)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;
            while ((str = reader.readLine()) != null) {
                // The first line containing VERSION anywhere, including inside a longer field
                // name, decides the result, and that line's first quoted value is returned.
                if (str.contains("VERSION")) {
                    return parseIronSourceVer(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * @param path
     * @return
     * @Description 根据关键字从smali文件中读取版本号
     */
    public static String readVerFromSmali(String path) {
        try (InputStream is = new FileInputStream(path)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;
            while ((str = reader.readLine()) != null) {
                // Scans const-string v0 lines in order and skips values for which MTUtils.hasDigit
                // is false, so a non-version string loaded into v0 earlier does not end the
                // search; "" if no line qualifies.
                if (str.contains("const-string v0")) {
                    String v = parseMethodVer(str);
                    if (MTUtils.hasDigit(v)) {
                        return v;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * @param dest 解包目录
     * @param path 文件路径，如：com/facebook/ads/BuildConfig.smali
     * @return
     * @Description 读取版本号文件中的版本号
     */
    public static String readVerFromBuildCfg(String dest, String path) {
        // findPathFileWithName gives "" when the file is in no smali folder, and the exists check
        // then returns "" without opening anything.
        String absPath = findPathFileWithName(dest, path);
        File file = new File(absPath);
        if (!file.exists()) {
            return "";
        }

        // BuildConfig files are read through their VERSION_NAME field; any other file is scanned
        // for a const-string v0 literal.
        if (path.endsWith("BuildConfig.smali")) {
            return readVerFromBuildCfg(absPath);
        } else {
            return readVerFromSmali(absPath);
        }
    }


    /**
     * @param
     * @return
     * @Description parse xml
     */
    public static ManifestBean checkManifest(String path) {
        // The manifest is read twice: once as XML to find the main activity, and once line by line
        // for the other fields, so those fields are found only when the attribute and its value
        // sit on one line.
        ManifestBean manifestBean = new ManifestBean();

        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }

        path = path + "AndroidManifest.xml";
        manifestBean.setMainActivityName(parseMainActyName(path));

        try {

            InputStream is = new FileInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;

            List<String> permissionList = new ArrayList<String>();
            // The else-if chain gives each line one role: a line holding package= is never also
            // checked for permissions or meta-data, so the order of these tests matters.
            while ((str = reader.readLine()) != null) {

                if (str.contains("package=")) {
                    String mPackakgeName = parsePkgName(str);
                    manifestBean.setPkgName(mPackakgeName);
                } else if (str.contains("uses-permission") || str.contains("android:name=\"android.permission.")) {
                    String permission = parsePermission(str);
                    if (permission != null && !"".equals(permission)) {
                        permissionList.add(permission);
                        manifestBean.setPermissions(permissionList);
                    }
                } else if (str.contains("com.google.android.gms.ads.APPLICATION_ID")) {
                    // parseMetaDataValue needs value= on the same line as the meta-data name.
                    manifestBean.setAdmobAppId(parseMetaDataValue(str));
                } else if (str.contains("applovin.sdk.key")) {
                    manifestBean.setApplovinKey(parseMetaDataValue(str));
                } else if (str.contains("android:networkSecurityConfig=")) {
                    manifestBean.setNetWorkSecurityConfigured(true);
                }
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return manifestBean;
    }

    /**
     * @param filepath xml文件路径
     * @return
     * @Description 解析AndroidManifest.xml文件获取主activity name
     */
    public static String parseMainActyName(String filepath) {
        String name = "";
        SAXBuilder saxBuilder = new SAXBuilder();//加载解析器
        try {
            // 禁止加载外部实体
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // A parse failure, a missing application element or any other exception is caught and
            // printed, and the method returns the "" result.
            Document document = saxBuilder.build(new File(filepath));
            Element root = document.getRootElement(); // 获取根元素即manifest元素
            Element elementApp = root.getChild("application"); //获取application元素

            // Walks the application children in document order and returns the name of the first
            // activity element whose children include the MAIN action; activity-alias elements are
            // skipped because the name must equal activity exactly.
            List actys = elementApp.getChildren();
            Iterator iterator = actys.iterator();
            while (iterator.hasNext()) {
                Object e = iterator.next();
                Element element = (Element) e;
                if (element.getName().equals("activity")) {
                    //获取到possible main activity
                    if (isMainActyElement(element)) {  //判断是否main activtiy

                        List<Attribute> attrs = element.getAttributes();
                        for (Attribute at : attrs) {
                            // JDOM gives the local name without the android prefix, so
                            // android:name matches "name"; the value is returned as written, which
                            // may be relative, such as .MainActivity.
                            if (at.getName().equals("name")) {
                                name = at.getValue();
                                break;
                            }
                        }
                        System.out.println("main acty:" + name);
                        return name;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    private static boolean isMainActyElement(Element element) {
        // Every child element is treated as a possible intent-filter, whatever its tag; an
        // activity with no children is never the main one.
        List intentFilters = element.getChildren();
        if (intentFilters == null || intentFilters.size() == 0) {
            return false;
        }

        for (Object e : intentFilters) {
            Element intentFilter = (Element) e;
            if (hasMainActionElement(intentFilter)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasMainActionElement(Element element) {
        List actions = element.getChildren();
        if (actions == null || actions.size() == 0) {
            return false;
        }
        for (Object e : actions) {
            Element elementAction = (Element) e;
            // Only the first attribute of each child is compared, so `<action
            // android:name="android.intent.action.MAIN"/>` matches; a child with no attributes
            // compares as "" and does not match.
            Attribute atr = elementAction.getAttributes() != null && elementAction.getAttributes().size() != 0 ? (Attribute) elementAction.getAttributes().get(0) : null;
            String action = atr == null ? "" : atr.getValue();
            if (action.equals("android.intent.action.MAIN")) {

                return true;
            }
        }
        return false;
    }

    private static String parsePermission(String line) {
        String name = "";

        // Returns "" when name= is absent, which checkManifest treats as no permission; otherwise
        // +6 skips name= and its opening quote, so `<uses-permission
        // android:name="android.permission.INTERNET"/>` yields android.permission.INTERNET.
        if (!line.contains("name=")) {
            return "";
        }
        int startIndex = line.indexOf("name=");
        String sub = line.substring(startIndex + 6);
        name = sub.substring(0, sub.indexOf("\""));

        return name;
    }

    private static String parseMetaDataValue(String line) {
        String name = "";

        // +7 skips value= and its opening quote; e.g. `<meta-data android:name="applovin.sdk.key"
        // android:value="abc"/>` yields abc.
        int startIndex = line.indexOf("value=");
        String sub = line.substring(startIndex + 7);
        name = sub.substring(0, sub.indexOf("\""));

        return name;
    }


    public static String checkMSFlavor(String destPath) {
        // The flavor is read from the file found at the MS SDK class path; scanMainNet stores it
        // as the platform.
        return readFlavorFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.msSdk));
    }

    /**
     * @Description 读取解包目录中的配置文件，主要存放apk文件信息，如包名、版本
     */
    public static void readYmlInfo(String destPath, AndroidScanHelper androidScanHelper) {
        if (!destPath.endsWith(File.separator)) {
            destPath = destPath + File.separator;
        }

        // When apktool.yml is missing, the result bean is left untouched.
        String filepath = destPath + "apktool.yml";
        File file = new File(filepath);
        if (!file.exists()) {
            return;
        }

        try {
            InputStream is = new FileInputStream(filepath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;

            while ((str = reader.readLine()) != null) {
                // Each matching line is stored whole, including key and indentation, e.g. "
                // minSdkVersion: '21'"; because of the else-if order, a line is assigned to the
                // first key it contains.
                if (str.contains("apkFileName")) {
                    androidScanHelper.getCurrentResultBean().setApkFileName(str);
                } else if (str.contains("minSdkVersion")) {
                    androidScanHelper.getCurrentResultBean().setMinSdkVersion(str);
                } else if (str.contains("targetSdkVersion")) {
                    androidScanHelper.getCurrentResultBean().setTargetSdkVersion(str);
                } else if (str.contains("versionCode")) {
                    androidScanHelper.getCurrentResultBean().setVersionCode(str);
                } else if (str.contains("versionName")) {
                    androidScanHelper.getCurrentResultBean().setVersionName(str);
                }
            }

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * net广告平台扫描
     *
     * @param destPath
     * @param androidScanHelper
     */
    public static void scanMainNet(String destPath, AndroidScanHelper androidScanHelper) {

        // One SdkInfo is filled by the first branch that matches, in a fixed priority: MS, MoPub,
        // OpenUp, UPLTV, then IronSource or MAX. An app with several of these gets only the first
        // as its main integration.
        AndroidScanResultBean.SdkInfo sdkInfo = new AndroidScanResultBean.SdkInfo();
        sdkInfo.setMainIntegration(true);
        sdkInfo.setKeyClassExisted(true);
        String ver = "";
        if (checkMs(destPath)) {

            sdkInfo.setName(AndroidAdConst.MS_NET);
            ver = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.msSdk));
            sdkInfo.setVerName(ver);

            androidScanHelper.getCurrentResultBean().setMainIntergration(AndroidAdConst.MS_NET);
            androidScanHelper.addValidAdInfo(sdkInfo);
            // The FLAVOR of the MS SDK build config becomes the helper's platform.
            androidScanHelper.setPlatform(checkMSFlavor(destPath));

            //同时记录mopub信息
            AndroidScanResultBean.SdkInfo sdkInfoMopub = new AndroidScanResultBean.SdkInfo();
            sdkInfoMopub.setName(AndroidAdConst.MOPUB_NET);
            String mopubVer = "";
            sdkInfoMopub.setVerName(mopubVer);
            sdkInfoMopub.setMainIntegration(false);

            sdkInfoMopub.setKeyClassExisted(checkMopub(destPath));
            // Each fallback runs only when the previous read gave "", and a missing file also
            // gives "" because the empty path fails to open.
            mopubVer = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.mopubSdk));
            if (mopubVer == null || "".equals(mopubVer)) {
                mopubVer = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.mopubSdkRwVer));

                if (mopubVer == null || "".equals(mopubVer)) {
                    mopubVer = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.mopubSdk513ver));
                }
            }

            sdkInfoMopub.setVerName(mopubVer);
            androidScanHelper.addValidAdInfo(sdkInfoMopub);
        } else if (checkMopub(destPath)) {

            sdkInfo.setName(AndroidAdConst.MOPUB_NET);
            androidScanHelper.getCurrentResultBean().setMainIntergration(AndroidAdConst.MOPUB_NET);


            // Same three-file version fallback as the secondary MoPub entry above.
            ver = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.mopubSdk));
            if (ver == null || "".equals(ver)) {
                ver = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.mopubSdkRwVer));

                if (ver == null || "".equals(ver)) {
                    ver = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.mopubSdk513ver));
                }
            }


            sdkInfo.setVerName(ver);
            androidScanHelper.addValidAdInfo(sdkInfo);
        } else if (checkOpenUp(destPath)) {
            sdkInfo.setName(AndroidAdConst.OPENUP_NET);
            androidScanHelper.getCurrentResultBean().setMainIntergration(AndroidAdConst.OPENUP_NET);
            ver = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.openupSdk));
            sdkInfo.setVerName(ver);
            androidScanHelper.addValidAdInfo(sdkInfo);

        } else if (checkUpltv(destPath)) {

            sdkInfo.setName(AndroidAdConst.UPLTV_NET);
            androidScanHelper.getCurrentResultBean().setMainIntergration(AndroidAdConst.UPLTV_NET);
            ver = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.upSdk));
            sdkInfo.setVerName(ver);
            androidScanHelper.addValidAdInfo(sdkInfo);
        } else {
            // All three flags are computed and printed before deciding. IronSource is main only
            // when its SDK and adapters exist and no AppLovin mediation adapter does; otherwise
            // any AppLovin adapter makes MAX main. When neither holds, nothing is recorded.
            boolean existIronsourceSdk = checkIronsourceSDK(destPath);
            boolean existIronSourceAdapters = existIronSourceAdapters(destPath);
            boolean existApplovinAdapters = existApplovinAdapters(destPath);
            System.out.println("existIronsourceSdk:" + existIronsourceSdk);
            System.out.println("existIronSourceAdapters:" + existIronSourceAdapters);
            System.out.println("existApplovinAdapters:" + existApplovinAdapters);

            if (existIronsourceSdk && existIronSourceAdapters && !existApplovinAdapters) {
                sdkInfo.setName(AndroidAdConst.IronSource_NET);
                androidScanHelper.getCurrentResultBean().setMainIntergration(AndroidAdConst.IronSource_NET);

                ver = readVerFromBuildCfg(findPathFileWithName(destPath, AndroidAdConst.ironsourceSdk));
                sdkInfo.setVerName(ver);
                androidScanHelper.addValidAdInfo(sdkInfo);
            } else if (existApplovinAdapters(destPath)) {
                sdkInfo.setName(AndroidAdConst.MAX_NET);
                androidScanHelper.getCurrentResultBean().setMainIntergration(AndroidAdConst.MAX_NET);
                // Instead of a version read, MAX gets a fixed note pointing to the AppLovin entry.
                sdkInfo.setVerName("版本参见Applovin 联盟");
                androidScanHelper.addValidAdInfo(sdkInfo);
            }
        }
    }

    /**
     * 联盟广告平台扫描
     *
     * @param destPath
     * @param tag
     * @param androidScanHelper
     */
    public static void scanAdnetworks(String destPath, String tag, AndroidScanHelper androidScanHelper) {
        // Reports one ad network named by tag; when the first path is missing, or no path is
        // configured, the entry is still added, with no version set.
        AndroidScanResultBean.SdkInfo sdkInfo = new AndroidScanResultBean.SdkInfo();
        sdkInfo.setName(tag);
        sdkInfo.setMainIntegration(false);
        boolean isAdExist = false;
        String ver = "版本未知";

        String extra = ""; //ironsource 的版本路径取决于命中的类路径
        String[] paths = AndroidAdConst.getNetworkPathFromTag(tag);
        // 只检查第一个路径
        if (paths.length > 0) {
            String p = paths[0];
            isAdExist = checkClassExist(destPath, p);
            sdkInfo.setKeyClassExisted(isAdExist);
            // For IronSource the matched path is passed on, because the location of its version
            // file depends on which class path hit.
            if (tag.equals(AndroidAdConst.IRONSOURCE_AD) && isAdExist) {
                extra = p;
            }
        }

        if (!isAdExist) {
            androidScanHelper.addValidAdInfo(sdkInfo);
            return;
        }

        // Only the first version path is used. IronSource and Mintegral read the first quoted
        // VERSION value; other networks go through the BuildConfig or const-string reader. An
        // empty result becomes the unknown-version label.
        String[] verPath = AndroidAdConst.getVerPathFromTag(tag, extra);
        String vp = verPath.length > 0 ? verPath[0] : "";
        if (!"".equals(vp)) {
            if (tag.equals(AndroidAdConst.IRONSOURCE_AD) || tag.equals(AndroidAdConst.MINTEGRAL_AD)) {
                String absPath = findPathFileWithName(destPath, vp);
                File file = new File(absPath);
                if (!file.exists()) {
                    ver = "";
                } else {
                    ver = readIronSourceVer(absPath);
                }
            } else {
                ver = readVerFromBuildCfg(destPath, vp);
            }
        }
        sdkInfo.setVerName("".equals(ver) ? "版本未知" : ver);
        androidScanHelper.addValidAdInfo(sdkInfo);
    }

    @Deprecated
    public static List<AndroidScanKeyWord> generateScanBean() {
        // Builds the keyword list in code, not from the JSON file: one VALID_AD file keyword per
        // constant ad, then INVALID_AD file keywords, NOT_AD content keywords that skip ad and
        // system libraries, NOT_AD file keywords and an analysis keyword. Each JSON section comes
        // from Config and is parsed with Gson.
        List<AndroidScanKeyWord> result = new ArrayList<AndroidScanKeyWord>();

        for (String name : AndroidAdConst.getAllAd()) {
            AndroidScanKeyWord keyWord = new AndroidScanKeyWord();
            keyWord.setName(name);
            keyWord.setAdType(AdType.VALID_AD);
            keyWord.setScanType(ScanType.FILE_SEARCH);
            keyWord.setFilePathList(Arrays.asList(AndroidAdConst.getNetworkPathFromTag(name)));
            keyWord.setVersionPathList(Arrays.asList(AndroidAdConst.getVerPathFromTag(name)));
            result.add(keyWord);
        }

        // invalidAds
        String invalidAdsStr = Config.getInvalidAds();
        Gson gson = new Gson();
        // A null parse result prints an error and skips only that section; the rest of the list is
        // still built.
        InvalidAds invalidAds = gson.fromJson(invalidAdsStr, InvalidAds.class);
        if (invalidAds != null) {
            List<InvalidAds.KeyWordInfo> keyWordInfos = invalidAds.getList();
            for (InvalidAds.KeyWordInfo keyWordInfo : keyWordInfos) {
                AndroidScanKeyWord keyWord = new AndroidScanKeyWord();
                keyWord.setName(keyWordInfo.getDescription());
                keyWord.setAdType(AdType.INVALID_AD);
                keyWord.setScanType(ScanType.FILE_SEARCH);
                keyWord.setFilePathList(keyWordInfo.getKeywords());
                result.add(keyWord);
            }
        } else {
            System.out.println("解析invalidAds json str error！！");
        }

        // content
        String contentsstr = Config.getContents();
        InvalidAds c = gson.fromJson(contentsstr, InvalidAds.class);
        if (c != null) {
            List<InvalidAds.KeyWordInfo> keyWordInfos = c.getList();
            for (InvalidAds.KeyWordInfo keyWordInfo : keyWordInfos) {
                AndroidScanKeyWord keyWord = new AndroidScanKeyWord();
                keyWord.setName(keyWordInfo.getDescription());
                keyWord.setAdType(AdType.NOT_AD);
                keyWord.setScanType(ScanType.CONTENT_SEARCH);
                keyWord.setIgnoreAdLib(true);
                keyWord.setIgnoreSystemLib(true);
                keyWord.setContent(keyWordInfo.getKeywords());
                result.add(keyWord);
            }
        } else {
            System.out.println("解析content json str error！！");
        }

        // files
        String filesstr = Config.getFiles();
        InvalidAds files = gson.fromJson(filesstr, InvalidAds.class);
        if (files != null) {
            List<InvalidAds.KeyWordInfo> keyWordInfos = files.getList();
            for (InvalidAds.KeyWordInfo keyWordInfo : keyWordInfos) {
                AndroidScanKeyWord keyWord = new AndroidScanKeyWord();
                keyWord.setName(keyWordInfo.getDescription());
                keyWord.setAdType(AdType.NOT_AD);
                keyWord.setScanType(ScanType.FILE_SEARCH);
                keyWord.setFilePathList(keyWordInfo.getKeywords());
                result.add(keyWord);
            }
        } else {
            System.out.println("解析content json str error！！");
        }

        // analysis
        AndroidScanKeyWord keyWord = new AndroidScanKeyWord();
        keyWord.setName("analysis");
        keyWord.setAdType(AdType.NOT_AD);
        keyWord.setScanType(ScanType.FILE_SEARCH);
        keyWord.setFilePathList(Collections.singletonList("com/aly/analysis/analysiscore/BuildConfig.smali"));
        keyWord.setVersionPathList(Collections.singletonList("com/aly/analysis/analysiscore/BuildConfig.smali"));
        result.add(keyWord);

        // 输出扫描关键字
        System.out.println("scan word-----------------");
        // Prints the finished list in the AndroidScanKewordList JSON shape that
        // generateAndroidKeywordList reads, so the output can serve as a keyword file.
        AndroidScanKewordList scanKewordList = new AndroidScanKewordList();
        scanKewordList.setList(result);
        String resultStr = gson.toJson(scanKewordList);
        System.out.println(resultStr);

        return result;

    }

    public static String getDefaultAndroidConfigPath() {
        // Resolved against DirManager's current bin directory on every call.
        return DirManager.getInstance().getCurrBinDir() + "default_android_keyword.json";
    }

    @Deprecated
    public static boolean isUerAndroidConfigExisted() {
        // Always returns false.
        return false;
    }

    public static String getAndroidConfigPath() {
        // Always resolves to the default keyword file path.
        return ApkScannerHelper.getDefaultAndroidConfigPath();
    }


    public static Map<String, List<String>> checkSoFile(String dest) {
        // Both keys, v7 and v8, are always present, and a missing ABI folder leaves its list
        // empty; the lists hold bare file names from lib/armeabi-v7a and lib/arm64-v8a only.
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        List<String> armv7list = new ArrayList<String>();
        List<String> armv8list = new ArrayList<String>();
        result.put("v7", armv7list);
        result.put("v8", armv8list);

        if (!dest.endsWith(File.separator)) {
            dest = dest + File.separator;
        }

        File armv8 = new File(dest + "lib" + File.separator + "arm64-v8a" + File.separator);
        File armv7 = new File(dest + "lib" + File.separator + "armeabi-v7a" + File.separator);


        if (armv7.exists() && armv7.isDirectory()) {
            try {
                // requireNonNull turns a failed listing into a NullPointerException, which is
                // caught and printed, leaving that list empty.
                for (File f : Objects.requireNonNull(armv7.listFiles())) {
                    armv7list.add(f.getName());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        }

        if (armv8.exists() && armv8.isDirectory()) {
            try {
                for (File f : Objects.requireNonNull(armv8.listFiles())) {
                    armv8list.add(f.getName());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }


        return result;
    }

    public static List<AndroidScanKeyWord> generateAndroidKeywordList() {
        AndroidScanKewordList result = null;
        Gson gson = new Gson();
        String filePath = getAndroidConfigPath();

        StringBuilder stringBuilder = new StringBuilder();
        // Reads the whole file before parsing; a Gson exception and a null result both print the
        // path and return null, so callers must handle null.
        stringBuilder.append(MTUtils.readStrFromFile(new File(filePath)));

        try {
            result = gson.fromJson(stringBuilder.toString(), AndroidScanKewordList.class);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("read object from json file  error : " + filePath);
            return null;
        }

        if (result == null) {
            System.err.println("read object from json file  error : " + filePath);
            return null;
        }

        return result.getList();
    }

    /**
     * Same as the no-argument form, but parses the given file instead of the default keyword file.
     */
    public static List<AndroidScanKeyWord> generateAndroidKeywordList(String filePath) {
        AndroidScanKewordList result = null;
        Gson gson = new Gson();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(MTUtils.readStrFromFile(new File(filePath)));

        try {
            result = gson.fromJson(stringBuilder.toString(), AndroidScanKewordList.class);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("read object from json file  error : " + filePath);
            return null;
        }

        if (result == null) {
            System.err.println("read object from json file  error : " + filePath);
            return null;
        }

        return result.getList();
    }

    public static void scan(List<AndroidScanKeyWord> scanKeyWords, String destPath, AndroidScanHelper androidScanHelper) {
        // A null or empty list returns at once, which also skips the Firebase check.
        if (scanKeyWords == null || scanKeyWords.size() == 0) {
            System.err.println("解析配置为空！");
            return;
        }

        // Keywords are processed in list order; any scan type other than FILE_SEARCH or
        // CONTENT_SEARCH is skipped.
        for (AndroidScanKeyWord keyWord : scanKeyWords) {
            if (keyWord.getScanType() == ScanType.FILE_SEARCH) {
                scanPath(keyWord, destPath, androidScanHelper);
            } else if (keyWord.getScanType() == ScanType.CONTENT_SEARCH) {
                scanContent(keyWord, destPath, androidScanHelper);
            }
        }

        // Runs once, after all keywords have been processed.
        scanFirebaseCrashSDK(destPath, androidScanHelper);
    }

    public static void scanFirebaseCrashSDK(String destPath, AndroidScanHelper androidScanHelper) {
        AndroidScanResultBean.SdkInfo sdkInfo = new AndroidScanResultBean.SdkInfo();
        sdkInfo.setName("Firebase Crashlytics SDK");
        sdkInfo.setMainIntegration(false);

        if (!destPath.endsWith(File.separator)) {
            destPath = destPath + File.separator;
        }
        // The existence of unknown/firebase-crashlytics.properties marks the SDK as present, and
        // the whole file text is stored unparsed as its version.
        File crashFile = new File(destPath + "unknown" + File.separator + "firebase-crashlytics.properties");
        if (!crashFile.exists()) {
            sdkInfo.setKeyClassExisted(false);
        } else {
            sdkInfo.setKeyClassExisted(true);
            String str = MTUtils.readStrFromFile(crashFile);
            sdkInfo.setVerName(str);
        }
        // adSdk false marks this as a non-ad entry in the valid list.
        sdkInfo.setAdSdk(false);

        androidScanHelper.addValidAdInfo(sdkInfo);
    }

    public static boolean existIronSourceAdapters(String destPath) {
        // Probes com/ironsource/adapters under every top-level directory; no SdkInfo is passed, so
        // no path is recorded.
        String ironAdapters = "com" + File.separator + "ironsource" + File.separator + "adapters";
        return checkFileOrDirExisted(ironAdapters, destPath, null);
    }

    public static boolean existApplovinAdapters(String destPath) {

        // True if any one of the five AppLovin mediation adapter packages exists; the || chain
        // stops at the first hit.
        String applovin_fb_adapter = "com" + File.separator + "applovin" + File.separator + "mediation" + File.separator + "adapters" + File.separator + "facebook";
        String applovin_admob_adapter = "com" + File.separator + "applovin" + File.separator + "mediation" + File.separator + "adapters" + File.separator + "google";
        String applovin_ir_adapter = "com" + File.separator + "applovin" + File.separator + "mediation" + File.separator + "adapters" + File.separator + "ironsource";
        String applovin_unity_adapter = "com" + File.separator + "applovin" + File.separator + "mediation" + File.separator + "adapters" + File.separator + "unityads";
        String applovin_vungle_adapter = "com" + File.separator + "applovin" + File.separator + "mediation" + File.separator + "adapters" + File.separator + "vungle";
        return checkFileOrDirExisted(applovin_fb_adapter, destPath, null)
                || checkFileOrDirExisted(applovin_admob_adapter, destPath, null)
                || checkFileOrDirExisted(applovin_ir_adapter, destPath, null)
                || checkFileOrDirExisted(applovin_unity_adapter, destPath, null)
                || checkFileOrDirExisted(applovin_vungle_adapter, destPath, null);
    }


    public static void scanPath(AndroidScanKeyWord scanKeyWord, String destPath, AndroidScanHelper androidScanHelper) {

        // Tries each configured path in order and keeps the first that exists; description gets
        // the configured path, while checkFileOrDirExisted stores the absolute one in filePath.
        AndroidScanResultBean.SdkInfo sdkInfo = new AndroidScanResultBean.SdkInfo();
        boolean isExisted = false;

        List<String> fileList = scanKeyWord.getFilePathList();
        if (fileList != null && fileList.size() > 0) {
            for (String path : fileList) {
                isExisted = checkFileOrDirExisted(path, destPath, sdkInfo);
                if (isExisted) {
                    sdkInfo.setDescription(path);
                    break;
                }
            }

        }

        sdkInfo.setKeyClassExisted(isExisted);
        sdkInfo.setName(scanKeyWord.getName());
        sdkInfo.setMainIntegration(false);

        // Any keyword not typed NOT_AD, whether valid or invalid ad, is marked as an ad SDK.
        sdkInfo.setAdSdk(scanKeyWord.getAdType() != AdType.NOT_AD);


        // Versions are looked up for present valid-ad or analysis keywords, and also whenever
        // version paths are configured, even if no key file was found; the first non-empty version
        // wins.
        if ((isExisted && (scanKeyWord.getAdType() == AdType.VALID_AD || scanKeyWord.getName().equals("analysis")))
                || (scanKeyWord.getVersionPathList() != null && scanKeyWord.getVersionPathList().size() > 0)) {
            List<String> verPathList = scanKeyWord.getVersionPathList();

            if (verPathList != null && verPathList.size() > 0) {
                for (String verpath : verPathList) {
                    String ver = scanVersion(scanKeyWord.getName(), verpath, destPath);
                    if (!ver.equals("")) {
                        sdkInfo.setVerName(ver);
                        break;
                    }
                }

            }

        }

        // INVALID_AD results go to the invalid list, VALID_AD to the valid list, the analysis
        // keyword to the trace SDK slot, and every other keyword to the searched-files list with
        // its invalid type.
        if (scanKeyWord.getAdType() == AdType.INVALID_AD) {
            androidScanHelper.addinvalidAdInfo(sdkInfo);
        } else if (scanKeyWord.getAdType() == AdType.VALID_AD) {
            androidScanHelper.addValidAdInfo(sdkInfo);
        } else if (scanKeyWord.getName().equals("analysis")) {
            androidScanHelper.setTraceSdk(sdkInfo);
        } else {
            sdkInfo.setInvalidType(scanKeyWord.getInvalidType());
            androidScanHelper.addSearchFile(sdkInfo);
        }

    }

    /**
     * @param adName
     * @param filePath
     * @param destPath
     * @return
     */
    public static String scanVersion(String adName, String filePath, String destPath) {
        String ver = "";
        // IronSource and Mintegral take the first quoted value on a VERSION line of the located
        // file; other names use readVerFromBuildCfg(dest, path). The result is "" when nothing is
        // found.
        if (adName.equals(AndroidAdConst.IRONSOURCE_AD) || adName.equals(AndroidAdConst.MINTEGRAL_AD)) {
            String absPath = findPathFileWithName(destPath, filePath);
            File file = new File(absPath);
            if (!file.exists()) {
                ver = "";
            } else {
                ver = readIronSourceVer(absPath);
            }
        } else {
            ver = readVerFromBuildCfg(destPath, filePath);

        }
        return ver;
    }

    /**
     * @param scanKeyWord 扫描关键字
     * @param smaliPath   解包文件目录
     */
    public static void scanContent(AndroidScanKeyWord scanKeyWord, String smaliPath, AndroidScanHelper androidScanHelper) {
        if (!smaliPath.endsWith(File.separator)) {
            smaliPath = smaliPath + File.separator;
        }

        File smaliDir = new File(smaliPath);
        File[] files = smaliDir.listFiles();
        for (File d : files != null ? files : new File[0]) {
            // Searches only the top-level smali* directories and the top-level
            // AndroidManifest.xml; res, lib and other folders are never searched.
            if ((d.isDirectory() && d.getName().contains("smali"))
                    || (d.isFile() && d.getName().equals("AndroidManifest.xml"))
            ) {

                scanContent(scanKeyWord.getContent(), d, scanKeyWord.getName(), scanKeyWord, androidScanHelper);

            }
        }
    }


    public static void scanContent(List<String> contentList, File file, String name, AndroidScanKeyWord keyWord, AndroidScanHelper androidScanHelper) {

        // Each content string walks the whole tree again, so a file that holds several strings
        // yields one result per string.
        for (String c : contentList) {
            scanConentFromDir(c, file, name, keyWord, androidScanHelper);
        }
    }

    private static boolean isAdsLib(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        String name = dir.getName();
        // A directory counts as an ad library only if its name is in this list and its parent is
        // named com or smali_assets; e.g. smali/com/facebook is skipped, but smali/org/facebook is
        // not.
        String[] adsName = {"adcolony", "applovin", "chartboost", "facebook", "google", "unity3d", "vungle", "mintegral", "mopub", "audience_network",
                "ironsource", "mss", "aly", "tapjoy", "unity", "appsflyer", "adjust"};
        for (String n : adsName) {
            if (((dir.getParentFile().getName().equals("com") || dir.getParentFile().getName().equals("smali_assets")) && name.equals(n))) {
                return true;
            }
        }

        return false;

    }

    private static boolean isSystemLib(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        String name = dir.getName();
        // Matched by name alone at any depth, so smali/com/example/android is skipped just like
        // smali/android.
        String[] systemLibNames = {"android", "androidx", "kotlin", "kotlinx", "okhttp3", "okio", "retrofit2"};
        for (String n : systemLibNames) {
            if (name.equals(n)) {
                return true;
            }
        }

        return false;

    }

    private static boolean isIgnoreDir(File dir, AndroidScanKeyWord keyWord) {
        // Each check applies only when the keyword enables it, and either one is enough to skip
        // the directory and everything under it.
        boolean ignoredAdsLib = false;
        if (keyWord.isIgnoreAdLib()) {
            ignoredAdsLib = isAdsLib(dir);
        } else {
            ignoredAdsLib = false;
        }

        boolean ignoredSystemLib = false;
        if (keyWord.isIgnoreSystemLib()) {
            ignoredSystemLib = isSystemLib(dir);
        } else {
            ignoredSystemLib = false;
        }

        return ignoredAdsLib || ignoredSystemLib;

    }

    /**
     * @param content 搜索字符串
     * @param file    smali文件或dir
     * @param name    关键字描述
     * @param keyWord
     */
    public static void scanConentFromDir(String content, File file, String name, AndroidScanKeyWord keyWord, AndroidScanHelper androidScanHelper) {
        AndroidScanResultBean.SearchContentResult searchContentResult = new AndroidScanResultBean.SearchContentResult();
        searchContentResult.setContentExisted(false);
        if (file.isDirectory()) {
            // The ignore test runs on every directory on the way down, not just the top one; files
            // are never ignored by it.
            if (isIgnoreDir(file, keyWord)) {
                //是广告、三方库、系统，不扫描。
                return;
            }

            for (File f : Objects.requireNonNull(file.listFiles())) {
                scanConentFromDir(content, f, name, keyWord, androidScanHelper);
            }
        } else if (file.isFile()) {
            String line = "";

            try {
                InputStream is = new FileInputStream(file.getAbsolutePath());
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String str = null;

                // Case-insensitive substring match; only the first matching line of a file is
                // kept, so at most one result is added per file per content string.
                while ((str = reader.readLine()) != null) {
                    if (str.toLowerCase().contains(content.toLowerCase())) {
                        line = str;
                        break;
                    }
                }

                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A read error before any match is printed and leaves line empty, so nothing is
            // reported for that file.
            if (!"".equals(line)) {
                searchContentResult.setContent(content);
                searchContentResult.setDescripton(name);
                searchContentResult.setContent_line(line);
                searchContentResult.setContentExisted(true);
                searchContentResult.setFileAbsoultePath(file.getAbsolutePath());
                searchContentResult.setInvalidType(keyWord.getInvalidType());
                androidScanHelper.addSearchContent(searchContentResult);
            }
        }
    }


    /**
     * @param path      相对路径，如：com/facebook/ads/AdListener.smali 、com/facebook/ads
     * @param smaliPath 解包目录，在其下的各个目录（如smali、smali_assets、smali_classes2）中查找
     * @return
     * @Description 判断指定文件或目录是否存在
     */
    public static boolean checkFileOrDirExisted(String path, String smaliPath, AndroidScanResultBean.SdkInfo sdkInfo) {

        // Paths not ending in .smali or .xml are treated as package names, with dots turned into
        // separators, so com.facebook.ads becomes com/facebook/ads; paths ending in .smali keep
        // their dots and must already use slashes. Both slash kinds then become the platform
        // separator.
        if (!path.endsWith(".smali") && !path.endsWith(".xml")) {
            path = path.replace(".", File.separator);
        }
        path = path.replace("/", File.separator);
        path = path.replace("\\", File.separator);

        if (!smaliPath.endsWith(File.separator)) {
            smaliPath = smaliPath + File.separator;
        }
        File smaliDir = new File(smaliPath);
        File[] files = smaliDir.listFiles();
        boolean isclassexist = false;
        // Unlike checkClassExist, this probes every top-level directory, not only smali ones, and
        // a directory counts as well as a file; the first hit is printed and, when sdkInfo is
        // given, stored as its file path.
        for (File d : files != null ? files : new File[0]) {
            if (d.isDirectory()) {
                String p = d.getAbsolutePath();
                if (!p.endsWith(File.separator)) {
                    p = p + File.separator;
                }

                File file = new File(p + path);
                if (file.exists()) {
                    System.out.println("exist path:" + file.getAbsolutePath());
                    if (sdkInfo != null) {
                        sdkInfo.setFilePath(file.getAbsolutePath());
                    }

                    isclassexist = true;
                    return isclassexist;
                }
            }
        }
        return isclassexist;
    }
}
