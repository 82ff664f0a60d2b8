/*
 * Backs an advanced-settings window with a properties file in the bin directory. show builds the
 * window once, then refills the controls from disk on every call; Save merges the control values
 * into the file's current contents and hides the window. The read* methods reload the file on each
 * call and fall back to defaults when a key or the file is missing, so other code can read
 * settings without opening the window.
 */
package com.test.rebuilttool.settings;

import com.test.rebuilttool.manager.DirManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 高级设置，保存在bin目录的settings.properties中，下次启动时读取
 */
public class Settings {

    private static final String KEY_CLEAN_APK = "cleanApk";
    private static final String KEY_CLEAN_TEMPS = "cleanTemps";
    private static final String KEY_WORK_DIR = "workDir";

    /**
     * Created by initUI on the first show and reused after that; the controls below are null until
     * then.
     */
    private JFrame jFrame;
    private JCheckBox checkBoxCleanApk;
    private JCheckBox checkBoxCleanTemps;
    private JTextField fieldWorkDir;

    public void show() {
        if (jFrame == null) {
            initUI();
        }
        // Reloading here means edits left unsaved when the window was closed are discarded on the
        // next show.
        checkBoxCleanApk.setSelected(readCleanApk());
        checkBoxCleanTemps.setSelected(readCleanTemps());
        fieldWorkDir.setText(readWorkDir());
        jFrame.setVisible(true);
    }

    private void initUI() {
        jFrame = new JFrame("高级设置");
        // With a null layout every control is placed by setBounds, so positions and sizes are kept
        // consistent by hand.
        jFrame.setLayout(null);
        jFrame.setSize(520, 220);
        jFrame.setResizable(false);

        checkBoxCleanApk = new JCheckBox("启动时清理apk缓存(tmps)");
        checkBoxCleanApk.setBounds(20, 10, 400, 30);
        jFrame.add(checkBoxCleanApk);

        checkBoxCleanTemps = new JCheckBox("启动时清理反编译临时文件(temp)");
        checkBoxCleanTemps.setBounds(20, 45, 400, 30);
        jFrame.add(checkBoxCleanTemps);

        JLabel label = new JLabel("work dir:");
        label.setBounds(20, 85, 70, 30);
        jFrame.add(label);

        fieldWorkDir = new JTextField();
        fieldWorkDir.setBounds(90, 85, 310, 30);
        jFrame.add(fieldWorkDir);

        JButton btnChoose = new JButton("选择");
        btnChoose.setBounds(410, 85, 90, 30);
        jFrame.add(btnChoose);

        JButton btnSave = new JButton("保存");
        btnSave.setBounds(410, 130, 90, 30);
        jFrame.add(btnSave);

        btnChoose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The chooser opens at the current field text; only directories can be picked, and
                // cancelling leaves the field unchanged.
                JFileChooser chooser = new JFileChooser(fieldWorkDir.getText());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(jFrame) == JFileChooser.APPROVE_OPTION) {
                    fieldWorkDir.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Starts from the stored properties so keys not managed by this window survive the
                // rewrite.
                Properties properties = read();
                properties.setProperty(KEY_CLEAN_APK, String.valueOf(checkBoxCleanApk.isSelected()));
                properties.setProperty(KEY_CLEAN_TEMPS, String.valueOf(checkBoxCleanTemps.isSelected()));
                properties.setProperty(KEY_WORK_DIR, fieldWorkDir.getText().trim());
                try (OutputStream os = new FileOutputStream(getSettingsFile())) {
                    properties.store(os, "XScanner settings");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The window closes even when writing failed; the error is only printed.
                jFrame.setVisible(false);
            }
        });
    }

    public boolean readCleanApk() {
        // A missing key reads as false, and so does any value other than true (case-insensitive).
        return Boolean.parseBoolean(read().getProperty(KEY_CLEAN_APK, "false"));
    }

    public boolean readCleanTemps() {
        // Defaults to true when unset, unlike the apk option.
        return Boolean.parseBoolean(read().getProperty(KEY_CLEAN_TEMPS, "true"));
    }

    public String readWorkDir() {
        // A missing key, or a path saved as empty or whitespace only (trimmed on save), falls back
        // to the bin directory plus "work".
        String dir = read().getProperty(KEY_WORK_DIR, "");
        return "".equals(dir) ? DirManager.getInstance().getCurrBinDir() + "work" : dir;
    }

    private File getSettingsFile() {
        return new File(DirManager.getInstance().getCurrBinDir() + "settings.properties");
    }

    private Properties read() {
        // Returns an empty Properties when the file is absent or cannot be read, so every caller
        // gets its defaults.
        Properties properties = new Properties();
        File file = getSettingsFile();
        if (file.exists()) {
            try (InputStream is = new FileInputStream(file)) {
                properties.load(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }
}
