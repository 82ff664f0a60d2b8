/*
 * Helpers for Android App Bundles: one runs bundletool to turn an aab into a single universal apk,
 * the other copies an archive while dropping entries under a path prefix. Output goes under the
 * given temp directory or next to the input, and failure is signalled by an empty string or null
 * instead of an exception.
 */
package com.test.rebuilttool.utils;

import com.test.rebuilttool.manager.DirManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.zeroturnaround.zip.ZipUtil;

public class BundleToolUtils {

    /**
     * 用bundletool生成universal apk，放在tmpsDir下新建的目录中
     *
     * @return apk路径，失败返回""
     */
    public static String getApkPathFromAab(String aab, String tmpsDir, String keystore, String bundletoolJar) {
        File aabFile = new File(aab);
        String name = aabFile.getName().replace(".aab", "");
        // The timestamp suffix keeps repeated conversions of the same aab in separate folders.
        File outDir = new File(tmpsDir, name + "_" + System.currentTimeMillis());
        outDir.mkdirs();
        File apks = new File(outDir, name + ".apks");
        List<String> cmd = new ArrayList<>();
        cmd.add("java");
        cmd.add("-jar");
        cmd.add(bundletoolJar);
        cmd.add("build-apks");
        cmd.add("--bundle=" + aabFile.getAbsolutePath());
        cmd.add("--output=" + apks.getAbsolutePath());
        // Universal mode puts one universal.apk inside the .apks archive, which is unpacked below.
        cmd.add("--mode=universal");
        cmd.add("--ks=" + keystore);
        cmd.add("--ks-pass=pass:" + DirManager.AVIDLY_KEYSTORE_PASS);
        cmd.add("--ks-key-alias=" + DirManager.AVIDLY_KEYSTORE_ALIAS);
        cmd.add("--key-pass=pass:" + DirManager.AVIDLY_KEYSTORE_PASS);
        //bundletool的jar中没有aapt2时，使用PATH中的aapt2
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            File aapt2 = new File(dir, MTUtils.isWinOS() ? "aapt2.exe" : "aapt2");
            if (aapt2.canExecute()) {
                cmd.add("--aapt2=" + aapt2.getAbsolutePath());
                break;
            }
        }
        String result = MTUtils.exec(cmd.toArray(new String[0]));
        File apk = new File(outDir, name + ".apk");
        // Short-circuit order matters: unpacking is only tried when the command succeeded and the
        // .apks file exists; unpackEntry returns false when universal.apk is absent.
        if (MTUtils.execResult != 0 || !apks.exists() || !ZipUtil.unpackEntry(apks, "universal.apk", apk)) {
            System.out.println("build-apks failed:" + result);
            return "";
        }
        // Only the unpacked apk is kept in outDir.
        apks.delete();
        return apk.getAbsolutePath();
    }

    /**
     * 复制压缩包并去掉prefix开头的节点，副本为原文件旁的 x_.aab
     *
     * @return 副本路径，失败返回null
     */
    public static String removeAllNodeWithPre(String zip, String prefix) {
        File src = new File(zip);
        int index = src.getName().lastIndexOf('.');
        // Inserts an underscore before the last extension: app.aab becomes app_.aab, and a name
        // without a dot such as app becomes app_.
        String name = index < 0 ? src.getName() + "_" : src.getName().substring(0, index) + "_" + src.getName().substring(index);
        File dest = new File(src.getParentFile(), name);
        try (ZipFile zipFile = new ZipFile(src);
             ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest))) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().startsWith(prefix)) {
                    continue;
                }
                // A fresh entry carries only the name, so timestamps and other metadata of the
                // source entry are not copied.
                zos.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream is = zipFile.getInputStream(entry)) {
                    is.transferTo(zos);
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written copy so no incomplete archive is left at the destination
            // path.
            dest.delete();
            return null;
        }
        return dest.getAbsolutePath();
    }
}
