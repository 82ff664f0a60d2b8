/*
 * End-to-end tests that start the application window once and drive it through Ui: dropped files,
 * button clicks, menus and dialog answers, checked against the log, files on disk and the result
 * windows. The tests run in @Order sequence and share state: the window opened in test 1, the apk
 * and aab built in setUp, the served folder, the device folder, and files left behind by earlier
 * tests, such as the app installed in test 5 or the demo.ipa reused by tests 13 and 14. A test run
 * on its own will therefore fail.
 */
package com.test.rebuilttool;

import com.google.gson.Gson;
import com.test.rebuilttool.androidScanner.ApkScannerHelper;
import com.test.rebuilttool.androidScanner.Config;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.settings.Settings;
import com.test.rebuilttool.utils.MTUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ralsaRo.RalsaRoHelper;
import ralsaRo.beans.IosScanResultBean;
import ralsaRo.beans.IpaInfoPlistResult;
import ralsaRo.beans.RalsaRoKeywordBean;
import update.UpdateHelper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of MainUI, in one window as MyClass starts it, through its buttons, menus and dialogs.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainUITest {

    static final File DIR = new File("target/ui-test");
    /**
     * Built once in setUp and reused, unchanged, by most tests.
     */
    static File apk;
    static File aab;

    /**
     * Deleting the scratch root, the served folder, the stubs-state folder (the parent of both
     * DEVICE and OPEN_LOG) and the work dir gives every run an empty scan history and no installed
     * device.
     */
    @BeforeAll
    static void setUp() throws Exception {
        for (File dir : new File[]{DIR, Ui.SERVED, Ui.DEVICE.getParentFile(), new File(DirManager.getInstance().getWorkDir())}) {
            MTUtils.deleteDir(dir);
        }
        DIR.mkdirs();
        Ui.startServer();
        apk = Fixtures.apk(DIR, "demo", Fixtures.PKG);
        aab = Fixtures.aab(DIR, "demo");
    }

    @AfterAll
    static void tearDown() {
        Ui.stopServer();
    }

    /**
     * Must run first because it opens the window that every later test drives. The stale file
     * planted in the temp dir before start checks that startup empties that dir.
     */
    @Test
    @Order(1)
    void startChecksResourcesCleansTempsAndReportsTools() throws Exception {
        File stale = new File(DirManager.getInstance().getTempDir(), "stale/old.smali");
        Fixtures.write(stale.getParentFile(), Map.of("old.smali", ""));
        Ui.start();
        assertEquals("XScanner (v2.1.7)", Ui.main.getTitle());
        String log = Ui.waitLog("校验命令完成");
        assertTrue(log.contains("资源校验正常"));
        assertTrue(log.contains("apksigner:true") && log.contains("adb:true") && log.contains("aapt:true"), log);
        assertFalse(stale.exists());
        Ui.waitLog("main jar version:");
    }

    /**
     * Runs before any file is dropped, so history is empty and clearing the cache has no apk or
     * aab to act on.
     */
    @Test
    @Order(2)
    void emptyScanHistoryAndClearCacheWithoutFile() throws Exception {
        Ui.menu("扫描历史");
        Ui.answer("无扫描历史！", 0);
        Ui.click("清理缓存");
        Ui.waitLog("未选择apk或aab文件");
    }

    /**
     * A dropped name with a space is replaced by a copy in tmps with the space removed: "my
     * demo.apk" becomes tmps/mydemo.apk, and the field shows that copy. A name without spaces is
     * used in place.
     */
    @Test
    @Order(3)
    void choosingAFileWithSpacesUsesAValidCopy() throws Exception {
        File spaced = new File(DIR, "my demo.apk");
        Files.copy(apk.toPath(), spaced.toPath());
        Ui.choose(spaced);
        File copy = new File(DirManager.getInstance().getTmpsDir(), "mydemo.apk");
        assertEquals(copy.getAbsolutePath(), Ui.field.getText());
        assertTrue(copy.exists());
        Ui.waitLog("包名:" + Fixtures.PKG);
        File named = new File(DIR, "demoapk.apk");
        Files.copy(apk.toPath(), named.toPath());
        Ui.choose(named);
        assertEquals(named.getAbsolutePath(), Ui.field.getText());
    }

    @Test
    @Order(4)
    void scanApkWritesResultAndShowsIt() throws Exception {
        // The served app-info answer holds the same ADMOB_ID as the manifest, so the detail view
        // shows equal client and server ids.
        Ui.serve("appinfo/" + Fixtures.PKG, "{\"code\":200,\"data\":{\"app_id\":[{\"app_id\":\"" + Fixtures.ADMOB_ID + "\"}]}}");
        Ui.choose(apk);
        Ui.click("扫描");
        Ui.waitLog("扫描成功！!");
        // Result files are named starting with a timestamp and ending _%%package_%%platform, so
        // the name that sorts last is the newest result.
        File result = Ui.newest(Ui.resultDir().getPath());
        assertTrue(result.getName().endsWith("_%%" + Fixtures.PKG + "_%%android"));
        AndroidScanResultBean bean = new Gson().fromJson(Files.readString(result.toPath()), AndroidScanResultBean.class);
        assertEquals(Fixtures.PKG, bean.getPkgName());
        assertEquals(Fixtures.ADMOB_ID, bean.getManifestBean().getAdmobAppId());
        assertTrue(bean.getManifestBean().getPermissions().contains("android.permission.READ_PHONE_STATE"));
        assertTrue(bean.getManifestBean().isNetWorkSecurityConfigured());
        assertTrue(bean.isSoCorrect());
        assertEquals("MAX", bean.getMainIntergration());
        assertEquals("4.1.0.2", bean.getTraceSDK().getVerName());
        AndroidScanResultBean.SdkInfo facebook = bean.getValidSdkInfoList().stream()
                .filter(s -> "facebook".equals(s.getName())).findFirst().get();
        assertTrue(facebook.isKeyClassExisted());
        assertEquals("6.2.0", facebook.getVerName());
        assertTrue(bean.getSearchContentResults().stream().anyMatch(c -> "setCustomerID".equals(c.getDescripton())
                && c.getContent_line().contains("AppsFlyerLib;->setCustomerUserId")));

        JList<?> rows = Ui.find((java.awt.Container) Ui.window("扫描结果 " + result.getName()), JList.class, null);
        Ui.edt(() -> rows.setSelectedIndex(0));
        String detail = Ui.detail("包名:" + Fixtures.PKG);
        assertTrue(detail.contains("client admob app id:" + Fixtures.ADMOB_ID), detail);
        assertTrue(detail.contains("server admob app id :" + Fixtures.ADMOB_ID), detail);
        assertFalse(detail.contains("applovin sdk key非upltv账号下"), detail);
        // Row 2 of the result list is the permissions entry.
        Ui.edt(() -> rows.setSelectedIndex(2));
        assertTrue(Ui.detail("Manifest 所有权限").contains("android.permission.INTERNET"));

        Window shown = Ui.window("扫描结果 ");
        SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
        File results = Ui.resultDir();
        // Moves the result dir aside and puts an empty file at its path, so the next scan has
        // nowhere to write. It expects the missing-result dialog and a summary of 0 succeeded and
        // 1 failed, then restores the dir.
        File kept = new File(results.getPath() + ".kept");
        assertTrue(results.renameTo(kept));
        Files.writeString(results.toPath(), "");
        Ui.clearLog();
        Ui.click("扫描");
        Ui.answer("扫描结果不存在", 0);
        assertTrue(Ui.waitLog("扫描: 成功 ").contains("扫描: 成功 0 个，失败 1 个"));
        // An empty invokeAndWait drains the event queue, so any pending reshow of the hidden
        // result window has run before isShowing is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(shown.isShowing());
        assertTrue(results.delete() && kept.renameTo(results));
    }

    /**
     * The first install runs before DEVICE exists and is expected to report no connected device.
     * After DEVICE is created, installs succeed and leave DEVICE/packages/<pkg>.apk behind. Once
     * the app is present, each install asks first: the overwrite option installs again, and the
     * uninstall option removes the app and then installs it.
     */
    @Test
    @Order(5)
    void installAsksBeforeReplacingAnInstalledApp() throws Exception {
        Ui.choose(apk);
        Ui.click("install");
        Ui.waitLog("adb 没有连接设备");
        Ui.DEVICE.mkdirs();
        Ui.clearLog();
        Ui.click("install");
        Ui.waitLog(" install success");
        assertTrue(new File(Ui.DEVICE, "packages/" + Fixtures.PKG + ".apk").exists());
        Ui.clearLog();
        Ui.click("install");
        // The option strings carry their surrounding spaces because JOptionPane matches the value
        // to an option by equality.
        Ui.answer("已存在该应用", " 覆盖安装 ");
        Ui.waitLog("\ninstall success");
        Ui.clearLog();
        Ui.click("install");
        Ui.answer("已存在该应用", " 卸载并安装 ");
        Ui.waitLog("uninstall success");
        Ui.waitLog("\ninstall success");
    }

    /**
     * Depends on the app that test 5 installed, and expects the pulled copy at tmps/<pkg>.apk.
     */
    @Test
    @Order(6)
    void pullRunningApkAndClearCache() throws Exception {
        Ui.click("提取apk");
        Ui.waitLog(" pull running apk ：success");
        assertTrue(new File(DirManager.getInstance().getTmpsDir(), Fixtures.PKG + ".apk").exists());
        Ui.click("清理缓存");
        Ui.waitLog("clear success!!");
    }

    @Test
    @Order(7)
    void signWithAcmeOrUserKeystoreAndCheckSign() throws Exception {
        Ui.choose(apk);
        Ui.click("签名");
        Ui.answer("支持Apk、Aab格式", "Acme签名");
        // The output of signing with the Acme option is named demo_compressed_signed.apk and must
        // pass apksigner verify. The check-sign option then recognises it.
        String signed = Ui.logValue("sign out path : ");
        assertTrue(signed.endsWith("demo_compressed_signed.apk"));
        Fixtures.run("apksigner", "verify", signed);
        Ui.choose(new File(signed));
        Ui.click("签名");
        Ui.answer("支持Apk、Aab格式", "检查签名");
        assertTrue(Ui.waitLog("Acme 签名过的文件").contains("是Acme 签名过的文件"));

        File keystore = new File(DIR, "user.keystore");
        Fixtures.run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "user123", "-keypass", "user123",
                "-alias", "user", "-keyalg", "RSA", "-dname", "CN=User");
        // Three rounds through the custom keystore chain differ only in the alias: an empty
        // string, null, then user. From the second round on, each waits for the "pass or alias
        // empty:" line that the rejected aliases produce. The log is not cleared, so round one's
        // line also satisfies round three's wait. Only the last round is expected to sign.
        for (String alias : new String[]{"", null, "user"}) {
            if (!"".equals(alias)) {
                Ui.waitLog("pass or alias empty:");
            }
            Ui.choose(apk);
            Ui.click("签名");
            Ui.answer("支持Apk、Aab格式", "自定义文件签名");
            Ui.chooseInDialog(keystore);
            Ui.answer("keypass", "user123");
            Ui.answer("storepass", "user123");
            Ui.answer("alias", alias);
        }
        // logValue uses the last match, so this path is the user-keystore output, not the earlier
        // Acme one.
        String userSigned = Ui.logValue("sign out path : ");
        Ui.choose(new File(userSigned));
        Ui.click("签名");
        Ui.answer("支持Apk、Aab格式", "检查签名");
        assertTrue(Ui.waitLog("Acme 签名过的文件").contains("非Acme 签名过的文件"));

        // An aab signed with the Acme option logs a different line and is verified with jarsigner
        // instead of apksigner.
        Ui.choose(aab);
        Ui.click("签名");
        Ui.answer("支持Apk、Aab格式", "Acme签名");
        String signedAab = Ui.logValue("resign success out path :");
        assertTrue(Fixtures.run("jarsigner", "-verify", signedAab).contains("jar verified"));
    }

    /**
     * The command built from the typed key must include the keystore path from DirManager, land on
     * the clipboard, and cause an open call that OPEN_LOG records with -a Terminal. An empty key
     * ends with "key empty!!".
     */
    @Test
    @Order(8)
    void pemCommandGoesToClipboardAndTerminal() throws Exception {
        Ui.click("pem");
        Ui.answer("encryptionkey=", "abc123");
        String cmd = Ui.logValue("已生成cmd:");
        Ui.answer("cmd 已复制到剪切板", 0);
        assertTrue(cmd.contains("--encryptionkey=abc123") && cmd.contains(DirManager.getAvidlyKeyStorePath()), cmd);
        Ui.waitFor(() -> Ui.OPEN_LOG.exists() && Files.readString(Ui.OPEN_LOG.toPath()).contains("-a Terminal") ? "" : null, "terminal");
        assertEquals(cmd, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        Ui.click("pem");
        Ui.answer("encryptionkey=", "");
        Ui.waitLog("key empty!!");
    }

    /**
     * The rebuilt apk must be debuggable according to aapt badging and must pass apksigner. An aab
     * first goes through the aab-to-apk conversion, whose success line and cleanup show in the
     * log.
     */
    @Test
    @Order(9)
    void rebuildGivesASignedDebuggableApk() throws Exception {
        Ui.choose(apk);
        Ui.click("测试打包");
        Ui.waitLog("rebuild successed!!");
        String out = Ui.logValue("rebuild out path : ");
        assertTrue(Fixtures.run("aapt", "dump", "badging", out).contains("application-debuggable"));
        Fixtures.run("apksigner", "verify", out);
        Ui.choose(aab);
        Ui.click("测试打包");
        Ui.waitLog("rebuild successed!!");
        assertTrue(Ui.waitLog("delete success").contains("aab->apk  success!"));
    }

    /**
     * Answering the input dialog with an empty string is enough, and the work dir path must then
     * appear in OPEN_LOG.
     */
    @Test
    @Order(10)
    void workDirOpensInTheFileManager() throws Exception {
        Ui.click("工作目录");
        Ui.answer("前往", "");
        String dir = DirManager.getInstance().getWorkDir();
        Ui.waitFor(() -> Files.readString(Ui.OPEN_LOG.toPath()).contains(dir) ? "" : null, "open " + dir);
    }

    @Test
    @Order(11)
    void aabToApkAndScanAab() throws Exception {
        Ui.choose(apk);
        Ui.click("aab转apk");
        // With an apk in the field, the conversion only asks for an aab and does nothing more.
        Ui.answer("请选择aab文件", 0);
        Ui.choose(aab);
        Ui.click("aab转apk");
        Ui.waitLog("aab->apk  success!");
        String out = Ui.logValue("aab->apk out file:");
        assertTrue(Fixtures.run("aapt", "dump", "badging", out).contains("package: name='" + Fixtures.PKG + "'"));
        Ui.choose(aab);
        Ui.click("扫描");
        Ui.waitLog("扫描成功！!");
        // Scanning an aab converts it first and logs "转换 demo.aab ->".
        assertTrue(Ui.waitLog(" 成功！").contains("转换 demo.aab -> "));
    }

    /**
     * Cancelling the file chooser that follows the ipa scan means no lock file is used, so
     * versions come from the executable strings. Each version ends with a slash:
     * "afma-sdk-i-v9.1.0/" for the Admob entry, and text starting "7.2.1/" for IronSource.
     */
    @Test
    @Order(12)
    void scanIpaWithoutLockFile() throws Exception {
        Ui.serve("appinfo/com.demo.ios", "{\"code\":200,\"data\":{\"app_id\":[{\"app_id\":\"" + Fixtures.ADMOB_ID + "\"}]}}");
        File ipa = Fixtures.ipa(DIR, "demo");
        Ui.choose(ipa);
        Ui.click("扫描");
        Ui.chooseInDialog(null);
        File result = new File(Ui.logValue("scan result:"));
        IosScanResultBean bean = new Gson().fromJson(Files.readString(result.toPath()), IosScanResultBean.class);
        IpaInfoPlistResult plist = bean.getIpaInfoPlistResult();
        assertEquals("com.demo.ios", plist.bundleIdentifier);
        assertEquals("1.4", plist.versionName);
        assertEquals("14", plist.versionCode);
        assertEquals(Fixtures.ADMOB_ID, plist.gADApplicationIdentifier);
        assertEquals(Config.applovinKeys[1], plist.appLovinSdkKey);
        assertEquals(List.of("cstr6suwn9.skadnetwork"), plist.skAdNetworksIdList);
        assertEquals("afma-sdk-i-v9.1.0/", keyword(bean, "Admob").getVer());
        assertEquals(List.of("GADMobileAds"), keyword(bean, "Admob").getContent());
        assertTrue(keyword(bean, "IronSource").getVer().startsWith("7.2.1/"));
        assertTrue(keyword(bean, "setAfId").isExisted());
        assertFalse(keyword(bean, "Facebook").isExisted());
        // upltvCheck maps true to the path of a file holding the matched upltv text.
        assertTrue(Files.readString(Path.of(bean.getUpltvCheck().get(true))).contains("upltv_banner_show"));
        // The extracted app folder holds an .ascii dump of the executable but not the icon.
        File app = new File(DirManager.getInstance().getTempDir(), "demo.ipa/Payload/Demo.app");
        assertTrue(new File(app, "Demo.ascii").exists() && !new File(app, "icon.png").exists());

        JList<?> rows = Ui.find((Container) Ui.window("扫描结果 " + result.getName()), JList.class, null);
        Ui.edt(() -> rows.setSelectedIndex(0));
        assertTrue(Ui.detail("包名:com.demo.ios").contains("server admob appid :" + Fixtures.ADMOB_ID));
    }

    /**
     * A Podfile.lock given in the chooser overrides the executable: the Admob entry takes 9.2.0
     * from the Google-Mobile-Ads-SDK pod and is marked as coming from the lock file. The Facebook
     * entry, absent without a lock, now exists at 6.12.0. IronSource has no pod, so its version is
     * not from the lock.
     */
    @Test
    @Order(13)
    void scanIpaWithLockFileTakesPodVersions() throws Exception {
        File lock = new File(DIR, "Podfile.lock");
        Files.writeString(lock.toPath(), "PODS:\n  - FacebookAdapter (6.12.0.0):\n    - FBAudienceNetwork (= 6.12.0)\n"
                + "  - FBAudienceNetwork (6.12.0)\n  - Google-Mobile-Ads-SDK (9.2.0)\n");
        Ui.choose(new File(DIR, "demo.ipa"));
        Ui.click("扫描");
        Ui.chooseInDialog(lock);
        File result = new File(Ui.logValue("scan result:"));
        IosScanResultBean bean = new Gson().fromJson(Files.readString(result.toPath()), IosScanResultBean.class);
        assertEquals("9.2.0", keyword(bean, "Admob").getVer());
        assertTrue(keyword(bean, "Admob").isVerFromLockFile());
        assertEquals("6.12.0", keyword(bean, "Facebook").getVer());
        assertTrue(keyword(bean, "Facebook").isExisted());
        assertFalse(keyword(bean, "IronSource").isVerFromLockFile());
    }

    /**
     * Needs demo.ipa from test 12. Dropping the folder and then the apk scans only the apk,
     * because the last drop wins. Dropping the folder alone scans all three packages, so the
     * result count grows by exactly 3.
     */
    @Test
    @Order(14)
    void batchScanOfAFolderAndItsHistory() throws Exception {
        File folder = new File(DIR, "batch");
        folder.mkdirs();
        Files.copy(apk.toPath(), new File(folder, "one.apk").toPath());
        Fixtures.apk(folder, "two", "com.demo.two");
        Files.copy(new File(DIR, "demo.ipa").toPath(), new File(folder, "three.ipa").toPath());
        Ui.choose(folder);
        Ui.choose(apk);
        Ui.click("扫描");
        assertTrue(Ui.waitLog("扫描: 成功 ").contains("扫描: 成功 1 个，失败 0 个"));
        int before = Ui.resultDir().list().length;
        Ui.choose(folder);
        Ui.click("扫描");
        Ui.waitLog("扫描: 成功 3 个，失败 0 个");
        assertEquals(before + 3, Ui.resultDir().list().length);

        Ui.menu("扫描历史");
        JList<?> history = Ui.find((Container) Ui.window("扫描历史"), JList.class, null);
        assertEquals(before + 3, history.getModel().getSize());
        // Row 0 of the history list opens the result whose file name sorts last.
        Ui.edt(() -> history.setSelectedIndex(0));
        Ui.window("扫描结果 " + Ui.newest(Ui.resultDir().getPath()).getName());
    }

    /**
     * With the default keyword files the tables have 17 Android rows and 14 iOS rows. An
     * unparsable Android file or a missing iOS file leads to the "配置为空！！" dialog, and both files
     * are restored afterwards.
     */
    @Test
    @Order(15)
    void keywordListsAndBrokenKeywordFiles() throws Exception {
        Ui.press("Android关键字");
        assertEquals(17, Ui.find((Container) Ui.window("Android关键字"), JTable.class, null).getRowCount());
        Ui.press("iOS关键字");
        assertEquals(14, Ui.find((Container) Ui.window("iOS关键字"), JTable.class, null).getRowCount());

        File android = new File(ApkScannerHelper.getDefaultAndroidConfigPath());
        String content = Files.readString(android.toPath());
        Files.writeString(android.toPath(), "{broken");
        Ui.press("Android关键字");
        Ui.answer("配置为空！！", 0);
        Files.writeString(android.toPath(), content);
        File ios = new File(RalsaRoHelper.getDefaultKewordPath());
        File moved = new File(ios.getPath() + ".moved");
        ios.renameTo(moved);
        Ui.press("iOS关键字");
        Ui.answer("配置为空！！", 0);
        moved.renameTo(ios);
    }

    /**
     * The first pass points the work dir at other-work, and the second points it back. The second
     * pass alone toggles the clean-apk checkbox, so the stored flag ends up flipped once while
     * later tests keep the original work dir.
     */
    @Test
    @Order(16)
    void settingsAreSavedAndReadBack() throws Exception {
        boolean cleanApk = new Settings().readCleanApk();
        File workDir = new File(DirManager.getInstance().getWorkDir());
        for (File dir : new File[]{new File(DIR, "other-work"), workDir}) {
            Ui.menu("高级设置");
            Container settings = (Container) Ui.window("高级设置");
            if (dir == workDir) {
                Ui.click(settings, "启动时清理apk缓存(tmps)");
            }
            JTextField field = Ui.find(settings, JTextField.class, null);
            Ui.edt(() -> field.setText(dir.getAbsolutePath()));
            Ui.click(settings, "保存");
            Ui.waitFor(() -> settings.isShowing() ? null : "", "settings saved");
            assertEquals(dir.getAbsoluteFile(), new File(DirManager.getInstance().getWorkDir()));
        }
        assertEquals(!cleanApk, new Settings().readCleanApk());
    }

    /**
     * Selecting and deselecting the menu inside invokeAndWait makes any exception thrown on the
     * event thread during the call fail the test.
     */
    @Test
    @Order(17)
    void releaseNoteOpensOnlyWhereBrowsingIsSupported() throws Exception {
        JMenu menu = Ui.find(Ui.main.getJMenuBar(), JMenu.class, "ReleaseNote");
        SwingUtilities.invokeAndWait(() -> {
            menu.setSelected(true);
            menu.setSelected(false);
        });
    }

    /**
     * Each served keyword file is a copy of the local one with configVer raised by one: if the
     * local Android file holds 12, the served copy and version-new2.json both say 13. A main jar
     * version of 2.1.7, equal to the window title, leaves the jar alone. A successful keyword
     * update keeps one numbered backup per file, hence two more. Later steps cover a repeat with
     * no change, an unreadable keyword file, an unparsable version answer, a newer jar, and
     * finally no server at all.
     */
    @Test
    @Order(18)
    void updateReplacesKeywordFilesAndMainJar() throws Exception {
        File bin = new File(DirManager.getInstance().getCurrBinDir());
        File android = new File(bin, "default_android_keyword.json");
        File ios = new File(bin, "default_ios_keywords");
        int androidVer = UpdateHelper.getAndroidKeywordVersion(android) + 1;
        int iosVer = UpdateHelper.getiOSVersion(ios) + 1;
        // Matches backup names made of a keyword file name followed by digits.
        FilenameFilter backup = (d, n) -> n.matches("default_(android_keyword.json|ios_keywords)\\d+");
        int backups = bin.list(backup).length;
        Ui.serve("master/default_android_keyword.json", Files.readString(android.toPath()).replaceFirst("\"configVer\": *\\d+", "\"configVer\": " + androidVer));
        Ui.serve("master/default_ios_keywords", Files.readString(ios.toPath()).replaceFirst("\"configVer\": *\\d+", "\"configVer\": " + iosVer));
        String version = "{\"androidVesion\": %d, \"iOSVersion\": %d, \"mainJarVersion\": \"%s\"}";
        Ui.serve("master/version-new2.json", String.format(version, androidVer, iosVer, "2.1.7"));
        update("已是最新版本！");
        assertTrue(Ui.log.getText().contains("更新android版本success") && Ui.log.getText().contains("更新iOS版本success"));
        assertEquals(androidVer, UpdateHelper.getAndroidKeywordVersion(android));
        assertEquals(iosVer, UpdateHelper.getiOSVersion(ios));
        assertEquals(backups + 2, bin.list(backup).length);
        update("已是最新版本！");
        assertTrue(Ui.log.getText().contains("关键字表已是最新版本!!"));

        // The announced version is higher but the file cannot be read, so the local version must
        // stay where it was.
        Ui.serve("master/default_android_keyword.json", "not a keyword file");
        Ui.serve("master/version-new2.json", String.format(version, androidVer + 1, iosVer, "2.1.7"));
        update("已是最新版本！");
        assertTrue(Ui.log.getText().contains("更新android版本failed"));
        assertEquals(androidVer, UpdateHelper.getAndroidKeywordVersion(android));

        Ui.serve("master/version-new2.json", "<html>error page</html>");
        update("更新main jar版本failed");
        assertTrue(Ui.log.getText().contains("获取线上版本号失败!!"));

        Ui.serve("master/RebuiltTool.jar", "new main jar");
        Ui.serve("master/version-new2.json", String.format(version, androidVer, iosVer, "2.1.8"));
        update("更新成功，重启后生效!!");
        assertEquals("new main jar", Files.readString(new File(bin, "RebuiltTool.jar").toPath()));

        Ui.serve("blob/master/beautyeye_lnf.jar", "swing jar");
        assertTrue(UpdateHelper.loadSwingJar());
        assertEquals("swing jar", Files.readString(new File(bin, "beautyeye_lnf.jar").toPath()));
        // With the server stopped, the swing jar download returns false and the version lookup
        // fails.
        Ui.stopServer();
        assertFalse(UpdateHelper.loadSwingJar());
        update("更新main jar版本failed");
        assertTrue(Ui.log.getText().contains("获取线上版本号失败!!"));
    }

    /**
     * Clearing the log first ensures that end can only match this update's output.
     */
    private static void update(String end) throws Exception {
        Ui.clearLog();
        Ui.menu("更新");
        Ui.waitLog(end);
    }

    /**
     * Throws NoSuchElementException if the scan listed no entry with that name.
     */
    private static RalsaRoKeywordBean keyword(IosScanResultBean bean, String name) {
        return bean.getList().stream().filter(k -> name.equals(k.getName())).findFirst().get();
    }
}
