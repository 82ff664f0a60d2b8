/*
 * Holds one ad SDK entry as a mutable bean: the no-argument constructor leaves every field at its
 * default (false or null), and each field is then set and read only through its own getter and
 * setter, with no validation.
 */
package webapi.beans;

import java.util.Map;

public class AdSdkInfo {
    boolean isMainIntergation;
    String adName;
    boolean isVaild;
    String ver;
    /**
     * The setter stores the caller's map reference itself, so later changes to that map show
     * through getExtraKeys.
     */
    Map<String,String> extraKeys;
    String solution;


    public AdSdkInfo(){

    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public boolean isVaild() {
        return isVaild;
    }

    public void setVaild(boolean vaild) {
        isVaild = vaild;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public boolean isMainIntergation() {
        return isMainIntergation;
    }

    public void setMainIntergation(boolean mainIntergation) {
        isMainIntergation = mainIntergation;
    }

    public Map<String, String> getExtraKeys() {
        return extraKeys;
    }

    public void setExtraKeys(Map<String,String> extraKeys) {
        this.extraKeys = extraKeys;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
