/*
 * Lists saved scan results and opens one in a result window when it is picked. show copies the
 * given history, sorts it by file name in descending order, refills the list model and reveals a
 * frame that is built once. Selecting an entry passes its file and platform flag to one shared
 * ScanResultUI, then clears the selection so the same entry can be picked again.
 */
package com.test.rebuilttool;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 扫描历史，选择一项打开扫描结果
 */
public class ScanHistoryUI {

    private JFrame jFrame;
    private JList<ScanHistoryBean> jList;
    private final DefaultListModel<ScanHistoryBean> listModel = new DefaultListModel<>();
    private ScanResultUI scanResultUI;

    public void show(List<ScanHistoryBean> results) {
        if (jFrame == null) {
            initUI();
        }
        // Sorting a copy leaves the caller's list untouched. Comparing o2 to o1 reverses the usual
        // string order, so "b" is listed before "a".
        List<ScanHistoryBean> sorted = new ArrayList<>(results);
        sorted.sort(new Comparator<ScanHistoryBean>() {
            @Override
            public int compare(ScanHistoryBean o1, ScanHistoryBean o2) {
                return o2.getFileName().compareTo(o1.getFileName());
            }
        });
        listModel.clear();
        for (ScanHistoryBean bean : sorted) {
            listModel.addElement(bean);
        }
        jFrame.setVisible(true);
    }

    private void initUI() {
        jFrame = new JFrame("扫描历史");
        jList = new JList<>(listModel);
        jList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                ScanHistoryBean bean = jList.getSelectedValue();
                // Adjusting events are skipped so a drag opens the result only once. Null is
                // skipped because the clearSelection call below fires another event that has no
                // selected value.
                if (listSelectionEvent.getValueIsAdjusting() || bean == null) {
                    return;
                }
                if (scanResultUI == null) {
                    scanResultUI = new ScanResultUI();
                }
                scanResultUI.show(new File(bean.getFilePath()), bean.isAndroid());
                // Without clearing, clicking the row that is already selected would fire no new
                // event, so the same history entry could not be reopened.
                jList.clearSelection();
            }
        });
        jFrame.add(new JScrollPane(jList));
        jFrame.setSize(520, 520);
    }

    /**
     * One history entry. toString supplies the text that JList renders: time, package name and
     * platform, separated by four spaces.
     */
    public static class ScanHistoryBean {

        private String fileName;
        private String filePath;
        private boolean isAndroid;
        private String pkgName;
        private String time;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public boolean isAndroid() {
            return isAndroid;
        }

        public void setAndroid(boolean android) {
            isAndroid = android;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return time + "    " + pkgName + "    " + (isAndroid ? "android" : "iOS");
        }
    }
}
