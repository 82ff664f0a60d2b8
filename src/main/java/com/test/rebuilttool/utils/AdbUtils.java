/*
 * Wraps the adb, aapt, keytool, jarsigner and apksigner command lines through MTUtils.exec,
 * turning their text output into booleans, package names or paths. Most methods return the raw
 * command output, so callers check MTUtils.execResult right after each call, before another
 * command overwrites it. Signing helpers use the keystore path, password and alias supplied by
 * DirManager.
 */
package com.test.rebuilttool.utils;

import com.test.rebuilttool.manager.DirManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * adb、aapt、签名工具的调用，每次调用后MTUtils.execResult为命令的退出码
 */
public class AdbUtils {

    public static boolean isAdbDeviceConneced() {
        String result = MTUtils.exec("adb", "devices");
        for (String line : result.split("\n")) {
            // A ready device line is a serial, whitespace, then exactly "device"; the header and
            // lines ending in offline or unauthorized do not match.
            if (line.trim().matches("\\S+\\s+device")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 包名，读取失败返回""
     */
    public static String getPkgFromApk(String apk) {
        String result = MTUtils.exec("aapt", "dump", "badging", apk);
        // From aapt badging output such as package: name='com.example.app' versionCode=..., group
        // 1 is com.example.app.
        Matcher matcher = Pattern.compile("package: name='([^']+)'").matcher(result);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static boolean isApkDebuggable(String apk) {
        return MTUtils.exec("aapt", "dump", "badging", apk).contains("application-debuggable");
    }

    public static boolean isPkgInstalled(String pkg) {
        String result = MTUtils.exec("adb", "shell", "pm", "list", "packages");
        for (String line : result.split("\n")) {
            // Compares whole lines so that com.example does not match com.example.app.
            if (line.trim().equals("package:" + pkg)) {
                return true;
            }
        }
        return false;
    }

    public static String install(String apk) {
        // Debuggable apks get adb's -t flag; installRe adds -r on top to replace an already
        // installed package.
        return isApkDebuggable(apk) ? MTUtils.exec("adb", "install", "-t", apk) : MTUtils.exec("adb", "install", apk);
    }

    public static String installRe(String apk) {
        return isApkDebuggable(apk) ? MTUtils.exec("adb", "install", "-r", "-t", apk)
                : MTUtils.exec("adb", "install", "-r", apk);
    }

    public static String uninstall(String pkg) {
        return MTUtils.exec("adb", "uninstall", pkg);
    }

    public static String clearCache(String pkg) {
        return MTUtils.exec("adb", "shell", "pm", "clear", pkg);
    }

    /**
     * 把前台应用的apk pull到tmps目录
     *
     * @return 本地路径，失败返回""
     */
    public static String getRunningApkPath() {
        String activities = MTUtils.exec("adb", "shell", "dumpsys", "activity", "activities");
        // The greedy .* makes the group the last word before a slash, e.g. "mResumedActivity:
        // ActivityRecord{1 u0 com.example/.Main t5}" yields com.example.
        Matcher matcher = Pattern.compile("mResumedActivity.* ([\\w.]+)/").matcher(activities);
        if (MTUtils.execResult != 0 || !matcher.find()) {
            return "";
        }
        String pkg = matcher.group(1);
        String remotePath = MTUtils.exec("adb", "shell", "pm", "path", pkg).trim();
        if (MTUtils.execResult != 0 || !remotePath.startsWith("package:")) {
            return "";
        }
        String localPath = DirManager.getInstance().getTmpsDir() + pkg + ".apk";
        // pm path prints one package: line per apk of the package; only the first path is pulled.
        MTUtils.exec("adb", "pull", remotePath.substring("package:".length()).split("\n")[0].trim(), localPath);
        return MTUtils.execResult == 0 ? localPath : "";
    }

    public static String checkSign(File rsa) {
        return MTUtils.exec("keytool", "-printcert", "-file", rsa.getAbsolutePath());
    }

    /**
     * 比较证书的SHA256指纹与Acme keystore中的证书
     */
    public static boolean isAvidlySigned(String printcert) {
        try (InputStream is = new FileInputStream(DirManager.getAvidlyKeyStorePath())) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(is, DirManager.AVIDLY_KEYSTORE_PASS.toCharArray());
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(keyStore.getCertificate(DirManager.AVIDLY_KEYSTORE_ALIAS).getEncoded());
            StringBuilder fingerprint = new StringBuilder();
            for (byte b : digest) {
                // Builds the colon-separated uppercase hex form, e.g. bytes 0x0a, 0xff become
                // 0A:FF, matching how keytool prints SHA256 fingerprints, so a plain contains
                // check works.
                fingerprint.append(fingerprint.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return printcert.contains(fingerprint.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure loading the keystore or computing the digest counts as not signed.
            return false;
        }
    }

    public static String signWithAvidlyKeyStore(File file) {
        return resignApk(file, new File(DirManager.getAvidlyKeyStorePath()), DirManager.AVIDLY_KEYSTORE_PASS,
                DirManager.AVIDLY_KEYSTORE_PASS, DirManager.AVIDLY_KEYSTORE_ALIAS);
    }

    /**
     * apk用apksigner签名为 x_signed.apk，aab用jarsigner签名为 xsigned.aab，都在原文件旁
     */
    public static String resignApk(File file, File keystore, String keypass, String storepass, String alias) {
        // replace changes every occurrence of the extension text: game.aab becomes gamesigned.aab
        // and game.apk becomes game_signed.apk.
        String path = file.getAbsolutePath();
        if (path.endsWith(".aab")) {
            String out = file.getParent() + File.separator + file.getName().replace(".aab", "signed.aab");
            return MTUtils.exec("jarsigner", "-keystore", keystore.getAbsolutePath(), "-storepass", storepass,
                    "-keypass", keypass, "-signedjar", out, path, alias);
        }
        String out = file.getParent() + File.separator + file.getName().replace(".apk", "_signed.apk");
        // Passwords are passed with apksigner's pass: prefix, the same form bundletool gets in
        // BundleToolUtils.
        return MTUtils.exec("apksigner", "sign", "--ks", keystore.getAbsolutePath(), "--ks-pass", "pass:" + storepass,
                "--key-pass", "pass:" + keypass, "--ks-key-alias", alias, "--out", out, path);
    }

    /**
     * 导出用encryptionkey加密的Acme私钥的命令(Play的pepk工具)
     */
    public static String getpemCmd(String key, String outPath) {
        String keystore = DirManager.getAvidlyKeyStorePath();
        // The command is only built, not run; execResult reports whether the keystore file exists,
        // 0 if so and 1 if not.
        MTUtils.execResult = new File(keystore).exists() ? 0 : 1;
        return "java -jar " + DirManager.getInstance().getCurrBinDir() + "pepk.jar --keystore=" + keystore
                + " --alias=" + DirManager.AVIDLY_KEYSTORE_ALIAS + " --output=" + outPath + " --encryptionkey=" + key;
    }
}
