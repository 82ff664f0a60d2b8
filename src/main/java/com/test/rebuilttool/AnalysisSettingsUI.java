package com.test.rebuilttool;

/**
 * 统计包检测设置，MainUI只创建它
 */
public class AnalysisSettingsUI {
}
