/*
 * Turns an APK into a debuggable, re-signed copy. rebuildDebugApk decodes the APK with apktool's
 * ApkDecoder into the temp folder, edits AndroidManifest.xml so the application element carries
 * debuggable true, rebuilds into tmps with Androlib, signs through AdbUtils and checks that the
 * signed file exists. Progress goes to the logger listener, which must be set with
 * setMainLoggerListener before the first call.
 */
package com.test.rebuilttool.androidRebuild;

import brut.androlib.Androlib;
import brut.androlib.AndrolibException;
import brut.androlib.ApkDecoder;
import brut.common.BrutException;
import brut.directory.DirectoryException;
import brut.directory.ExtFile;

import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.AdbUtils;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.io.IOException;

/**
 * 回编译出可调试的测试包：反编译、设置debuggable、回编译、Acme签名
 */
public class ReBuildHelper {

    private static ReBuildHelper instance;
    private MainLoggerListener loggerListener;

    public static synchronized ReBuildHelper getInstance() {
        if (instance == null) {
            instance = new ReBuildHelper();
        }
        return instance;
    }

    public void setMainLoggerListener(MainLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    /**
     * @return 签名后的apk路径，失败返回null
     */
    public String rebuildDebugApk(File apk) throws DirectoryException, IOException, AndrolibException {
        // Every ".apk" in the name is removed. For example, "game.apk" gives "game", and the
        // outputs become "game_rebuild", "game_debug.apk" and "game_debug_signed.apk".
        String name = apk.getName().replace(".apk", "");
        File decodeDir = new File(DirManager.getInstance().getTempDir() + name + "_rebuild");
        loggerListener.updateLog("反编译 " + apk.getAbsolutePath() + " -> " + decodeDir.getAbsolutePath());
        ApkDecoder apkDecoder = new ApkDecoder();
        apkDecoder.setApkFile(apk);
        apkDecoder.setOutDir(decodeDir);
        // Force delete lets the decode overwrite a folder left by an earlier run with the same
        // name.
        apkDecoder.setForceDelete(true);
        // Dex files are kept as they are, without decoding to smali, because only the manifest is
        // edited.
        apkDecoder.setDecodeSources(ApkDecoder.DECODE_SOURCES_NONE);
        apkDecoder.decode();

        loggerListener.updateLog("设置 android:debuggable=\"true\" ...");
        File manifest = new File(decodeDir, "AndroidManifest.xml");
        // The false attribute is removed first and true is inserted only if absent, so the element
        // never ends up with two debuggable attributes. replaceFirst changes only the first
        // "<application" match.
        String content = MTUtils.readStrFromFile(manifest).replace(" android:debuggable=\"false\"", "");
        if (!content.contains("android:debuggable=\"true\"")) {
            content = content.replaceFirst("<application", "<application android:debuggable=\"true\"");
        }
        if (!MTUtils.overriteContentToFile(manifest, content)) {
            loggerListener.updateLog("修改AndroidManifest.xml失败");
            return null;
        }

        File unsignedApk = new File(DirManager.getInstance().getTmpsDir() + name + "_debug.apk");
        loggerListener.updateLog("回编译 -> " + unsignedApk.getAbsolutePath());
        try {
            // Other BrutException subtypes are wrapped so that the method declares only its three
            // listed exception types.
            new Androlib().build(new ExtFile(decodeDir), unsignedApk);
        } catch (AndrolibException | DirectoryException e) {
            throw e;
        } catch (BrutException e) {
            throw new AndrolibException(e);
        }

        loggerListener.updateLog("signing with acme keystore...");
        String result = AdbUtils.signWithAvidlyKeyStore(unsignedApk);
        loggerListener.updateLog(result);
        File signedApk = new File(DirManager.getInstance().getTmpsDir() + name + "_debug_signed.apk");
        // The unsigned build is deleted whatever the signing result.
        unsignedApk.delete();
        // Success needs both a zero exit code in MTUtils.execResult and a file named
        // "_debug_signed.apk" in tmps; otherwise null is returned.
        if (MTUtils.execResult != 0 || !signedApk.exists()) {
            loggerListener.updateLog("签名失败");
            return null;
        }
        loggerListener.updateLog("rebuild out path : " + signedApk.getAbsolutePath());
        return signedApk.getAbsolutePath();
    }
}
