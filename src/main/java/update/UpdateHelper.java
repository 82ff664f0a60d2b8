/*
 * Downloads updated resources into the current bin directory and reads version numbers from
 * downloaded files or supplied JSON text. Each download follows the same pattern: delete any
 * leftover file at the target path, call MTNetWorkHelper.httpDownload, then confirm the file
 * exists before using it. updateOnlineConfig downloads to a "_new" file, checks keyword files by
 * parsing their version, backs up and replaces the live file, then removes the downloaded copy.
 * The JSON readers turn null, empty or unparseable input into 0 or an empty string, so callers can
 * treat those values as unknown.
 */
package update;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.test.rebuilttool.beans.AndroidScanKewordList;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTNetWorkHelper;
import com.test.rebuilttool.utils.MTUtils;

import ralsaRo.beans.RalsaRoBean;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

/**
 * Holds only static methods and constants and keeps no instance state.
 */
public class UpdateHelper {

    /**
     * These three sources match updateOnlineConfig's type argument 1, 2 and 3.
     */
    private static final String androidKeywordUrl = "https://updates.example/master/default_android_keyword.json";
    private static final String iOSKeywordUrl = "https://updates.example/master/default_ios_keywords";
    private static final String mainJardUrl = "https://updates.example/master/RebuiltTool.jar";

    /**
     * Used only by loadSwingJar.
     */
    private static final String beautyeyeJarUrl = "https://updates.example/blob/master/beautyeye_lnf.jar";

    /**
     * 下载beautyeye_lnf.jar
     */
    public static boolean loadSwingJar() {

        // The jar name is appended to getCurrBinDir with no separator added.
        String fileName = DirManager.getInstance().getCurrBinDir() + "beautyeye_lnf.jar";
        File file = new File(fileName);

        // An existing copy is removed first, so the exists check after the download sees the new
        // file rather than a stale one. A failed delete aborts with false.
        if (file.exists()) {
            boolean result = MTUtils.deleteDir(file);
            if (!result) {
                System.out.println("delete file failed!");
                System.out.println("file path:" + file.getAbsolutePath());
                return false;
            }
        }

        boolean downloadResult = MTNetWorkHelper.httpDownload(beautyeyeJarUrl, fileName);
        if (!downloadResult) {
            System.out.println("download file failed!");
            return false;
        }

        // A successful result from httpDownload is not enough on its own; the file must also be on
        // disk.
        if (!file.exists()) {
            System.out.println("download file not exist!");
            return false;
        }
        return true;
    }

    /**
     * 更新
     *
     * @param type 1 android,2 ios , 3 self
     */
    public static boolean updateOnlineConfig(int type) {
        String typeStr = "";
        String url = "";

        // The type picks the URL and the live file name. For example, type 1 downloads to
        // <bin>default_android_keyword.json_new and later replaces
        // <bin>default_android_keyword.json.
        switch (type) {
            case 1:
                url = androidKeywordUrl;
                typeStr = "default_android_keyword.json";
                break;
            case 2:
                url = iOSKeywordUrl;
                typeStr = "default_ios_keywords";
                break;
            case 3:
                url = mainJardUrl;
                typeStr = "RebuiltTool.jar";
                break;
        }
        // Downloading under a "_new" name leaves the live file untouched until the download has
        // been checked.
        String fileName = DirManager.getInstance().getCurrBinDir() + typeStr + "_new";
        File file = new File(fileName);

        if (file.exists()) {
            boolean result = MTUtils.deleteDir(file);
            if (!result) {
                System.out.println("delete file failed!");
                System.out.println("file path:" + file.getAbsolutePath());
                return false;
            }
        }
        boolean downloadResult = MTNetWorkHelper.httpDownload(url, fileName);
        if (!downloadResult) {
            System.out.println("download file failed!");
            return false;
        }

        if (!file.exists()) {
            System.out.println("download file not exist!");
            return false;
        }

        //check new file version
        if (type != 3) {
            // The jar (type 3) is not parsed. Keyword files must yield a version above 0. This
            // also rejects files that fail to parse, because both readers return 0 in that case.
            int ver = (type == 1) ? getAndroidKeywordVersion(file) : getiOSVersion(file);
            if (ver <= 0) {
                System.out.println("parse new keyword file failed!");
                return false;
            }
        }

        //backup old file
        String oldfileName = DirManager.getInstance().getCurrBinDir() + typeStr;
        File oldfile = new File(oldfileName);
        // The current millisecond timestamp is appended to the live name, so each update keeps a
        // separate backup rather than overwriting an earlier one.
        String backupName = DirManager.getInstance().getCurrBinDir() + typeStr + System.currentTimeMillis();
        // With no live file there is nothing to back up, and the new file is copied straight in. A
        // failed delete after backing up is only logged, because FileUtils.copyFile overwrites the
        // destination anyway.
        if (oldfile.exists()) {
            try {
                FileUtils.copyFile(oldfile, new File(backupName));
                boolean oldDeleted = MTUtils.deleteDir(oldfile);
                System.out.println("delete old file " + (oldDeleted ? "success" : "failed"));
            } catch (IOException e) {
                System.out.println("backup keyword file failed!");
                e.printStackTrace();
                return false;
            }
        }

        //copy new keyword to current dir
        try {
            FileUtils.copyFile(file, new File(oldfileName));
        } catch (IOException e) {
            System.out.println("copy keyword file failed!");

            //copy back
            try {
                System.out.println("restoring old keyword file");
                // If the copy fails, the timestamped backup is copied back over the live name.
                // Either way the method returns false and the "_new" file stays on disk.
                FileUtils.copyFile(new File(backupName), new File(oldfileName));
            } catch (IOException e1) {
                System.out.println("restoring old keyword file failed");
                e1.printStackTrace();
                return false;
            }

            e.printStackTrace();
            return false;
        }

        // The downloaded copy is deleted only after a successful replace. If the delete fails, it
        // is logged but the result is still true.
        boolean newDeleted = MTUtils.deleteDir(file);
        System.out.println("delete file :" + (newDeleted ? "succeed" : "failed"));
        System.out.println("file path :" + file.getAbsolutePath());

        return true;
    }

