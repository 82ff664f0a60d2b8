/*
 * Shows a detail window for one scan-result row. show() clears a line-wrapped text area, then
 * picks a formatter by platform and by the row's type, casts the row's payload object to the type
 * that formatter expects, and writes a plain-text report. The row is kept in listBean so the
 * private set...Text methods read it directly instead of taking it as a parameter. For app-id
 * rows, the client-side ids are checked against an id parsed from a server JSON reply and against
 * Config.applovinKeys. Closing the window reports back through the OnFrameClosed callback.
 */
package com.test.rebuilttool;

import com.google.gson.Gson;
import com.test.rebuilttool.androidScanner.ColorConst;
import com.test.rebuilttool.androidScanner.Config;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.AppinfoBean;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.beans.ScanResultListBean;
import com.test.rebuilttool.listener.OnFrameClosed;

import ralsaRo.beans.IosScanResultBean;
import ralsaRo.beans.RalsaRoKeywordBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Registers itself as the frame's window listener; only windowClosing does anything, and the other
 * six callbacks are empty.
 */
public class ScanResultDetailUI implements WindowListener {
    private JFrame jFrame = new JFrame("详细信息");
    private final JTextArea textArea;
    private OnFrameClosed onFrameClosed;
    /**
     * Row being displayed; show() sets it only for a non-null row, and every formatter below reads
     * and casts its payload.
     */
    private ScanResultListBean listBean;

    public ScanResultDetailUI() {
        // With a null layout the scroll pane gets explicit bounds, taken from the 520x520 frame
        // size set just below, so they are fixed at construction size.
        jFrame.setLayout(null);
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        int width = (int) scr.getWidth();

        jFrame.setSize(520, 520);
        // Places the window a quarter of the screen width plus 60 from the left; a 1920-pixel-wide
        // screen gives x = 540, with y always 60.
        jFrame.setLocation((width / 4) + 60, 60);
        jFrame.setMinimumSize(new Dimension(520, 520));

        jFrame.addWindowListener(this);

        jFrame.setBackground(Color.WHITE);
        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setBackground(ColorConst.getLightGrayColor());
        textArea.setForeground(ColorConst.getLogTextBackgroundColor());
        // Horizontal scrolling is turned off because line wrap is on, so long lines fold instead
        // of widening the view.
        JScrollPane jScrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane.setBounds(0, 0, jFrame.getWidth(), jFrame.getHeight());
        jFrame.add(jScrollPane);
    }

