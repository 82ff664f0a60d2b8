/*
 * Reads a saved scan result file and shows it as a list of summary rows, one per check. show
 * parses the JSON with Gson into Android or iOS beans and turns them into ScanResultListBean rows;
 * as a side effect it records the package name. Selecting a row opens a shared detail window.
 * Package and app-id rows first download app info on a background thread, using that recorded
 * name. comparePermissions finds the previous Android scan of the same package among sibling files
 * by name order and sorts permissions into kept, added and removed.
 */
package com.test.rebuilttool;

import com.google.gson.Gson;
import com.test.rebuilttool.androidScanner.AndroidAdConst;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.beans.ScanResultListBean;
import com.test.rebuilttool.beans.ScanResultListBean.ScanResultListBeanType;
import com.test.rebuilttool.listener.OnFrameClosed;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTNetWorkHelper;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ralsaRo.beans.IosScanResultBean;
import ralsaRo.beans.RalsaRoKeywordBean;

/**
 * 扫描结果列表，选择一项打开详细信息
 */
public class ScanResultUI {

    /**
     * The package name is appended to this base to form the download address.
     */
    private static final String APP_INFO_URL = "https://appinfo.example/appinfo/";

    private JFrame jFrame;
    private JList<ScanResultListBean> jList;
    private final DefaultListModel<ScanResultListBean> listModel = new DefaultListModel<>();
    private ScanResultDetailUI detailUI;
    /**
     * isAndroid and pkgName are overwritten by each show call and read later by showDetail, so
     * details always follow the file shown most recently.
     */
    private boolean isAndroid;
    private String pkgName;

    public void show(File resultFile, boolean isAndroid) {
        this.isAndroid = isAndroid;
        String json = MTUtils.readStrFromFile(resultFile);
        // The row builders run before the model is refilled, and they set pkgName as they go.
        List<ScanResultListBean> rows = isAndroid ? getAndroidRows(resultFile, json) : getIosRows(json);
        if (jFrame == null) {
            initUI();
        }
        listModel.clear();
        for (ScanResultListBean row : rows) {
            listModel.addElement(row);
        }
        jFrame.setTitle("扫描结果 " + resultFile.getName());
        jFrame.setVisible(true);
    }

    /**
     * 是否主聚合sdk(MAX、IronSource、MoPub、MS)
     */
    public boolean isMainIntegeration(String sdkName) {
        // Null is never a main SDK. The first two checks are case-insensitive substring matches on
        // the lowercased name; the last two are whole-string matches against MOPUB_NET and MS_NET,
        // ignoring case. For example, "mssdk" matches MS_NET but "mssdk2" does not.
        if (sdkName == null) {
            return false;
        }
        String name = sdkName.toLowerCase();
        return name.contains("applovin") || name.contains("ironsource")
                || AndroidAdConst.MOPUB_NET.equalsIgnoreCase(sdkName) || AndroidAdConst.MS_NET.equalsIgnoreCase(sdkName);
    }

