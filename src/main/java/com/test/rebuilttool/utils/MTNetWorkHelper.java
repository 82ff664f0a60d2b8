/*
 * Downloads a URL to a local file with HttpURLConnection, reporting success as a boolean and
 * printing the reason on failure.
 */
package com.test.rebuilttool.utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MTNetWorkHelper {

    /**
     * 下载url到fileName，任何失败返回false
     */
    public static boolean httpDownload(String url, String fileName) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 60 s between reads, so a stalled server ends in an exception
            // that is caught below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                System.out.println("download " + url + " response code:" + connection.getResponseCode());
                return false;
            }
            File file = new File(fileName);
            // getAbsoluteFile comes first because a bare relative name like out.apk has no parent
            // of its own.
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (InputStream is = connection.getInputStream()) {
                Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception e) {
            System.out.println("download " + url + " failed:" + e);
            return false;
        } finally {
            if (connection != null) {
                // Runs on every exit path, including the non-200 early return.
                connection.disconnect();
            }
        }
    }
}
