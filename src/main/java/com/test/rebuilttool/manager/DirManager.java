/*
 * Resolves folder paths: the folder of the running jar for bundled resources, and a work directory
 * from settings whose named subfolders are created on demand. Each getter rebuilds its path and
 * ends it with a separator, so callers can append file names directly. checkWorkDir checks the
 * resources, then creates and verifies the subfolders.
 */
package com.test.rebuilttool.manager;

import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.settings.Settings;

import java.io.File;
import java.net.URISyntaxException;

public class DirManager {

    public static final String AVIDLY_KEYSTORE_ALIAS = "acme";
    public static final String AVIDLY_KEYSTORE_PASS = "acme123";

    /**
     * bin目录下必须存在的资源文件
     */
    private static final String[] RESOURCES = {"default_android_keyword.json", "default_ios_keywords",
            "acme.keystore", "RebuiltTool-bundletool.jar"};

    private static DirManager instance;
    private MainLoggerListener loggerListener;

    public static synchronized DirManager getInstance() {
        if (instance == null) {
            instance = new DirManager();
        }
        return instance;
    }

    public void setLoggerListener(MainLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    /**
     * 运行的jar所在目录
     */
    public String getCurrBinDir() {
        try {
            // The code source is the jar or class folder, and its parent is returned; converting
            // through a URI decodes escaped characters such as spaces. On failure the process's
            // current directory is used.
            File location = new File(DirManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return location.getAbsoluteFile().getParent() + File.separator;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return new File("").getAbsolutePath() + File.separator;
        }
    }

    public String getWorkDir() {
        // Settings are read on every call. A relative setting resolves against the process's
        // current directory.
        String dir = new File(new Settings().readWorkDir()).getAbsolutePath();
        // Adds exactly one trailing separator, so "/w" becomes "/w/" and "/w/" stays as it is.
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    /**
     * 反编译、解压目录
     */
    public String getTempDir() {
        return getSubDir("temp");
    }

    /**
     * 副本文件、aab转换的apk
     */
    public String getTmpsDir() {
        return getSubDir("tmps");
    }

    public String getScanResultDir() {
        return getSubDir("scanResult");
    }

    public String getPemDir() {
        return getSubDir("pem");
    }

    public String getUpltvCodeScanDir() {
        return getSubDir("upltvCodeScan");
    }

    private String getSubDir(String name) {
        File dir = new File(getWorkDir() + name);
        // The result of mkdirs is ignored; checkWorkDir later confirms the folder with
        // isDirectory.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 校验资源文件，并创建工作目录
     */
    public boolean checkWorkDir() {
        // The first missing resource is logged, if a listener is set, and false is returned at
        // once.
        for (String res : RESOURCES) {
            File file = new File(getCurrBinDir() + res);
            if (!file.exists()) {
                if (loggerListener != null) {
                    loggerListener.updateLog("缺少资源文件:" + file.getAbsolutePath());
                }
                return false;
            }
        }
        // Calling each getter creates its folder as a side effect; isDirectory then confirms the
        // creation worked.
        String[] dirs = {getTempDir(), getTmpsDir(), getScanResultDir(), getPemDir(), getUpltvCodeScanDir()};
        for (String dir : dirs) {
            if (!new File(dir).isDirectory()) {
                return false;
            }
        }
        return true;
    }

    public static String getAvidlyKeyStorePath() {
        return getInstance().getCurrBinDir() + "acme.keystore";
    }

    public static String getBundletoolPath() {
        return getInstance().getCurrBinDir() + "RebuiltTool-bundletool.jar";
    }
}
