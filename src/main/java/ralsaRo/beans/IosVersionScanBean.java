/*
 * Mutable pair of a name and a version string; both stay null until their setters are called.
 */
package ralsaRo.beans;

/**
 * 按版本号标签找到的sdk版本
 */
public class IosVersionScanBean {

    private String name;
    private String ver;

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
}
