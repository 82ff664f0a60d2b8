/*
 * Builds the app packages the scanner tests read, from inline text and bytes. apk writes a decoded
 * tree through write and has apktool's Androlib build it. aab calls apk first, then relinks that
 * tree's resources with aapt2 and packs them, with the apk's classes.dex, into a bundletool
 * module. ipa zips a binary Info.plist beside a generated executable. Every external tool goes
 * through run, which fails the test on a nonzero exit status.
 */
package com.test.rebuilttool;

import brut.androlib.Androlib;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.zeroturnaround.zip.ZipUtil;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Builds the packages the tests scan: an apk from a decoded folder (apktool), an aab (aapt2, bundletool), an ipa.
 */
class Fixtures {

    static final String PKG = "com.demo.app";
    /**
     * Written as the manifest meta-data value and as the plist GADApplicationIdentifier;
     * MainUITest serves the same value so the client and server ids agree.
     */
    static final String ADMOB_ID = "ca-app-pub-3940256099942544~3347511713";
    /**
     * Passed to aapt2 link with -I so the android: attributes in the manifest resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    static String manifest(String pkg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\">\n"
                + "    <uses-permission android:name=\"android.permission.INTERNET\"/>\n"
                + "    <uses-permission android:name=\"android.permission.READ_PHONE_STATE\"/>\n"
                + "    <application android:label=\"Demo\" android:networkSecurityConfig=\"@xml/nsc\">\n"
                + "        <meta-data android:name=\"com.google.android.gms.ads.APPLICATION_ID\" android:value=\"" + ADMOB_ID + "\"/>\n"
                + "        <meta-data android:name=\"applovin.sdk.key\" android:value=\"" + com.test.rebuilttool.androidScanner.Config.applovinKeys[0] + "\"/>\n"
                + "        <activity android:name=\"com.game.Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/></intent-filter></activity>\n"
                + "    </application>\n</manifest>\n";
    }

    /**
     * The name is a slash-separated type path such as com/game/Main, and the body is appended
     * after the .super line.
     */
    static String smaliClass(String name, String body) {
        return ".class public L" + name + ";\n.super Ljava/lang/Object;\n" + body;
    }

    /**
     * For example, versionField("VERSION_NAME", "6.2.0") declares a static final String
     * VERSION_NAME with the constant "6.2.0".
     */
    static String versionField(String field, String ver) {
        return ".field public static final " + field + ":Ljava/lang/String; = \"" + ver + "\"\n";
    }

    /**
     * An apk with a MAX mediation, facebook 6.2.0, the analysis sdk, matching .so files and an AppsFlyer call.
     */
    static File apk(File dir, String name, String pkg) throws Exception {
        // The decoded tree sits beside the output as name_src, and aab later reads its res folder
        // and manifest.
        File src = new File(dir, name + "_src");
        // Insertion order is kept, so the files are written in the order they are listed.
        Map<String, String> files = new LinkedHashMap<>();
        files.put("AndroidManifest.xml", manifest(pkg));
        files.put("res/xml/nsc.xml", "<network-security-config/>\n");
        files.put("res/values/attrs.xml", "<resources><attr name=\"demoColor\" format=\"color\"/></resources>\n");
        // versionCode 3 and minSdk 19 here match the values passed to aapt2 link in aab.
        files.put("apktool.yml", "version: 2.7.0\napkFileName: " + name + ".apk\nisFrameworkApk: false\nusesFramework:\n  ids:\n  - 1\n"
                + "sdkInfo:\n  minSdkVersion: '19'\n  targetSdkVersion: '30'\nversionInfo:\n  versionCode: '3'\n  versionName: '1.2'\n");
        // The BuildConfig VERSION_NAME of 6.2.0 is the version MainUITest expects for the facebook
        // entry.
        files.put("smali/com/facebook/ads/AudienceNetworkAds.smali", smaliClass("com/facebook/ads/AudienceNetworkAds", ""));
        files.put("smali/com/facebook/ads/BuildConfig.smali", smaliClass("com/facebook/ads/BuildConfig", versionField("VERSION_NAME", "6.2.0")));
        // The applovin SDK class plus its facebook adapter are what MainUITest relies on for the
        // MAX main integration.
        files.put("smali/com/applovin/sdk/AppLovinSdk.smali", smaliClass("com/applovin/sdk/AppLovinSdk", ""));
        files.put("smali/com/applovin/mediation/adapters/facebook/Adapter.smali",
                smaliClass("com/applovin/mediation/adapters/facebook/Adapter", ""));
        files.put("smali/com/aly/analysis/analysiscore/BuildConfig.smali",
                smaliClass("com/aly/analysis/analysiscore/BuildConfig", versionField("VERSION_NAME", "4.1.0.2")));
        // A static method that invokes setCustomerUserId on AppsFlyerLib, the line the content
        // search has to report.
        files.put("smali/com/game/Main.smali", smaliClass("com/game/Main", ".method public static init()V\n    .registers 1\n"
                + "    const/4 v0, 0x0\n    invoke-static {v0}, Lcom/appsflyer/AppsFlyerLib;->setCustomerUserId(Ljava/lang/String;)V\n"
                + "    return-void\n.end method\n"));
        // The same library file under two ABIs, a layout for which the test expects isSoCorrect.
        files.put("lib/arm64-v8a/libgame.so", "so");
        files.put("lib/armeabi-v7a/libgame.so", "so");
        write(src, files);
        File apk = new File(dir, name + ".apk");
        new Androlib().build(src, apk);
        return apk;
    }

