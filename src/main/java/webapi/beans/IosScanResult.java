/*
 * Same shape as AndroidScanResult but holding an IosPackageInfo, with lists of ad SDK, invalid and
 * normal SDK items. Nothing is initialized, so every getter returns null until its setter runs.
 */
package webapi.beans;

import java.util.List;

public class IosScanResult {
    /**
     * Package-private, so classes in webapi.beans can set these directly.
     */
    IosPackageInfo packageInfo;
    List<AdSdkInfo> adSdkItems;
    List<InvalidItemInfo> invalidItems;
    List<NormalSdkInfo> normalSdkItems;

    public IosScanResult(){

    }

    public IosPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(IosPackageInfo packageInfo) {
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
