/*
 * Mutable record of one keyword entry: a name, an AdType, a list of content strings, a version tag
 * and a pod name, plus a version string and two flags. Every field except podName has a setter,
 * and references start null while booleans start false.
 */
package ralsaRo.beans;

import com.test.rebuilttool.beans.AdType;

import java.util.List;

public class RalsaRoKeywordBean {

    private String name;
    private AdType adType;
    private List<String> content;
    private String versionTag;
    /**
     * Only a getter exists, so this stays null unless assigned reflectively.
     */
    private String podName;
    private String ver;
    /**
     * Both flags default to false until set explicitly.
     */
    private boolean existed;
    private boolean verFromLockFile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public String getVersionTag() {
        return versionTag;
    }

    public void setVersionTag(String versionTag) {
        this.versionTag = versionTag;
    }

    public String getPodName() {
        return podName;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public boolean isExisted() {
        return existed;
    }

    public void setExisted(boolean existed) {
        this.existed = existed;
    }

    public boolean isVerFromLockFile() {
        return verFromLockFile;
    }

    public void setVerFromLockFile(boolean verFromLockFile) {
        this.verFromLockFile = verFromLockFile;
    }
}