    private void initUI() {
        jFrame = new JFrame("扫描结果");
        jList = new JList<>(listModel);
        jList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                ScanResultListBean bean = jList.getSelectedValue();
                // Adjusting events are ignored, so the detail view opens once per click and not
                // again on each intermediate change.
                if (!listSelectionEvent.getValueIsAdjusting() && bean != null) {
                    showDetail(bean);
                }
            }
        });
        jFrame.add(new JScrollPane(jList));
        jFrame.setSize(520, 640);
    }

    private void showDetail(ScanResultListBean bean) {
        if (detailUI == null) {
            detailUI = new ScanResultDetailUI();
            // Closing the detail window clears the list selection, so clicking the same row opens
            // it again.
            detailUI.setOnFrameClosed(new OnFrameClosed() {
                @Override
                public void onClosed(boolean closed) {
                    jList.clearSelection();
                }
            });
        }
        ScanResultListBeanType type = bean.getType();
        // Rows other than package and app-id show at once, with an empty app info string.
        if (type != ScanResultListBeanType.PACKAGE && type != ScanResultListBeanType.ANDROID_APPID
                && type != ScanResultListBeanType.IOS_APPID) {
            detailUI.show(bean, isAndroid, "");
            return;
        }
        //查询服务器上的app id
        final String pkg = pkgName;
        final boolean android = isAndroid;
        // The download runs off the event thread so the window stays responsive. The result is
        // handed back through invokeLater because Swing components must be updated on the event
        // dispatch thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String appInfo = getAppInfo(pkg);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        detailUI.show(bean, android, appInfo);
                    }
                });
            }
        }).start();
    }

    private String getAppInfo(String pkg) {
        // The file is deleted first so that reading it afterwards returns only what this download
        // wrote, never content from an earlier package lookup.
        File file = new File(DirManager.getInstance().getTmpsDir() + "appinfo_" + pkg + ".json");
        file.delete();
        // When the download reports failure, an empty string is returned; showDetail passes that
        // on just like the string used for rows that need no lookup.
        if (!MTNetWorkHelper.httpDownload(APP_INFO_URL + pkg, file.getAbsolutePath())) {
            return "";
        }
        return MTUtils.readStrFromFile(file);
    }

    private List<ScanResultListBean> getAndroidRows(File resultFile, String json) {
        List<ScanResultListBean> rows = new ArrayList<>();
        // A missing result or missing manifest yields no rows at all, and pkgName then keeps the
        // value from the previous file.
        AndroidScanResultBean bean = new Gson().fromJson(json, AndroidScanResultBean.class);
        if (bean == null || bean.getManifestBean() == null) {
            return rows;
        }
        ManifestBean manifestBean = bean.getManifestBean();
        pkgName = bean.getPkgName();
        // A null permission list counts as empty, so the row reads "权限: 0 个" and the comparison
        // sees no current permissions.
        List<String> permissions = manifestBean.getPermissions() == null ? new ArrayList<String>() : manifestBean.getPermissions();
        rows.add(new ScanResultListBean(ScanResultListBeanType.PACKAGE, "包名: " + pkgName, bean, ""));
        rows.add(new ScanResultListBean(ScanResultListBeanType.ANDROID_APPID,
                "admob app id: " + manifestBean.getAdmobAppId(), bean, ""));
        rows.add(new ScanResultListBean(ScanResultListBeanType.PERMISSION, "权限: " + permissions.size() + " 个",
                manifestBean, ""));
        // The comparison is null when no earlier scan of this package exists, but the row is still
        // added.
        rows.add(new ScanResultListBean(ScanResultListBeanType.PERMISSION_CHECK, "权限对比上次扫描",
                comparePermissions(resultFile, pkgName, permissions), ""));
        rows.add(new ScanResultListBean(ScanResultListBeanType.FB_NETWORK_CONFIGURE,
                "Facebook 网络安全配置 " + mark(manifestBean.isNetWorkSecurityConfigured()), manifestBean, ""));
        rows.add(new ScanResultListBean(ScanResultListBeanType.SOFILE, "so文件 v7/v8 " + mark(bean.isSoCorrect()),
                bean.getSoFiles(), ""));
        for (AndroidScanResultBean.SdkInfo info : bean.getValidSdkInfoList()) {
            rows.add(new ScanResultListBean(ScanResultListBeanType.VALIDADS, (info.isMainIntegration() ? "主聚合 " : "")
                    + info.getName() + " " + info.getVerName() + " " + mark(info.isKeyClassExisted()), info, ""));
        }
        // For invalid SDKs the mark is inverted: √ means the key class was not found.
        for (AndroidScanResultBean.SdkInfo info : bean.getInvalidSdkInfoList()) {
            rows.add(new ScanResultListBean(ScanResultListBeanType.INVALIDADS, "无效广告 " + info.getName() + " "
                    + mark(!info.isKeyClassExisted()), info, ""));
        }
        for (AndroidScanResultBean.SearcFileResult result : bean.getSearcFileResults()) {
            rows.add(new ScanResultListBean(ScanResultListBeanType.SEARCH_FILE, "文件 " + result.getFileName() + " "
                    + (result.isFileExisted() ? "存在" : "不存在"), result, ""));
        }
        for (AndroidScanResultBean.SearchContentResult result : bean.getSearchContentResults()) {
            rows.add(new ScanResultListBean(ScanResultListBeanType.SEARCH_CONTENT, "内容 " + result.getDescripton()
                    + " : " + result.getContent(), result, ""));
        }
        return rows;
    }

    private List<ScanResultListBean> getIosRows(String json) {
        List<ScanResultListBean> rows = new ArrayList<>();
        IosScanResultBean bean = new Gson().fromJson(json, IosScanResultBean.class);
        if (bean == null || bean.getIpaInfoPlistResult() == null) {
            return rows;
        }
        // On iOS the bundle identifier plays the role of the package name used for the app info
        // lookup.
        pkgName = bean.getIpaInfoPlistResult().bundleIdentifier;
        List<String> ids = bean.getIpaInfoPlistResult().skAdNetworksIdList;
        rows.add(new ScanResultListBean(ScanResultListBeanType.IOS_APPID, "包名: " + pkgName, bean, ""));
        rows.add(new ScanResultListBean(ScanResultListBeanType.SKADNETWORKSID,
                "SKAdNetworkItems: " + (ids == null ? 0 : ids.size()) + " 个", bean, ""));
        Map<Boolean, String> upltvCheck = bean.getUpltvCheck();
        // A true key in the map means upltv was found, and its value is a file path whose text
        // becomes the row description. The mark is inverted: √ when nothing was found, otherwise
        // x.
        boolean upltvFound = upltvCheck != null && upltvCheck.containsKey(true);
        rows.add(new ScanResultListBean(ScanResultListBeanType.IOS_UpltvCheck, "upltv 检查 " + mark(!upltvFound), null,
                upltvFound ? MTUtils.readStrFromFile(new File(upltvCheck.get(true))) : "未扫描到upltv"));
        for (RalsaRoKeywordBean keywordBean : bean.getList()) {
            rows.add(new ScanResultListBean(ScanResultListBeanType.IOS_KEYWORD, keywordBean.getName() + " "
                    + (keywordBean.getVer() == null ? "" : keywordBean.getVer()) + " "
                    + (keywordBean.isExisted() ? "存在" : "不存在"), keywordBean, ""));
        }
        return rows;
    }

    /**
     * Returns the check symbol used in row labels: √ for passed, x for failed.
     */
    private String mark(boolean ok) {
        return ok ? "√" : "x";
    }

    /**
     * 与同一包名上一次的扫描结果对比权限
     *
     * @return 0 相同，1 增加，2 去除；没有上次结果时为null
     */
    static HashMap<Integer, List<String>> comparePermissions(File resultFile, String pkg, List<String> permissions) {
        // Names are split on "_%%". A candidate needs at least three parts, with the second equal
        // to the package and the third "android"; for example "t1_%%com.demo_%%android" gives
        // ["t1","com.demo","android"]. Among names that sort strictly before the current file's
        // name, the greatest wins, which is the nearest earlier name.
        File previous = null;
        File[] files = resultFile.getAbsoluteFile().getParentFile().listFiles();
        // listFiles returns null when the folder cannot be listed; an empty array then leaves
        // previous null and the method returns null.
        for (File file : files != null ? files : new File[0]) {
            String[] strings = file.getName().split("_%%");
            if (strings.length > 2 && strings[1].equals(pkg) && "android".equals(strings[2])
                    && file.getName().compareTo(resultFile.getName()) < 0
                    && (previous == null || file.getName().compareTo(previous.getName()) > 0)) {
                previous = file;
            }
        }
        if (previous == null) {
            return null;
        }
        AndroidScanResultBean last = new Gson().fromJson(MTUtils.readStrFromFile(previous), AndroidScanResultBean.class);
        List<String> lastPermissions = new ArrayList<>();
        // If the previous file cannot be parsed or lacks permissions, they are treated as empty,
        // so every current permission lands under key 1.
        if (last != null && last.getManifestBean() != null && last.getManifestBean().getPermissions() != null) {
            lastPermissions = last.getManifestBean().getPermissions();
        }
        HashMap<Integer, List<String>> map = new HashMap<>();
        // Keys 0, 1 and 2 are always created, so readers can fetch each list without a null check.
        for (int i = 0; i < 3; i++) {
            map.put(i, new ArrayList<String>());
        }
        // Example: current [A,B] and previous [B,C] give 0:[B], 1:[A], 2:[C].
        for (String permission : permissions) {
            map.get(lastPermissions.contains(permission) ? 0 : 1).add(permission);
        }
        for (String permission : lastPermissions) {
            if (!permissions.contains(permission)) {
                map.get(2).add(permission);
            }
        }
        return map;
    }
}
