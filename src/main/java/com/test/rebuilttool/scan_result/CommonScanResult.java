/*
 * Opens a window with the raw text of the newest file in the scan result directory, or a
 * no-history message when there is none.
 */
package com.test.rebuilttool.scan_result;

import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 显示最近一次扫描结果的原始内容
 */
public class CommonScanResult {

    public void show() {
        File[] files = new File(DirManager.getInstance().getScanResultDir()).listFiles();
        File latest = null;
        for (File file : files != null ? files : new File[0]) {
            // Keeps the lexicographically greatest name; files named by ScannHelper.checkLogFile
            // start with a fixed-width timestamp, so for them this is the latest.
            if (latest == null || file.getName().compareTo(latest.getName()) > 0) {
                latest = file;
            }
        }
        JTextArea textArea = new JTextArea(latest == null ? "无扫描历史！" : MTUtils.readStrFromFile(latest));
        textArea.setLineWrap(true);
        JFrame jFrame = new JFrame(latest == null ? "扫描结果" : latest.getName());
        jFrame.add(new JScrollPane(textArea));
        jFrame.setSize(520, 520);
        jFrame.setVisible(true);
    }
}
