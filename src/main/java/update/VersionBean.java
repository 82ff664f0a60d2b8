/*
 * Read-only holder for two integer versions and one string version; with no setters or constructor
 * arguments they stay 0 and null unless assigned reflectively.
 */
package update;

/**
 * 线上版本文件 version-new2.json
 */
public class VersionBean {

    private int androidVesion;
    private int iOSVersion;
    private String mainJarVersion;

    public int getAndroidVesion() {
        return androidVesion;
    }

    public int getiOSVersion() {
        return iOSVersion;
    }

    public String getMainJarVersion() {
        return mainJarVersion;
    }
}
