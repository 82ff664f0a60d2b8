/*
 * Mutable record of a pod's name and version plus an existed flag; the strings start null and the
 * flag false until their setters run.
 */
package ralsaRo.beans;

/**
 * Podfile.lock 中的pod
 */
public class PodBean {

    private String name;
    private String ver;
    private boolean existed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
