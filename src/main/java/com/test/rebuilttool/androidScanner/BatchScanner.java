/*
 * Process-wide singleton that collects scanned package names in insertion order, keeping
 * duplicates. The getter and addPkgs are synchronized, so several threads can add names.
 */
package com.test.rebuilttool.androidScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录扫描过的包名
 */
public class BatchScanner {

    private static BatchScanner instance;
    private final List<String> pkgs = new ArrayList<>();

    public static synchronized BatchScanner getInstance() {
        if (instance == null) {
            instance = new BatchScanner();
        }
        return instance;
    }

    public synchronized void addPkgs(String pkg) {
        pkgs.add(pkg);
    }
}
