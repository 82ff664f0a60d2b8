/*
 * Holds an SDK entry with the same name, validity, version and solution fields as AdSdkInfo, but
 * without the main-integration flag or extra keys; fields start null or false.
 */
package webapi.beans;

public class NormalSdkInfo {


    String adName;
    boolean isVaild;
    String ver;
    String solution;

    public NormalSdkInfo(){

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


    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
