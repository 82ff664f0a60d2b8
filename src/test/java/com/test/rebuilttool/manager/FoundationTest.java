/*
 * Checks the shared groundwork the scanners use: how result file names are built, zip extraction,
 * recursive deletion, and the work folder check. The last test renames a real resource file in the
 * work folder and always renames it back.
 */
package com.test.rebuilttool.manager;

import com.test.rebuilttool.androidScanner.AndroidScanHelper;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zeroturnaround.zip.ZipUtil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FoundationTest {

    @TempDir
    File dir;

    @Test
    void resultFileNameIsTimePackageAndPlatform() {
        String path = new AndroidScanHelper().checkLogFile(true, "com.demo.app");
        File file = new File(path);
        assertEquals(new File(DirManager.getInstance().getScanResultDir()), file.getParentFile());
        // The name is three parts joined by _%%: a timestamp of 8, 6 and 3 digits, the package,
        // and android or ios as chosen by the boolean.
        String[] parts = file.getName().split("_%%");
        assertEquals(3, parts.length);
        assertTrue(parts[0].matches("\\d{8}-\\d{6}-\\d{3}"), parts[0]);
        assertArrayEquals(new String[]{"com.demo.app", "android"}, new String[]{parts[1], parts[2]});
        assertTrue(new AndroidScanHelper().checkLogFile(false, "com.demo.ios").endsWith("_%%com.demo.ios_%%ios"));
    }

    @Test
    void unZipFilesExtractsIntoAFolderNamedAfterTheZip() throws Exception {
        File src = new File(dir, "src");
        new File(src, "META-INF").mkdirs();
        Files.writeString(new File(src, "META-INF/CERT.RSA").toPath(), "cert");
        File zip = new File(dir, "demo.zip");
        ZipUtil.pack(src, zip);
        // The archive is unpacked into a folder named after the zip, here dir/demo.
        MTUtils.unZipFiles(zip, dir.getPath());
        assertEquals("cert", Files.readString(new File(dir, "demo/META-INF/CERT.RSA").toPath()));
    }

    @Test
    void deleteDirRemovesAFolderWithItsContent() throws Exception {
        File folder = new File(dir, "a/b/c");
        folder.mkdirs();
        Files.writeString(new File(folder, "f.txt").toPath(), "x");
        assertTrue(MTUtils.deleteDir(new File(dir, "a")));
        assertFalse(new File(dir, "a").exists());
    }

    @Test
    void checkWorkDirFailsWhenAResourceIsMissing() {
        File keystore = new File(DirManager.getAvidlyKeyStorePath());
        File moved = new File(keystore.getPath() + ".moved");
        assertTrue(DirManager.getInstance().checkWorkDir());
        // Moving the keystore aside must make the check fail; the finally block puts it back even
        // when the assertion fails, so later tests still find it.
        assertTrue(keystore.renameTo(moved));
        try {
            assertFalse(DirManager.getInstance().checkWorkDir());
        } finally {
            moved.renameTo(keystore);
        }
        assertTrue(new File(DirManager.getInstance().getUpltvCodeScanDir()).isDirectory());
    }
}
