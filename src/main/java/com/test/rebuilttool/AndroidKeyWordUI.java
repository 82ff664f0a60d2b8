/*
 * Shows Android scan keywords in a read-only Swing table. setKeyWords replaces every row of the
 * shared table model, and show builds one frame around that model the first time it runs and
 * reuses it afterwards. Rows set before or after the first show therefore both appear in the same
 * window.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.beans.AndroidScanKeyWord;
import com.test.rebuilttool.beans.ScanType;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Android关键字列表
 */
public class AndroidKeyWordUI {

    private static final String[] COLUMNS = {"名称", "类型", "扫描方式", "路径/内容", "版本路径"};

    private JFrame jFrame;
    /**
     * Returning false from isCellEditable stops users from editing any cell, so the table only
     * displays data.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public void setKeyWords(List<AndroidScanKeyWord> keyWords) {
        // Clearing the rows first makes each call replace the earlier keyword list instead of
        // appending to it.
        tableModel.setRowCount(0);
        for (AndroidScanKeyWord keyWord : keyWords) {
            // Content-search keywords fill the fourth column with their content strings, and every
            // other scan type fills it with file paths; a null list becomes an empty cell.
            List<String> items = keyWord.getScanType() == ScanType.CONTENT_SEARCH ? keyWord.getContent() : keyWord.getFilePathList();
            tableModel.addRow(new Object[]{keyWord.getName(), keyWord.getAdType(), keyWord.getScanType(),
                    items == null ? "" : String.join(" , ", items),
                    keyWord.getVersionPathList() == null ? "" : String.join(" , ", keyWord.getVersionPathList())});
        }
    }

    public void show() {
        if (jFrame == null) {
            jFrame = new JFrame("Android关键字");
            jFrame.add(new JScrollPane(new JTable(tableModel)));
            jFrame.setSize(900, 520);
        }
        jFrame.setVisible(true);
    }
}
