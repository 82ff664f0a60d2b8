/*
 * Empties the tmps and temp work directories on request and logs the start and result of each
 * through the listener. The directories themselves stay; only their entries are deleted.
 */
package com.test.rebuilttool.manager;

import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;

public class CacheManager {

    private final MainLoggerListener loggerListener;

    public CacheManager(MainLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    /**
     * @param cleanApk   清理副本apk和aab转换的apk(tmps)
     * @param cleanTemps 清理反编译、解压的文件(temp)
     */
    public void clean(boolean cleanApk, boolean cleanTemps) {
        if (cleanApk) {
            cleanDir(DirManager.getInstance().getTmpsDir(), "清理apk缓存");
        }
        if (cleanTemps) {
            cleanDir(DirManager.getInstance().getTempDir(), "清理临时文件");
        }
    }

    private void cleanDir(String path, String name) {
        loggerListener.updateLog(name + "... " + path);
        File[] files = new File(path).listFiles();
        boolean result = true;
        // A null listing deletes nothing and reports success. The &= keeps the loop going, so
        // every entry is attempted and a single failure reports failure.
        for (File file : files != null ? files : new File[0]) {
            result &= MTUtils.deleteDir(file);
        }
        loggerListener.updateLog(name + (result ? "完成" : "失败"));
    }
}
