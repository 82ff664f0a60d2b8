/*
 * Mutable iOS package fields extending PackageInfo: version name and code, minimum OS version, and
 * a SkAdNetwork ID check kept as a flag with an error text. Strings start null and the flag false.
 */
package webapi.beans;

public class IosPackageInfo extends PackageInfo {
    String verName;
    String verCode;
    String minOSVer;
    /**
     * The accessors drop the is prefix, so bean-style mappers may expose this as
     * skAdNetworkIDCorrect.
     */
    boolean isSkAdNetworkIDCorrect;
    String skAdNetworkIDErrorInfo;

    public IosPackageInfo(){

    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getMinOSVer() {
        return minOSVer;
    }

    public void setMinOSVer(String minOSVer) {
        this.minOSVer = minOSVer;
    }

    public boolean isSkAdNetworkIDCorrect() {
        return isSkAdNetworkIDCorrect;
    }

    public void setSkAdNetworkIDCorrect(boolean skAdNetworkIDCorrect) {
        isSkAdNetworkIDCorrect = skAdNetworkIDCorrect;
    }

    public String getSkAdNetworkIDErrorInfo() {
        return skAdNetworkIDErrorInfo;
    }

    public void setSkAdNetworkIDErrorInfo(String skAdNetworkIDErrorInfo) {
        this.skAdNetworkIDErrorInfo = skAdNetworkIDErrorInfo;
    }
}
