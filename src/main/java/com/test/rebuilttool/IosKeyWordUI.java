/*
 * Shows iOS keywords in a read-only Swing table. setKeyWords replaces all rows of the shared
 * model, and show builds one frame around that model on first use and makes it visible.
 */
package com.test.rebuilttool;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import ralsaRo.beans.RalsaRoKeywordBean;

/**
 * iOS关键字列表
 */
public class IosKeyWordUI {

    private static final String[] COLUMNS = {"名称", "类型", "关键字", "版本号标签", "pod"};

    private JFrame jFrame;
    private final DefaultTableModel tableModel = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public void setKeyWords(List<RalsaRoKeywordBean> keyWords) {
        // Clearing first makes each call replace the list. A null content list becomes an empty
        // cell, while the version tag and pod name are placed as returned.
        tableModel.setRowCount(0);
        for (RalsaRoKeywordBean keyWord : keyWords) {
            tableModel.addRow(new Object[]{keyWord.getName(), keyWord.getAdType(),
                    keyWord.getContent() == null ? "" : String.join(" , ", keyWord.getContent()),
                    keyWord.getVersionTag(), keyWord.getPodName()});
        }
    }

    public void show() {
        if (jFrame == null) {
            jFrame = new JFrame("iOS关键字");
            jFrame.add(new JScrollPane(new JTable(tableModel)));
            jFrame.setSize(900, 520);
        }
        jFrame.setVisible(true);
    }
}