    /**
     * An aab of the apk's dex and a manifest linked by aapt2, bundled by bundletool.
     */
    static File aab(File dir, String name) throws Exception {
        // All intermediate files go into name_aab, and only the .aab lands in dir.
        File work = new File(dir, name + "_aab");
        File apk = apk(work, name, PKG);
        File src = new File(work, name + "_src");
        run("aapt2", "compile", "--dir", src + "/res", "-o", work + "/res.zip");
        File linked = new File(work, "linked.zip");
        // --proto-format produces the protobuf manifest and resources that a bundle module holds,
        // rather than binary XML.
        run("aapt2", "link", "--proto-format", "-o", linked.getPath(), "-I", FRAMEWORK, "--version-code", "3",
                "--min-sdk-version", "19", "--manifest", src + "/AndroidManifest.xml", work + "/res.zip");
        File module = new File(work, "module");
        // bundletool expects the manifest at manifest/AndroidManifest.xml and the code under dex/,
        // so the linked output is rearranged into that layout before it is zipped.
        ZipUtil.unpack(linked, module);
        new File(module, "manifest").mkdirs();
        new File(module, "AndroidManifest.xml").renameTo(new File(module, "manifest/AndroidManifest.xml"));
        new File(module, "dex").mkdirs();
        // The dex is taken from the apktool-built apk rather than compiled a second time.
        ZipUtil.unpackEntry(apk, "classes.dex", new File(module, "dex/classes.dex"));
        ZipUtil.pack(module, new File(work, "base.zip"));
        File aab = new File(dir, name + ".aab");
        run("java", "-jar", DirManager.getBundletoolPath(), "build-bundle", "--modules=" + work + "/base.zip", "--output=" + aab);
        return aab;
    }

    /**
     * An ipa whose executable (over 2 MB) holds keywords, versions beside their tags and an upltv string.
     */
    static File ipa(File dir, String name) throws Exception {
        // The plist carries the second entry of Config.applovinKeys, while the manifest carries
        // the first.
        NSDictionary plist = new NSDictionary();
        plist.put("CFBundleIdentifier", "com.demo.ios");
        plist.put("CFBundleShortVersionString", "1.4");
        plist.put("CFBundleVersion", "14");
        plist.put("MinimumOSVersion", "11.0");
        plist.put("GADApplicationIdentifier", ADMOB_ID);
        plist.put("AppLovinSdkKey", com.test.rebuilttool.androidScanner.Config.applovinKeys[1]);
        NSDictionary item = new NSDictionary();
        item.put("SKAdNetworkIdentifier", "cstr6suwn9.skadnetwork");
        plist.put("SKAdNetworkItems", new NSArray(item));
        ByteArrayOutputStream exe = new ByteArrayOutputStream();
        // Each string is followed by 64 zero bytes so that it stands alone as a NUL-ended run.
        // "7.2.1" comes right after the IronSource init string, and MainUITest expects it as that
        // SDK's version.
        String[] strings = {"GADMobileAds", "afma-sdk-i-v9.1.0", "Initializing IronSource with appkey", "7.2.1",
                "IronSourceAds", "AppsFlyerLib", "setAppsFlyerId:", "upltv_banner_show", "FBSDKCoreKit"};
        for (String str : strings) {
            exe.write(str.getBytes(StandardCharsets.US_ASCII));
            exe.write(new byte[64]);
        }
        // Pads the executable past 2 MB: 2 * 1024 * 1024 + 1 = 2097153 zero bytes are added after
        // the strings.
        exe.write(new byte[2 * 1024 * 1024 + 1]);
        File ipa = new File(dir, name + ".ipa");
        // The entries sit under Payload/Demo.app. MainUITest checks that icon.png is not extracted
        // while the executable is.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(ipa))) {
            zos.putNextEntry(new ZipEntry("Payload/Demo.app/Info.plist"));
            zos.write(BinaryPropertyListWriter.writeToArray(plist));
            zos.putNextEntry(new ZipEntry("Payload/Demo.app/Demo"));
            zos.write(exe.toByteArray());
            zos.putNextEntry(new ZipEntry("Payload/Demo.app/icon.png"));
            zos.write(new byte[8]);
        }
        return ipa;
    }

    /**
     * Creates each parent folder first, then writes the entry's text to the file.
     */
    static void write(File dir, Map<String, String> files) throws Exception {
        for (Map.Entry<String, String> entry : files.entrySet()) {
            File file = new File(dir, entry.getKey());
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), entry.getValue());
        }
    }

    /**
     * The exit status is read from the static MTUtils.execResult right after exec returns. The
     * failure message carries the command and its output, and the output is returned so callers
     * can check it.
     */
    static String run(String... cmd) {
        String out = MTUtils.exec(cmd);
        assertEquals(0, MTUtils.execResult, String.join(" ", cmd) + "\n" + out);
        return out;
    }
}
