/*
 * Unit tests for two static or standalone parts of the result views, run without the main window.
 * comparePermissions is given a result file inside a results dir and compares it with earlier
 * same-package results in that dir. ScanResultDetailUI is shown directly on the event thread and
 * read back through Ui.detail.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.beans.ScanResultListBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ralsaRo.beans.IosScanResultBean;
import ralsaRo.beans.IpaInfoPlistResult;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScanResultUITest {

    @TempDir
    File dir;

    /**
     * With no earlier result the method returns null. Otherwise only the latest earlier file for
     * the same package counts, so the older file and the other package are ignored. Comparing
     * current [p.A, p.NEW] with previous [p.A, p.OLD] gives key 0 = [p.A] (kept), key 1 = [p.NEW]
     * (added) and key 2 = [p.OLD] (removed).
     */
    @Test
    void permissionsAreComparedWithTheSamePackagesPreviousResult() throws Exception {
        File current = new File(dir, "20261210-120000-000_%%com.demo.app_%%android");
        assertNull(ScanResultUI.comparePermissions(current, "com.demo.app", List.of("p.A")));

        Files.writeString(new File(dir, "20261209-120000-000_%%com.demo.app_%%android").toPath(),
                "{\"manifestBean\":{\"permissions\":[\"p.A\",\"p.OLD\"]}}");
        Files.writeString(new File(dir, "20261208-120000-000_%%com.demo.app_%%android").toPath(),
                "{\"manifestBean\":{\"permissions\":[\"p.OLDER\"]}}");
        Files.writeString(new File(dir, "20261209-130000-000_%%com.other_%%android").toPath(),
                "{\"manifestBean\":{\"permissions\":[\"p.OTHER\"]}}");
        HashMap<Integer, List<String>> map = ScanResultUI.comparePermissions(current, "com.demo.app", List.of("p.A", "p.NEW"));
        assertEquals(List.of("p.A"), map.get(0));
        assertEquals(List.of("p.NEW"), map.get(1));
        assertEquals(List.of("p.OLD"), map.get(2));
    }

    /**
     * Ids are matched to network names whatever their letter case, so "4PFYVQ9L8R" is found. An
     * unknown id is printed with 错误ID directly after it, with no spacing.
     */
    @Test
    void skAdNetworkIdsAreNamedWhateverTheirCase() throws Exception {
        IpaInfoPlistResult plist = new IpaInfoPlistResult();
        plist.skAdNetworksIdList = new ArrayList<>(List.of("f38h382jlk.skadnetwork", "4PFYVQ9L8R.skadnetwork",
                "22mmun2rn5.skadnetwork", "unknown.skadnetwork"));
        IosScanResultBean bean = new IosScanResultBean();
        bean.setIpaInfoPlistResult(plist);
        ScanResultDetailUI detailUI = new ScanResultDetailUI();
        SwingUtilities.invokeAndWait(() -> detailUI.show(new ScanResultListBean(
                ScanResultListBean.ScanResultListBeanType.SKADNETWORKSID, "", bean, ""), false, ""));
        String detail = Ui.detail("unknown.skadnetwork");
        assertTrue(detail.contains("f38h382jlk.skadnetwork    Chartboost\n"), detail);
        assertTrue(detail.contains("4PFYVQ9L8R.skadnetwork    AdColony\n"), detail);
        assertTrue(detail.contains("22mmun2rn5.skadnetwork    Pangle(Non CN)\n"), detail);
        assertTrue(detail.contains("unknown.skadnetwork错误ID\n"), detail);
    }
}
