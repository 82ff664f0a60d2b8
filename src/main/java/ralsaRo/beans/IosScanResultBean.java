/*
 * Mutable holder for one iOS scan's results: the Info.plist result, matched keyword entries, two
 * version strings and the upltv check map.
 */
package ralsaRo.beans;

import java.util.List;
import java.util.Map;

public class IosScanResultBean {

    private IpaInfoPlistResult ipaInfoPlistResult;
    private List<RalsaRoKeywordBean> list;
    private String fbVer;
    /**
     * Has a getter but no setter, and nothing in this class assigns it, so it reads as null here.
     */
    private String firebaseVer;
    /**
     * true:发现upltv，值为记录匹配内容的文件路径
     */
    private Map<Boolean, String> upltvCheck;

    public IpaInfoPlistResult getIpaInfoPlistResult() {
        return ipaInfoPlistResult;
    }

    public void setIpaInfoPlistResult(IpaInfoPlistResult ipaInfoPlistResult) {
        this.ipaInfoPlistResult = ipaInfoPlistResult;
    }

    public List<RalsaRoKeywordBean> getList() {
        return list;
    }

    public void setList(List<RalsaRoKeywordBean> list) {
        this.list = list;
    }

    public String getFbVer() {
        return fbVer;
    }

    public void setFbVer(String fbVer) {
        this.fbVer = fbVer;
    }

    public String getFirebaseVer() {
        return firebaseVer;
    }

    public Map<Boolean, String> getUpltvCheck() {
        return upltvCheck;
    }

    public void setUpltvCheck(Map<Boolean, String> upltvCheck) {
        this.upltvCheck = upltvCheck;
    }
}
