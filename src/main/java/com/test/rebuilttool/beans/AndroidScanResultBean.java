/*
 * Data model for one scan result, serialized to JSON by Gson in the scan helper. Top-level fields
 * carry the package name, manifest data, platform, SDK lists, file and content search results, the
 * so-file map with its consistency flag, version and APK fields, the engine name and the main
 * integration. Four nested classes describe the trace SDK, a found SDK, a found file and a found
 * content line. Gson reads fields rather than getters, so field names become the JSON keys, and
 * the Windows GBK conversion in some getters does not reach the JSON.
 */
package com.test.rebuilttool.beans;

import com.test.rebuilttool.utils.MTUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import webapi.beans.InvalidItemInfo;

public class AndroidScanResultBean {

    /**
     * Duplicates the manifest's package name, since the helper's setManifestBean sets both.
     */
    private String pkgName;
    private ManifestBean manifestBean;
    private String platform;
    private AvidlyTraceSDK traceSDK;
    /**
     * The helper gives this bean the same list instances it appends to, so these lists grow while
     * a scan runs.
     */
    private List<SdkInfo> validSdkInfoList;
    private List<SdkInfo> invalidSdkInfoList;
    private List<SearchContentResult> searchContentResults;
    private List<SearcFileResult> searcFileResults;
    /**
     * The helper keys this map by "v7" and "v8", and each list holds so file names.
     */
    private Map<String,List<String>> soFiles;
    /**
     * Gson writes this under the key "isSoCorrect", the field name, not the "soCorrect" the setter
     * suggests. It is false unless set, and the helper sets it false when the v7 and v8 lists are
     * empty or differ.
     */
    private boolean isSoCorrect;
    private String versionCode;
    private String versionName;
    private String minSdkVersion;
    private String targetSdkVersion;
    private String apkFileName;
    /**
     * The helper sets this from so names only. ManifestBean.getEngineNameFromActivityName gives a
     * second guess from the activity name, using labels capitalized differently.
     */
    private String gameEngine;
    /**
     * Copied into each SdkInfo when the helper adds it, so entries added before a change keep the
     * old value.
     */
    private String mainIntergration;

    public String getMainIntergration() {
        return mainIntergration;
    }

    public void setMainIntergration(String mainIntergration) {
        this.mainIntergration = mainIntergration;
    }

