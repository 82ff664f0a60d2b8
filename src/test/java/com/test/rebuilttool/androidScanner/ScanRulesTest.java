/*
 * Tests the Android scan rules one at a time on small smali trees written into a temp folder:
 * native library matching across ABIs, picking the main mediation from the SDK classes present,
 * keyword search with ad and system library filters, and version comparison. Each scan gets a new
 * started helper, so each assertion reads the bean of one scan only.
 */
package com.test.rebuilttool.androidScanner;

import com.test.rebuilttool.beans.AndroidScanKeyWord;
import com.test.rebuilttool.beans.AndroidScanResultBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScanRulesTest {

    @TempDir
    File dir;

    /**
     * Every helper is started with onStart before use, as the scan code expects.
     */
    private static AndroidScanHelper helper() {
        AndroidScanHelper helper = new AndroidScanHelper();
        helper.onStart();
        return helper;
    }

    private void write(String path, String content) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
    }

    private static String buildConfig(String field, String value) {
        return ".field public static final " + field + ":Ljava/lang/String; = \"" + value + "\"\n";
    }

    /**
     * Builds the ABI map setSoFiles takes; the lists are copied into ArrayList, so the helper does
     * not get immutable List.of lists.
     */
    private static Map<String, List<String>> so(List<String> v7, List<String> v8) {
        Map<String, List<String>> map = new HashMap<>();
        map.put("v7", new ArrayList<>(v7));
        map.put("v8", new ArrayList<>(v8));
        return map;
    }

    /**
     * Files under dir that this process still holds open.
     */
    private int openFiles() throws IOException {
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // The link target is compared to the real path of the temp folder, since the
                // folder may be reached through a symlink. A descriptor can close between listing
                // and reading, for example the one used to list the folder, so that IOException
                // only skips it.
                open += Files.readSymbolicLink(fd.toPath()).startsWith(dir.toPath().toRealPath()) ? 1 : 0;
            } catch (IOException closedMeanwhile) {
            }
        }
        return open;
    }

    @Test
    void soFilesMustBeTheSameForV7AndV8() {
        AndroidScanHelper helper = helper();
        // Same names in another order still count as correct, so only the set of libraries
        // matters.
        helper.setSoFiles(so(List.of("libgame.so", "libil2cpp.so"), List.of("libil2cpp.so", "libgame.so")));
        assertTrue(helper.getCurrentResultBean().isSoCorrect());
        helper.setSoFiles(so(List.of("libgame.so", "libil2cpp.so"), List.of("libgame.so", "libmain.so")));
        assertFalse(helper.getCurrentResultBean().isSoCorrect());
        // An empty v8 list fails, and so do two empty lists; having no libraries is not treated as
        // a match.
        helper.setSoFiles(so(List.of("libgame.so"), List.of()));
        assertFalse(helper.getCurrentResultBean().isSoCorrect());
        helper.setSoFiles(so(List.of(), List.of()));
        assertFalse(helper.getCurrentResultBean().isSoCorrect());
    }

    @Test
    void mainMediationIsChosenFromTheSdkClassesPresent() throws Exception {
        // FLAVOR in the SDK BuildConfig becomes the platform and VERSION_NAME becomes the version.
        write("ms/smali/" + AndroidAdConst.msSdk, buildConfig("VERSION_NAME", "3.1.0") + buildConfig("FLAVOR", "gp"));
        write("ms/smali_classes2/" + AndroidAdConst.mopubSdk513, "");
        write("ms/smali_classes2/" + AndroidAdConst.mopubSdk513ver, buildConfig("VERSION_NAME", "5.13.1"));
        AndroidScanHelper helper = helper();
        ApkScannerHelper.scanMainNet(new File(dir, "ms").getPath(), helper);
        AndroidScanResultBean bean = helper.getCurrentResultBean();
        assertEquals(AndroidAdConst.MS_NET, bean.getMainIntergration());
        assertEquals("gp", bean.getPlatform());
        assertEquals("3.1.0", bean.getValidSdkInfoList().get(0).getVerName());
        // The main SDK comes first in the valid list; the second SDK found is listed too but not
        // marked as main.
        assertEquals(AndroidAdConst.MOPUB_NET, bean.getValidSdkInfoList().get(1).getName());
        assertEquals("5.13.1", bean.getValidSdkInfoList().get(1).getVerName());
        assertFalse(bean.getValidSdkInfoList().get(1).isMainIntegration());

        write("is/smali/" + AndroidAdConst.ironsourceSdk, buildConfig("VERSION_NAME", "7.2.1"));
        write("is/smali/com/ironsource/adapters/admob/AdMobAdapter.smali", "");
        helper = helper();
        ApkScannerHelper.scanMainNet(new File(dir, "is").getPath(), helper);
        assertEquals(AndroidAdConst.IronSource_NET, helper.getCurrentResultBean().getMainIntergration());
        assertEquals("7.2.1", helper.getCurrentResultBean().getValidSdkInfoList().get(0).getVerName());

        // Adding this adapter class to the same tree moves the main mediation from IronSource_NET
        // to MAX_NET.
        write("is/smali/com/applovin/mediation/adapters/ironsource/IronSourceMediationAdapter.smali", "");
        helper = helper();
        ApkScannerHelper.scanMainNet(new File(dir, "is").getPath(), helper);
        assertEquals(AndroidAdConst.MAX_NET, helper.getCurrentResultBean().getMainIntergration());
        // Every smali file read by scanMainNet must be closed by now.
        assertEquals(0, openFiles());
    }

    @Test
    void contentSearchSkipsAdAndSystemLibrariesWhenAsked() throws Exception {
        String call = "    invoke-static {v0}, Lcom/appsflyer/AppsFlyerLib;->setCustomerUserId(Ljava/lang/String;)V";
        write("apk/smali/com/game/Main.smali", call);
        write("apk/smali/com/facebook/ads/Internal.smali", call);
        write("apk/smali_classes2/androidx/core/Compat.smali", call);
        write("apk/AndroidManifest.xml", "<manifest/>");
        AndroidScanKeyWord keyWord = new AndroidScanKeyWord();
        keyWord.setName("setCustomerID");
        // The keyword is in lower case but still matches the mixed-case call in the smali, so
        // matching ignores case.
        keyWord.setContent(List.of("appsflyerlib;->setCustomerUserId"));
        keyWord.setIgnoreAdLib(true);
        keyWord.setIgnoreSystemLib(true);
        AndroidScanHelper helper = helper();
        ApkScannerHelper.scanContent(keyWord, new File(dir, "apk").getPath(), helper);
        List<AndroidScanResultBean.SearchContentResult> results = helper.getCurrentResultBean().getSearchContentResults();
        // With both filters on, the copies under the ad SDK package and under androidx are
        // skipped, leaving only the game class.
        assertEquals(1, results.size());
        assertTrue(results.get(0).getFileAbsoultePath().endsWith("com/game/Main.smali"));
        assertEquals(call, results.get(0).getContent_line());

        keyWord.setIgnoreAdLib(false);
        keyWord.setIgnoreSystemLib(false);
        helper = helper();
        ApkScannerHelper.scanContent(keyWord, new File(dir, "apk").getPath(), helper);
        // With both filters off, all three smali files match; the manifest has no match.
        assertEquals(3, helper.getCurrentResultBean().getSearchContentResults().size());
    }

    @Test
    void compareVersionPadsTheShorterVersion() {
        assertTrue(Anaysis.compareVersion("4.0.0.6", "4.1"));
        // Equal versions after padding, 6.5.0 against 6.5.0, also give true.
        assertTrue(Anaysis.compareVersion("6.5", "6.5.0"));
        assertFalse(Anaysis.compareVersion("6.5.3", "6.5"));
        assertFalse(Anaysis.compareVersion("3.0.0", "2.10.0"));
        // Parts are compared as numbers, so 9 is lower than 10 and 2.9.9 is older than 2.10.0.
        assertTrue(Anaysis.compareVersion("2.9.9", "2.10.0"));
        // An empty second version gives false.
        assertFalse(Anaysis.compareVersion("3.0.0", ""));
    }
}