    /**
     * serverAppid is typed Object but is cast to String on both the Android path and the iOS
     * app-id path, so callers must pass a String or null there.
     */
    public void show(ScanResultListBean listBean, boolean isAndroid, Object serverAppid) {
        jFrame.pack();
        jFrame.setVisible(true);
        // Clearing before the null check means a null row leaves an empty window rather than the
        // previous report.
        textArea.setText("");

        if (listBean == null) return;

        this.listBean = listBean;
        if (isAndroid) {
            initData((String) serverAppid);
        } else {
            // iOS rows are told apart by type; the app-id case reads its fields from the
            // Info.plist result of an IosScanResultBean payload.
            if (listBean.getType() == ScanResultListBean.ScanResultListBeanType.IOS_APPID) {
                IosScanResultBean ipa = (IosScanResultBean) listBean.getObject();
                String admobid = ipa.getIpaInfoPlistResult().gADApplicationIdentifier;
                String applovinkey = ipa.getIpaInfoPlistResult().appLovinSdkKey;
                String fbkey = ipa.getIpaInfoPlistResult().facebookAppID;
                String fabric = ipa.getIpaInfoPlistResult().fabricAPIKey;

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("包名:")
                        .append(ipa.getIpaInfoPlistResult().bundleIdentifier)
                        .append("\n");
                stringBuilder.append("appLovinSdkKey:")
                        .append(applovinkey)
                        .append("\n");
                stringBuilder.append("facebookAppID:")
                        .append(fbkey)
                        .append("\n");
                stringBuilder.append("fabricAPIKey:")
                        .append(fabric)
                        .append("\n");
                stringBuilder.append("client admob app id:")
                        .append(admobid).append("\n\n");
                //获取服务器的adid
                String serverappd = getappidFomeInfo((String) serverAppid);

                stringBuilder.append("server admob appid :").append(serverappd)
                        .append("\n");
                stringBuilder.append("**************************************")
                        .append("\n");

                // The checks are independent, so several errors can stack: with an empty server id
                // and a non-empty client id, both the "no server id" error and the mismatch error
                // below are added.
                if ("".equals(serverappd)) {
                    stringBuilder.append("\nerror:")
                            .append("没有查询到server admob appid ，请联系中台核对")
                            .append("\n");
                }

                // If both ids are empty, the first two errors appear but the mismatch check
                // passes, because "" equals "".
                if ("".equals(ipa.getIpaInfoPlistResult().gADApplicationIdentifier)) {
                    stringBuilder.append("\nerror:")
                            .append("客户端没有扫描到 admob appid ，请联系cp")
                            .append("\n");
                }

                if (!serverappd.equals(ipa.getIpaInfoPlistResult().gADApplicationIdentifier)) {
                    stringBuilder.append("\nerror:")
                            .append("admob appid 错误，请联系中台核对")
                            .append("\n");
                }

                // checkApplovinKey returns false for a null key, so a missing key also produces
                // this error line; the note appended after it is always added.
                if (!checkApplovinKey(ipa.getIpaInfoPlistResult().appLovinSdkKey)) {
                    stringBuilder.append("\nerror:")
                            .append("applovin sdk key非upltv账号下，请联系中台核对")
                            .append("\n");

                }
                stringBuilder.append("\n")
                        .append("接入Ironsource聚合时 applovin sdk key可以为null ")
                        .append("\n");
                textArea.setText(stringBuilder.toString());


            } else if (listBean.getType() == ScanResultListBean.ScanResultListBeanType.IOS_UpltvCheck) {
                // This row type carries a ready-made description, which is shown as is.
                String des = listBean.getDescription();
                textArea.setText(des);
            } else if (listBean.getType() == ScanResultListBean.ScanResultListBeanType.SKADNETWORKSID) {
                IosScanResultBean bean = (IosScanResultBean) listBean.getObject();
                // A null id list returns early and leaves the area empty after the clear in
                // show().
                ArrayList<String> dess = bean.getIpaInfoPlistResult().skAdNetworksIdList;
                if (dess == null)
                    return;
                StringBuilder stringBuilder = new StringBuilder();
                for (String str : dess) {
                    String name = getNameFromId(str);
                    // getNameFromId returns "" for any id it does not know, and such ids are
                    // marked as wrong here; known ids are listed with their mapped name.
                    if ("".equals(name)) {
                        stringBuilder.append(str + "错误ID\n");
                    } else
                        stringBuilder.append(str + "    " + name + "\n");
                }
                textArea.setText(stringBuilder.toString());
            } else {
                // Every other iOS row type falls here and is treated as a keyword result.
                RalsaRoKeywordBean object = (RalsaRoKeywordBean) listBean.getObject();
                // An empty content list returns before the isExisted test, so the "no keyword
                // found" text only appears when content is non-empty but isExisted is false.
                if (object == null || object.getContent() == null || object.getContent().size() == 0)
                    return;
                if (!object.isExisted()) {
                    textArea.setText("未扫描到任何关键字");
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String str : object.getContent()) {
                        stringBuilder.append(str + "\n");
                    }
                    textArea.setText(stringBuilder.toString());
                }

            }
        }
    }

    /**
     * Returns the first app_id from a server reply, or "" when the input is "", the parsed object
     * is null, code is not 200, or the app_id list is empty; callers rely on "" to mean "not
     * found".
     */
    private String getappidFomeInfo(String info) {
        if ("".equals(info))
            return "";
        Gson gson = new Gson();
        AppinfoBean json = gson.fromJson(info, AppinfoBean.class);
        if (json == null || json.getCode() != 200) {
            return "";
        }
        if (json.getData().getApp_id().size() == 0)
            return "";
        return json.getData().getApp_id().get(0).getApp_id();
    }

    /**
     * Dispatches Android rows by type; paired cases share a formatter, and types not listed leave
     * the area empty.
     */
    private void initData(String serverAppid) {
        if (listBean == null)
            return;
        switch (listBean.getType()) {
            case PACKAGE:
            case ANDROID_APPID:
                setAppInfoText(serverAppid);
                break;
            case PERMISSION:
                setPermissionText();
                break;
            case FB_NETWORK_CONFIGURE:
                setFBNetWorkConfigureText();
                break;
            case PERMISSION_CHECK:
                setCheckPermissionText();
                break;
            case SEARCH_FILE:
                setFileSearch();
                break;
            case SEARCH_CONTENT:
                setContentSearch();
                break;
            case VALIDADS:
            case INVALIDADS:
                setAdText();
                break;
            case SOFILE:
                setSoText();
                break;
        }
    }

    /**
     * The payload map uses keys 0, 1 and 2 for unchanged, added and removed permissions against
     * the previous scan.
     */
    private void setCheckPermissionText() {
        StringBuilder stringBuilder = new StringBuilder();
        HashMap<Integer, List<String>> map = (HashMap<Integer, List<String>>) listBean.getObject();
        if (map == null) {
            stringBuilder.append("上次扫描结果为null，无法对比");
            textArea.setText(stringBuilder.toString());
            return;
        }

        // Each of the three headings is written even when its key is absent or its list is null,
        // so the section just stays empty.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                stringBuilder.append("相同权限：\n");
            } else if (i == 1) {
                stringBuilder.append("\n增加权限：\n");
            } else if (i == 2) {
                stringBuilder.append("\n去除权限:\n");
            }
            if (map.containsKey(i)) {
                List<String> permisslist = map.get(i);
                if (permisslist != null) {
                    for (String str : permisslist) {
                        stringBuilder.append(str + '\n');
                    }

                }
            }
        }
        textArea.setText(stringBuilder.toString());
    }

    /**
     * Used for both valid and invalid ad rows; shows the SDK name, version name and file path.
     */
    private void setAdText() {
        StringBuilder stringBuilder = new StringBuilder();
        AndroidScanResultBean.SdkInfo sdkInfo = (AndroidScanResultBean.SdkInfo) listBean.getObject();
        if (sdkInfo == null) return;
        stringBuilder.append("标识：" + sdkInfo.getName() + '\n');
        stringBuilder.append("版本：" + sdkInfo.getVerName() + '\n');
        stringBuilder.append("路径：" + sdkInfo.getFilePath() + '\n');
        textArea.setText(stringBuilder.toString());
    }

    /**
     * Expects the payload map to hold the arm64-v8a list under "v8" and the armeabi-v7a list under
     * "v7".
     */
    private void setSoText() {
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, List<String>> map = (Map<String, List<String>>) listBean.getObject();
        if (map == null) return;
        stringBuilder.append("arm64-v8a:\n");
        List<String> v8 = map.get("v8");
        List<String> v7 = map.get("v7");
        for (String str : v8) {
            stringBuilder.append(str + '\n');
        }
        stringBuilder.append("\narmeabi-v7a:\n");
        for (String str : v7) {
            stringBuilder.append(str + '\n');
        }
        textArea.setText(stringBuilder.toString());
    }

    /**
     * Exact, case-sensitive match against each entry of Config.applovinKeys; null never matches.
     */
    private boolean checkApplovinKey(String applevinkey) {
        if (applevinkey == null)
            return false;
        for (String str : Config.applovinKeys) {
            if (applevinkey.equals(str))
                return true;
        }
        return false;
    }

    private void setAppInfoText(String serverappid) {
        // The server reply is parsed before the payload null checks, so it runs even when nothing
        // ends up being shown.
        String serverappd = getappidFomeInfo(serverappid);
        StringBuilder stringBuilder = new StringBuilder();
        AndroidScanResultBean resultBean = (AndroidScanResultBean) listBean.getObject();
        if (resultBean == null) return;

        ManifestBean manifestBean = resultBean.getManifestBean();
        if (manifestBean == null) return;
        stringBuilder.append("包名:" + manifestBean.getPkgName() + '\n');
        // The APK file name is written on its own line with no label.
        stringBuilder.append(resultBean.getApkFileName() + '\n');
        stringBuilder.append("applovin sdk key:" + manifestBean.getApplovinKey() + '\n');
        stringBuilder.append("client admob app id:" + manifestBean.getAdmobAppId() + '\n');
        stringBuilder.append("server admob app id :").append(serverappd)
                .append("\n");
        stringBuilder.append("******************************")
                .append("\n");

        if ("".equals(serverappd)) {
            stringBuilder.append("\nerror:")
                    .append("没有查询到server admob appid ，请联系中台核对")
                    .append("\n");
        }

        if ("".equals(manifestBean.getAdmobAppId())) {
            stringBuilder.append("\nerror:")
                    .append("客户端没有扫描到 admob appid ，请联系cp")
                    .append("\n");
        }

        // Same comparison as the iOS path: an empty server id also counts as a mismatch unless the
        // manifest id is empty too.
        if (!serverappd.equals(manifestBean.getAdmobAppId())) {
            stringBuilder.append("\nerror:")
                    .append("admob appid 错误，请联系中台核对")
                    .append("\n");
        }

        if (!checkApplovinKey(manifestBean.getApplovinKey())) {
            stringBuilder.append("\nerror:")
                    .append("applovin sdk key非upltv账号下，请联系中台核对")
                    .append("\n");
        }

        stringBuilder.append("\n")
                .append("接入Ironsource聚合时 applovin sdk key可以为null ")
                .append("\n");
        textArea.setText(stringBuilder.toString());
    }

    /**
     * Lists every permission from the manifest payload; a null manifest or null list returns
     * early, leaving the area empty.
     */
    private void setPermissionText() {
        StringBuilder stringBuilder = new StringBuilder();
        ManifestBean manifestBean = (ManifestBean) listBean.getObject();
        if (manifestBean == null) return;


        List<String> pers = manifestBean.getPermissions();
        if (pers == null) return;

        stringBuilder.append("\n" + "\n" + "Manifest 所有权限 :").append("\n");
        for (String str : pers) {
            stringBuilder.append(str + '\n');
        }
        stringBuilder.append("\n" + "\n" + " 提示：敏感权限扫描查看内容扫描项，可以在关键字表中添加新的敏感权限" + "\n");
        textArea.setText(stringBuilder.toString());
    }

    private void setFBNetWorkConfigureText() {
        StringBuilder stringBuilder = new StringBuilder();
        ManifestBean manifestBean = (ManifestBean) listBean.getObject();
        if (manifestBean == null) return;

        boolean isNetworkSecurityConfigured = manifestBean.isNetWorkSecurityConfigured();
        // The report line ends in a check mark or a cross depending on the manifest flag; only the
        // unconfigured case adds a pointer to setup instructions.
        stringBuilder.append("Facebook 网络安全配置  " + (isNetworkSecurityConfigured ? "已配置√" : "未配置x"));
        if (!isNetworkSecurityConfigured) {
            stringBuilder.append("\n" + "请按照以下文档配置: "
                    + "\n" + "https://developers.facebook.com/docs/audience-network/android-network-security-config/");
        }

        textArea.setText(stringBuilder.toString());
    }

    /**
     * Shows the search label, the scanned path (stored in the description field) and the absolute
     * path that matched.
     */
    private void setFileSearch() {
        StringBuilder stringBuilder = new StringBuilder();
        AndroidScanResultBean.SearcFileResult searcFileResult = (AndroidScanResultBean.SearcFileResult) listBean.getObject();
        if (searcFileResult == null) return;

        stringBuilder.append("标识:" + searcFileResult.getFileName() + '\n');
        stringBuilder.append("扫描路径:" + searcFileResult.getDescription() + '\n');
        stringBuilder.append("匹配到路径:" + searcFileResult.getFileAbsoultePath() + '\n');
        textArea.setText(stringBuilder.toString());
    }

    /**
     * Shows the label, matched content, line and file of one content-search hit, taken from the
     * SearchContentResult payload.
     */
    private void setContentSearch() {
        StringBuilder stringBuilder = new StringBuilder();
        AndroidScanResultBean.SearchContentResult searchContentResult = (AndroidScanResultBean.SearchContentResult) listBean.getObject();
        if (searchContentResult == null) return;

        stringBuilder.append("标识:" + searchContentResult.getDescripton() + '\n');
        stringBuilder.append("扫描内容:" + searchContentResult.getContent() + '\n');
        stringBuilder.append("所在行:" + searchContentResult.getContent_line() + '\n');
        stringBuilder.append("所在文件:" + searchContentResult.getFileAbsoultePath() + '\n');
        textArea.setText(stringBuilder.toString());
    }


    /**
     * Must be set before the user closes the window, since windowClosing calls the callback
     * without a null check.
     */
    public void setOnFrameClosed(OnFrameClosed onFrameClosed) {
        this.onFrameClosed = onFrameClosed;
    }

    @Override
    public void windowOpened(WindowEvent windowEvent) {
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        // Forwards the close with true; the frame's default close operation still decides what
        // happens to the window itself.
        onFrameClosed.onClosed(true);
    }

    @Override
    public void windowClosed(WindowEvent windowEvent) {
    }

    @Override
    public void windowIconified(WindowEvent windowEvent) {
    }

    @Override
    public void windowDeiconified(WindowEvent windowEvent) {
    }

    @Override
    public void windowActivated(WindowEvent windowEvent) {
    }

    @Override
    public void windowDeactivated(WindowEvent windowEvent) {
    }

    /**
     * Lower-cases the id first, so matching ignores case; two ids map to the same name, and any
     * unlisted id returns "", which the SKADNETWORKSID branch shows as an error.
     */
    private String getNameFromId(String id) {
        switch (id.toLowerCase()) {
            case "su67r6k2v3.skadnetwork":
                return "ironSource";
            case "cstr6suwn9.skadnetwork":
                return "AdMob";
            case "ludvb6z3bs.skadnetwork":
                return "Applovin";
            case "f38h382jlk.skadnetwork":
                return "Chartboost";
            case "v9wttpbfk9.skadnetwork":
            case "n38lu8286q.skadnetwork":
                return "Facebook";
            case "nu4557a4je.skadnetwork":
                return "HyprMx";
            case "wzmmz9fp6w.skadnetwork":
                return "InMobi";
            case "v4nxqhlyqp.skadnetwork":
                return "Maio";
            case "238da6jt44.skadnetwork":
                return "Pangle(CN)";
            case "22mmun2rn5.skadnetwork":
                return "Pangle(Non CN)";
            case "ecpz2srf59.skadnetwork":
                return "Tapjoy";
            case "4dzt52r2t5.skadnetwork":
                return "UnityAds";
            case "gta9lk7p23.skadnetwork":
                return "Vungle";
            case "4pfyvq9l8r.skadnetwork":
                return "AdColony";
            default:
                return "";
        }
    }
}