    /**
     * Opens the URI in the default browser only when the desktop supports browsing; otherwise it
     * does nothing. IO failures are printed, not thrown.
     */
    public static void openUrlLink(String url) {
        try {
            URI uri = URI.create(url);
            Desktop dp = Desktop.getDesktop();
            if (dp.isSupported(Desktop.Action.BROWSE)) {
                dp.browse(uri);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the version JSON fresh on every call and returns its text. It returns an empty
     * string if the old copy cannot be deleted or the download fails.
     */
    public static String getOnlineConfigVerContent() {
        String fileName = DirManager.getInstance().getCurrBinDir() + "version-new2.json";
        File file = new File(fileName);

        if (file.exists()) {
            boolean result = MTUtils.deleteDir(file);
            if (!result) {
                System.out.println("delete file failed!");
                System.out.println("file pat:" + file.getAbsolutePath());
                return "";
            }
        }
        String url = "https://updates.example/master/version-new2.json";
        boolean downloadResult = MTNetWorkHelper.httpDownload(url, fileName);
        if (!downloadResult) {
            System.out.println("download file failed!");
            return "";
        }

        if (!file.exists()) {
            System.out.println("download file not exist!");
            return "";
        }
        return MTUtils.readStrFromFile(file);
    }

    /**
     * 解析线上版本文件，内容不是json时返回null
     */
    private static VersionBean readVersionBean(String jsonContent) {
        // Only JsonSyntaxException becomes null here. Gson also returns null for empty input, and
        // the callers check for null.
        try {
            return new Gson().fromJson(jsonContent, VersionBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Reads the Android keyword version from version JSON text. Null, empty or malformed text
     * gives 0.
     */
    public static int getAndroidKeywordVersion(String jsonContent) {
        if (jsonContent == null || "".equals(jsonContent))
            return 0;

        VersionBean versionBean = readVersionBean(jsonContent);
        if (versionBean == null)
            return 0;
        return versionBean.getAndroidVesion();
    }

    /**
     * Null, empty or malformed text gives an empty string instead of a version.
     */
    public static String getMainJarVersion(String jsonContent) {
        if (jsonContent == null || "".equals(jsonContent))
            return "";

        VersionBean versionBean = readVersionBean(jsonContent);
        if (versionBean == null)
            return "";
        return versionBean.getMainJarVersion();
    }

    /**
     * Unlike the String overload, this reads the keyword file itself and returns its configVer.
     * updateOnlineConfig uses it to check a fresh download.
     */
    public static int getAndroidKeywordVersion(File keywordFile) {
        if (!keywordFile.exists())
            return 0;
        String content = MTUtils.readStrFromFile(keywordFile);
        Gson gson = new Gson();
        AndroidScanKewordList androidScanKewordList;
        try {
            androidScanKewordList = gson.fromJson(content, AndroidScanKewordList.class);
        } catch (JsonSyntaxException e) {
            return 0;
        }
        if (androidScanKewordList == null)
            return 0;
        return androidScanKewordList.getConfigVer();
    }

    /**
     * Same rules as the Android text reader, but it returns the iOS field of VersionBean.
     */
    public static int getiOSKeywordVersion(String jsonContent) {
        if (jsonContent == null || "".equals(jsonContent))
            return 0;

        VersionBean versionBean = readVersionBean(jsonContent);
        if (versionBean == null)
            return 0;
        return versionBean.getiOSVersion();
    }

    /**
     * Parses the iOS keyword file as RalsaRoBean. A missing file, malformed JSON or a null bean
     * each give 0.
     */
    public static int getiOSVersion(File keywordFile) {
        if (!keywordFile.exists())
            return 0;
        String content = MTUtils.readStrFromFile(keywordFile);
        Gson gson = new Gson();
        RalsaRoBean ralsaRoBean;
        try {
            ralsaRoBean = gson.fromJson(content, RalsaRoBean.class);
        } catch (JsonSyntaxException e) {
            return 0;
        }
        if (ralsaRoBean == null)
            return 0;
        return ralsaRoBean.getConfigVer();
    }

    /**
     * The version of this build is fixed in code, so it changes only when this class is rebuilt.
     */
    public static String getMainJarVersion() {
        return "2.1.7";
    }
}
