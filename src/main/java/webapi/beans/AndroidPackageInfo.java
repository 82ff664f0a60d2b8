/*
 * Mutable Android package fields extending PackageInfo: file name, an engine label, SDK levels and
 * version values held as strings, and one boolean flag. Each field has a getter and setter, and
 * the no-argument constructor leaves the strings null and the flag false.
 */
package webapi.beans;

public class AndroidPackageInfo extends PackageInfo {
    /**
     * Fields are package-private, so other classes in webapi.beans can read and write them without
     * the accessors.
     */
    String fileName;
    String gameEngaine;
    String minSdkVersion;
    String versionCode;
    String versionName;
    String targetSdkVersion;
    /**
     * The accessors drop the is prefix (isSoCorrect and setSoCorrect), so bean-style mappers may
     * expose this as the property soCorrect.
     */
    boolean isSoCorrect;

    public AndroidPackageInfo(){

    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getGameEngaine() {
        return gameEngaine;
    }

    public void setGameEngaine(String gameEngaine) {
        this.gameEngaine = gameEngaine;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public void setTargetSdkVersion(String targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public boolean isSoCorrect() {
        return isSoCorrect;
    }

    public void setSoCorrect(boolean soCorrect) {
        isSoCorrect = soCorrect;
    }
}
