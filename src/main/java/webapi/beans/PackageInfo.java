/*
 * Mutable holder for a package name, protected so subclasses can read it; null until set.
 */
package webapi.beans;

public class PackageInfo {
    protected String packageName;
    public PackageInfo(){

    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
