/*
 * Runs the public WebScanner end to end on an APK, an AAB and an IPA built in a fixed folder and
 * checks the package, ad SDK, normal SDK and invalid item beans each scan returns. One scanner
 * with one work folder is used for all scans, so its log file collects every scan in order. The
 * test also checks that a scan redirects System.out into that log, that missing input files give
 * null instead of an exception, and that no .ascii file is left open afterwards.
 */
package com.test.rebuilttool;

import brut.androlib.Androlib;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import webapi.WebScanner;
import webapi.beans.AdSdkInfo;
import webapi.beans.AndroidScanResult;
import webapi.beans.InvalidItemInfo;
import webapi.beans.IosScanResult;
import webapi.beans.NormalSdkInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebScannerTest {

    /**
     * Saved before any scan, because a scan points System.out at its log file and later tests
     * would otherwise print into it.
     */
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;

    @AfterEach
    void restoreStreams() {
        System.setOut(out);
        System.setErr(err);
    }

    /**
     * Finds a result by name across the three bean types; normal SDK items are also named by
     * getAdName, and any other type would fail the cast. Throws AssertionError naming the item
     * when it is absent, so the test fails with a readable message.
     */
    private static <T> T item(List<T> items, String name) {
        for (T item : items) {
            String itemName = item instanceof AdSdkInfo ? ((AdSdkInfo) item).getAdName()
                    : item instanceof NormalSdkInfo ? ((NormalSdkInfo) item).getAdName() : ((InvalidItemInfo) item).getName();
            if (name.equals(itemName)) {
                return item;
            }
        }
        throw new AssertionError(name + " not in results");
    }

    @Test
    void scansApkAabAndIpaIntoResultBeans() throws Exception {
        // A fixed folder under target is used instead of a temp folder, so it is wiped first to
        // keep files from earlier runs out of the scan.
        File dir = new File("target/web-test");
        MTUtils.deleteDir(dir);
        dir.mkdirs();
        String bin = DirManager.getInstance().getCurrBinDir();
        File apk = Fixtures.apk(dir, "demo", Fixtures.PKG);
        File aab = Fixtures.aab(dir, "bundle");
        File ipa = Fixtures.ipa(dir, "demo");
        File lock = new File(dir, "Podfile.lock");
        // The two pods and versions written here are what the iOS assertions later expect, 9.2.0
        // and 7.2.1.2.
        Files.writeString(lock.toPath(), "PODS:\n  - Google-Mobile-Ads-SDK (9.2.0)\n  - IronSourceSDK (7.2.1.2)\n");
        // One SKAdNetwork identifier in a plist; the IPA scan is expected to mark the IDs as wrong
        // and name this one in its error text.
        NSDictionary skid = new NSDictionary();
        skid.put("SKAdNetworkIdentifier", "4dzt52r2t5.skadnetwork");
        NSDictionary plist = new NSDictionary();
        plist.put("SKAdNetworkItems", new NSArray(skid));
        File skids = new File(dir, "Info.plist");
        PropertyListParser.saveAsXML(plist, skids);
        WebScanner scanner = new WebScanner(new File(dir, "work").getAbsolutePath());

        AndroidScanResult result = scanner.scanApk(apk.getAbsolutePath(), bin + "default_android_keyword.json");
        assertEquals(Fixtures.PKG, result.getPackageInfo().getPackageName());
        assertTrue(result.getPackageInfo().isSoCorrect());
        AdSdkInfo facebook = item(result.getAdSdkItems(), "facebook");
        assertTrue(facebook.isVaild());
        assertEquals("6.2.0", facebook.getVer());
        assertEquals("SDK未接入", item(result.getAdSdkItems(), "admob").getSolution());
        NormalSdkInfo trace = item(result.getNormalSdkItems(), "TraceSDK");
        assertEquals("4.1.0.2", trace.getVer());
        assertTrue(trace.getSolution().contains("缺少与AppsFlyerSDK互传的设置"));
        assertEquals(InvalidItemInfo.InvalidType.PERMISSION, item(result.getInvalidItems(), "READ_PHONE_STATE 敏感权限").getType());
        // Each scan writes its log to work/log.log under the scanner's work folder.
        assertTrue(Files.readString(new File(dir, "work/log.log").toPath()).contains("scan apk end"));
        // After the scan System.out still writes into the log, so this byte becomes the end of its
        // last line, behind a prefix that ends in a space.
        System.out.write('Z');
        List<String> log = Files.readAllLines(new File(dir, "work/log.log").toPath());
        assertTrue(log.get(log.size() - 1).endsWith(" Z"), log.get(log.size() - 1));
        // A missing APK yields null, not an exception.
        assertNull(scanner.scanApk(new File(dir, "missing.apk").getAbsolutePath(), bin + "default_android_keyword.json"));

        File old = Fixtures.apk(dir, "old", Fixtures.PKG);
        Fixtures.write(new File(dir, "old_src/smali"), Map.of(
                "com/aly/analysis/analysiscore/BuildConfig.smali", Fixtures.smaliClass("com/aly/analysis/analysiscore/BuildConfig",
                        Fixtures.versionField("VERSION_NAME", "4.0.0.1")),
                "com/game/Af.smali", Fixtures.smaliClass("com/game/Af", ".method public static init()V\n    .registers 1\n"
                        + "    const/4 v0, 0x0\n    invoke-static {v0}, Lcom/aly/sdk/ALYAnalysis;->setAFId(Ljava/lang/String;)V\n"
                        + "    return-void\n.end method\n")));
        // The build folder is removed before rebuilding so the new APK comes from the edited
        // smali.
        MTUtils.deleteDir(new File(dir, "old_src/build"));
        new Androlib().build(new File(dir, "old_src"), old);
        NormalSdkInfo oldTrace = item(scanner.scanApk(old.getAbsolutePath(), bin + "default_android_keyword.json").getNormalSdkItems(), "TraceSDK");
        assertEquals("4.0.0.1", oldTrace.getVer());
        // A version this low makes the item invalid, and its solution text reports that.
        assertFalse(oldTrace.isVaild());
        assertEquals("统计包版本过低", oldTrace.getSolution());

        // The AAB scan also needs a keystore and bundletool path, and must find the same package
        // and ad version as the APK.
        AndroidScanResult aabResult = scanner.scanAab(aab.getAbsolutePath(), bin + "default_android_keyword.json",
                DirManager.getAvidlyKeyStorePath(), DirManager.getBundletoolPath());
        assertEquals(Fixtures.PKG, aabResult.getPackageInfo().getPackageName());
        assertEquals("6.2.0", item(aabResult.getAdSdkItems(), "facebook").getVer());

        // The iOS scan takes the pod lock file, the iOS keyword file and the plist that holds the
        // SKAdNetwork IDs.
        IosScanResult ios = scanner.scanIpa(ipa.getAbsolutePath(), lock.getAbsolutePath(), bin + "default_ios_keywords", skids.getPath());
        assertEquals("com.demo.ios", ios.getPackageInfo().getPackageName());
        assertEquals("1.4", ios.getPackageInfo().getVerName());
        assertFalse(ios.getPackageInfo().isSkAdNetworkIDCorrect());
        assertTrue(ios.getPackageInfo().getSkAdNetworkIDErrorInfo().contains("4dzt52r2t5.skadnetwork"));
        assertEquals("9.2.0", item(ios.getAdSdkItems(), "Admob").getVer());
        AdSdkInfo ironSource = item(ios.getAdSdkItems(), "IronSource SDK");
        assertTrue(ironSource.isMainIntergation() && "7.2.1.2".equals(ironSource.getVer()));
        assertTrue(item(ios.getNormalSdkItems(), "AppsFlyerSDK").isVaild());
        assertTrue(item(ios.getInvalidItems(), "UPLTV关键字").getScanFile().contains("iOS_"));
        // A missing IPA with an empty lock path gives null and leaves a failure line in the same
        // log.
        assertNull(scanner.scanIpa(new File(dir, "missing.ipa").getAbsolutePath(), "", bin + "default_ios_keywords", skids.getPath()));
        assertTrue(Files.readString(new File(dir, "work/log.log").toPath()).contains("scan ipa failed:"));
        // Reads /proc/self/fd, which exists on Linux, to make sure the IPA scans closed every
        // .ascii file they opened.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith(".ascii"), "still open: " + fd.getCanonicalPath());
        }
    }
}
