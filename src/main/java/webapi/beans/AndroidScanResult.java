/*
 * Groups one Android package description with three lists of scan items: ad SDKs, invalid items
 * and normal SDKs. The no-argument constructor leaves all four fields null, so readers must handle
 * null rather than empty lists until the setters run.
 */
package webapi.beans;

import java.util.List;

public class AndroidScanResult {
    /**
     * Package-private, so classes in webapi.beans can set these directly.
     */
    AndroidPackageInfo packageInfo;
    List<AdSdkInfo> adSdkItems;
    List<InvalidItemInfo> invalidItems;
    List<NormalSdkInfo> normalSdkItems;

    public AndroidScanResult(){

    }

    public AndroidPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(AndroidPackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public List<AdSdkInfo> getAdSdkItems() {
        return adSdkItems;
    }

    public void setAdSdkItems(List<AdSdkInfo> adSdkItems) {
        this.adSdkItems = adSdkItems;
    }

    public List<InvalidItemInfo> getInvalidItems() {
        return invalidItems;
    }

    public void setInvalidItems(List<InvalidItemInfo> invalidItems) {
        this.invalidItems = invalidItems;
    }

    public List<NormalSdkInfo> getNormalSdkItems() {
        return normalSdkItems;
    }

    public void setNormalSdkItems(List<NormalSdkInfo> normalSdkItems) {
        this.normalSdkItems = normalSdkItems;
    }
}
