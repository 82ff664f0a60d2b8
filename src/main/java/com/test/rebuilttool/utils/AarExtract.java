/*
 * Extracts entries of a zip archive such as an aar or ipa into a directory, letting a
 * caller-supplied filter skip entries and react after each one is written. open only stores the
 * path; extractTo opens the archive and must come after it.
 */
package com.test.rebuilttool.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压aar、ipa等压缩包，每个节点可过滤并在写出后处理
 */
public class AarExtract {

    public interface NodeFilter {

        /**
         * @return false 跳过该节点
         */
        boolean accept(String node);

        /**
         * 节点写出后调用
         */
        void afterCopyNode(String node) throws IOException;
    }

    private String zipPath;

    public void open(String zipPath) {
        this.zipPath = zipPath;
    }

    public void extractTo(String dir, NodeFilter filter) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String node = entry.getName();
                // Rejected entries are neither written nor passed to afterCopyNode.
                if (!filter.accept(node)) {
                    continue;
                }
                File out = new File(dir, node);
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are created here because a file entry can appear without a
                    // separate directory entry; existing files are overwritten.
                    out.getParentFile().mkdirs();
                    try (InputStream is = zipFile.getInputStream(entry)) {
                        Files.copy(is, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Called for directory entries as well as files, after they exist on disk.
                filter.afterCopyNode(node);
            }
        }
    }
}