    public void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    public String getGameEngine() {
        return gameEngine;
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

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public String getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public void setTargetSdkVersion(String targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public String getApkFileName() {
        return apkFileName;
    }

    public void setApkFileName(String apkFileName) {
        this.apkFileName = apkFileName;
    }

    public void setSoCorrect(boolean soCorrect) {
        isSoCorrect = soCorrect;
    }

    public Map<String, List<String>> getSoFiles() {
        return soFiles;
    }

    public boolean isSoCorrect() {
        return isSoCorrect;
    }

    public void setSoFiles(Map<String, List<String>> soFiles) {
        this.soFiles = soFiles;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setSearcFileResults(List<SearcFileResult> searcFileResults) {
        this.searcFileResults = searcFileResults;
    }

    public void setInvalidSdkInfoList(List<SdkInfo> invalidSdkInfoList) {
        this.invalidSdkInfoList = invalidSdkInfoList;
    }

    public List<SdkInfo> getInvalidSdkInfoList() {
        return invalidSdkInfoList;
    }

    public void setSearchContentResults(List<SearchContentResult> searchContentResults) {
        this.searchContentResults = searchContentResults;
    }

    public List<SearchContentResult> getSearchContentResults() {
        return searchContentResults;
    }

    public List<SearcFileResult> getSearcFileResults() {
        return searcFileResults;
    }

    public String getPlatform() {
        return platform;
    }

    public AvidlyTraceSDK getTraceSDK() {
        return traceSDK;
    }

    public List<SdkInfo> getValidSdkInfoList() {
        return validSdkInfoList;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setManifestBean(ManifestBean manifestBean) {
        this.manifestBean = manifestBean;
    }

    public ManifestBean getManifestBean() {
        return manifestBean;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTraceSDK(AvidlyTraceSDK traceSDK) {
        this.traceSDK = traceSDK;
    }

    public void setValidSdkInfoList(List<SdkInfo> validSdkInfoList) {
        this.validSdkInfoList = validSdkInfoList;
    }

    /**
     * Holds the version and key-class flag of the trace SDK. The helper fills only verName and the
     * flag.
     */
    public static class AvidlyTraceSDK{

        private String verName;
        private String verCode;
        private boolean isMainKeyClassExisted;

        public String getVerName() {
            return verName;
        }

        public String getVerCode() {
            return verCode;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public void setVerCode(String verCode) {
            this.verCode = verCode;
        }

        public void setMainKeyClassExisted(boolean mainKeyClassExisted) {
            isMainKeyClassExisted = mainKeyClassExisted;
        }

        public boolean isMainKeyClassExisted() {
            return isMainKeyClassExisted;
        }
    }

    /**
     * Describes one SDK found in the scanned package. The helper puts it in the valid or invalid
     * list, and addSearchFile can turn it into a file result.
     */
    public static class SdkInfo{

        private String name;
        /**
         * This boolean is separate from the String mainIntergration below, which the helper
         * overwrites with the bean's value when the entry is added.
         */
        private boolean isMainIntegration;
        private String verName;
        private String verCode;
        private boolean isKeyClassExisted;
        private String platform;
        private String description;
        private String filePath;
        private String mainIntergration;
        /**
         * Starts as true, so an SdkInfo counts as an ad SDK unless setAdSdk(false) is called.
         */
        private boolean isAdSdk=true;
        private InvalidItemInfo.InvalidType invalidType;

        public InvalidItemInfo.InvalidType getInvalidType() {
            return invalidType;
        }

        public void setInvalidType(InvalidItemInfo.InvalidType invalidType) {
            this.invalidType = invalidType;
        }

        public boolean isAdSdk() {
            return isAdSdk;
        }

        public void setAdSdk(boolean adSdk) {
            isAdSdk = adSdk;
        }

        public String getMainIntergration() {
            return mainIntergration;
        }

        public void setMainIntergration(String mainIntergration) {
            this.mainIntergration = mainIntergration;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMainIntegration(boolean mainIntegration) {
            isMainIntegration = mainIntegration;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public void setVerCode(String verCode) {
            this.verCode = verCode;
        }

        public void setKeyClassExisted(boolean keyClassExisted) {
            isKeyClassExisted = keyClassExisted;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        /**
         * When MTUtils.isWinOS() is true, the name is encoded to GBK bytes and decoded again with
         * the platform default charset, so the result depends on that charset. If GBK is
         * unsupported, the stack trace is printed and the stored name is returned. name must be
         * non-null on that branch.
         */
        public String getName() {

            if(MTUtils.isWinOS()){

                try {
                    return new String(name.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return name;

            }else {

                return name;
            }
        }

        public boolean isMainIntegration() {
            return isMainIntegration;
        }

        public String getVerName() {
            return verName;
        }

        public String getVerCode() {
            return verCode;
        }

        public boolean isKeyClassExisted() {
            return isKeyClassExisted;
        }

        public String getPlatform() {
            return platform;
        }
    }

    /**
     * 记录广告相关的文件
     */
    public static class SearcFileResult{

        /**
         * The helper's addSearchFile copies values in one setter at a time, so a field added here
         * also needs a setter call there or it stays unset.
         */
        private String fileName;
        private String fileAbsoultePath;
        private String dirPath;
        /**
         * Comes from SdkInfo's key-class flag, not from a file-system check.
         */
        private boolean isFileExisted;
        private String description;
        private String version;
        private InvalidItemInfo.InvalidType invalidType;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public InvalidItemInfo.InvalidType getInvalidType() {
            return invalidType;
        }

        public void setInvalidType(InvalidItemInfo.InvalidType invalidType) {
            this.invalidType = invalidType;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Uses the same Windows GBK round trip and the same fallback to the stored value as
         * SdkInfo.getName.
         */
        public String getFileName() {

            if(MTUtils.isWinOS()){

                try {
                    return new String(fileName.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return fileName;

            }else {

                return fileName;
            }
        }

        public String getFileAbsoultePath() {
            return fileAbsoultePath;
        }

        public boolean isFileExisted() {
            return isFileExisted;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileAbsoultePath(String fileAbsoultePath) {
            this.fileAbsoultePath = fileAbsoultePath;
        }

        public void setDirPath(String dirPath) {
            this.dirPath = dirPath;
        }

        public String getDirPath() {
            return dirPath;
        }

        public void setFileExisted(boolean fileExisted) {
            isFileExisted = fileExisted;
        }



    }

    /**
     * 记录广告相关的内容和文件
     */
    public static class SearchContentResult{

        /**
         * The helper's addSearchContent copies each field one by one, so a new field here also
         * needs a line there or it is dropped from stored results.
         */
        private String content;
        private String fileAbsoultePath;
        private boolean isContentExisted;
        private String descripton;
        private String content_line;
        private InvalidItemInfo.InvalidType invalidType;

        public InvalidItemInfo.InvalidType getInvalidType() {
            return invalidType;
        }

        public void setInvalidType(InvalidItemInfo.InvalidType invalidType) {
            this.invalidType = invalidType;
        }

        public void setContent_line(String content_line) {
            this.content_line = content_line;
        }

        public void setDescripton(String descripton) {
            this.descripton = descripton;
        }

        /**
         * Uses the same Windows GBK round trip as SdkInfo.getName, and descripton must be non-null
         * on that branch.
         */
        public String getDescripton() {

            if(MTUtils.isWinOS()){

                try {
                    return new String(descripton.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return descripton;

            }else {

                return descripton;
            }

        }

        public String getContent_line() {
            return content_line;
        }

        public String getContent() {
            return content;
        }

        public String getFileAbsoultePath() {
            return fileAbsoultePath;
        }

        public boolean isContentExisted() {
            return isContentExisted;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFileAbsoultePath(String fileAbsoultePath) {
            this.fileAbsoultePath = fileAbsoultePath;
        }

        public void setContentExisted(boolean contentExisted) {
            isContentExisted = contentExisted;
        }



    }
}
