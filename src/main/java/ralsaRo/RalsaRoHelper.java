/*
 * Scans an iOS .ipa for SDK keywords, SDK versions, plist settings and upltv markers, and builds
 * either a JSON report file or a web result object. scanIpa drives the run: it loads the keyword
 * config, collects version tags, and calls extractIpa, then scanPlist, scanFBSDK and checkUpltv,
 * in that order. extractIpa sets the plist paths, the list of .ascii string dumps and the version
 * list, and the later steps read them back from fields. scanPlist creates the iosScanResultBean
 * that the later steps fill in. getScanResult must run after scanIpa, because it reads that bean
 * and sorts each keyword entry into the ad, normal or invalid lists of the web result.
 */
package ralsaRo;

import com.google.gson.Gson;
import com.test.rebuilttool.ScanResultUI;
import com.test.rebuilttool.beans.AdType;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.manager.ScannHelper;
import com.test.rebuilttool.utils.AarExtract;
import com.test.rebuilttool.utils.MTUtils;
import com.test.rebuilttool.utils.PList;

import ralsaRo.beans.IosScanResultBean;
import ralsaRo.beans.RalsaRoBean;
import ralsaRo.beans.RalsaRoKeywordBean;
import ralsaRo.beans.IosVersionResultBean;
import ralsaRo.beans.IosVersionScanBean;
import ralsaRo.beans.IpaInfoPlistResult;
import ralsaRo.beans.IpaVersionBean;
import ralsaRo.beans.PodBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webapi.beans.AdSdkInfo;
import webapi.beans.InvalidItemInfo;
import webapi.beans.IosPackageInfo;
import webapi.beans.IosScanResult;
import webapi.beans.NormalSdkInfo;

/**
 * Relies on the inherited loggerListener and checkLogFile, so the parent class must set up the
 * logger before any scan logs progress.
 */
public class RalsaRoHelper extends ScannHelper {

    /**
     * Reloaded from the keyword file on every scanIpa call; extractIpa later points resultBean at
     * this same object, so found flags, versions and matched lines are written into it directly.
     */
    private RalsaRoBean scannerBean;
    private String webTmpsDir;
    private boolean forWebApi;
    /**
     * Static, so a path set through any instance changes which keyword file every later
     * generateScanBeanFromFile call reads.
     */
    private static String iosKeywordPathForWeb;
    /**
     * Path of a pod lock file; when it is non-empty, keyword entries that have a pod name take
     * their version from that file instead of from version tags.
     */
    private String lockFileName;
    /**
     * Plist listing the SKAdNetwork identifiers that getScanResult requires the app's Info.plist
     * to contain.
     */
    private String originSkIDPath;
    /**
     * Rebuilt from scratch on each getScanResult call.
     */
    private IosScanResult iosScanResult;

    public String getLockFileName() {
        return lockFileName;
    }

    /**
     * Builds a new String with the same characters; a null argument throws NullPointerException
     * from toCharArray.
     */
    public void setLockFileName(String lockFileName) {
        this.lockFileName = String.copyValueOf(lockFileName.toCharArray());
    }

    /**
     * Writes the static field even though it is called on an instance.
     */
    public void setIosKeywordPathForWeb(String iosKeywordPathForWeb) {
        RalsaRoHelper.iosKeywordPathForWeb = iosKeywordPathForWeb;
    }

    /**
     * Returns a PodBean whose existed flag and version reflect the first plain listing of podName
     * in the lock file; a read failure is logged and gives a bean with existed false.
     */
    private PodBean scanLockFile(String podName,File lockFile) {
        System.out.println("scaning "+podName+" in lock file:"+lockFileName);
        PodBean podBean=new PodBean();
        podBean.setName(podName);
        String line="";
        try {
            InputStream is = new FileInputStream(lockFile.getAbsolutePath());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String str = null;
            //只匹配第一个结果
            while ((str = reader.readLine()) != null) {
                if (str.contains("- "+podName+" (")) {
                    // Constraint lines such as "    - Foo (~> 1.2)" or "(= 1.2)" contain '>' or
                    // '=' and are skipped, so only a resolved entry like "  - Foo (1.2.3):" is
                    // taken.
                    if (str.contains("=")||str.contains(">")){
                        continue;
                    }
                    line=str;
                    break;
                }
            }
            is.close();
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.out.println("scan podName err:" + trace.toString());
        }
        if(!line.equals("")){
            // Takes the text between the first '(' and the first ')': "  - Foo (1.2.3):" gives
            // "1.2.3".
            int indexStart = line.indexOf("(");
            int indexEnd = line.indexOf(")");
            String ver = line.substring(indexStart + 1, indexEnd);
            podBean.setVer(ver);
            podBean.setExisted(true);
        }else {
            podBean.setExisted(false);
        }
        return podBean;
    }

    /**
     * @param tmpsDir webapi 下的临时文件目录
     */
    public String scanIpa(String filepath, boolean forWebApi,String tmpsDir) throws Exception {
        // Stored in fields because extractIpa and checkUpltv choose the output directory from
        // them.
        this.webTmpsDir = tmpsDir;
        this.forWebApi = forWebApi;
        plistPath="";
        File file = new File(filepath);
        scannerBean = generateScanBeanFromFile();
        List<RalsaRoKeywordBean> scanKeywordsList = scannerBean.getList();
        //生成扫描的版本号标签
        tags=new ArrayList<>();
        //先扫描版本号，跑一遍后，再跑一遍扫描关键字
        for (RalsaRoKeywordBean bean : scanKeywordsList) {
            // A keyword's tag is used only when no lock file is configured or the keyword has no
            // pod name; invalid-keyword entries, entries without a tag and the tag literal checked
            // below are left out, the last because extractIpa detects that SDK's version by its
            // own marker.
            if((lockFileName==null||"".equals(lockFileName))||(bean.getPodName()==null||"".equals(bean.getPodName()))){
                if(bean.getAdType()==AdType.INVALID_AD){
                    continue;
                }
                if(bean.getVersionTag()==null){
                    continue;
                }
                if(bean.getVersionTag().equals("Admob")){
                    continue;
                }
                tags.add(bean.getVersionTag());
            }
        }
        // The order matters: extraction sets plistPath and fbplistPath, and scanPlist creates the
        // iosScanResultBean that scanFBSDK, the next line and checkUpltv write into.
        extractIpa(file);
        scanPlist(new File(plistPath));
        scanFBSDK(fbplistPath);
        iosScanResultBean.setList(resultBean.getList());
        checkUpltv();

        // Web callers get no report file and read the result through getScanResult instead.
        if(forWebApi){
            return "";
        }
        return writeResult();
    }

    public void setOriginSkIDPath(String originSkIDPath) {
        this.originSkIDPath = originSkIDPath;
    }

    public String getOriginSkIDPath() {
        return originSkIDPath;
    }

    /**
     * Converts the data gathered by scanIpa into the web result: package info with an SKAdNetwork
     * check, an invalid item for upltv findings, and one entry per keyword sorted by its AdType.
     */
    public IosScanResult getScanResult(String plistPath){
        //构建Web结果
        iosScanResult =new IosScanResult();
        IosPackageInfo iosPackageInfo =new IosPackageInfo();
        iosPackageInfo.setPackageName(iosScanResultBean.getIpaInfoPlistResult().bundleIdentifier);
        iosPackageInfo.setVerName(iosScanResultBean.getIpaInfoPlistResult().versionName);
        iosPackageInfo.setVerCode(iosScanResultBean.getIpaInfoPlistResult().versionCode);
        iosPackageInfo.setMinOSVer(iosScanResultBean.getIpaInfoPlistResult().minimumOSVersion);
        //判断是否成功配置SKID
        if(iosScanResultBean.getIpaInfoPlistResult().skAdNetworksIdList==null){
            iosPackageInfo.setSkAdNetworkIDCorrect(false);
            StringBuilder builder = new StringBuilder();
            builder.append("没有配置SkAdNetworkID,请根据文档配置，https://notes.example/docs/skadnetwork/read\n");
            iosPackageInfo.setSkAdNetworkIDErrorInfo(builder.toString());
        }else {
            // Lists every required identifier that is absent from the app's plist. For example,
            // required [a, b, c] against app [a, c] gives [b]. If the required plist cannot be
            // read, the list is empty and the check passes.
            ArrayList<String> ids=scanSkIds(getOriginSkIDPath());
            ArrayList<String> errorids=new ArrayList<>();
            for (String s : ids) {
                boolean has=false;
                for (String s1 : iosScanResultBean.getIpaInfoPlistResult().skAdNetworksIdList) {
                    if(s1.equals(s)){
                        has=true;
                        break;
                    }
                }
                if(!has){
                    errorids.add(s);
                }
            }
            if(errorids.size()>0){
                iosPackageInfo.setSkAdNetworkIDCorrect(false);
                //说明少配置了
                StringBuilder builder = new StringBuilder();
                builder.append("缺少以下SkAdNetworkID,请根据文档配置，https://notes.example/docs/skadnetwork/read\n");
                for (String s : errorids) {
                    // Each missing id is followed by "、", so the message for [b] ends in "b、".
                    builder.append(s+"、");
                }
                iosPackageInfo.setSkAdNetworkIDErrorInfo(builder.toString());
            }else {
                iosPackageInfo.setSkAdNetworkIDCorrect(true);
            }
        }

        iosScanResult.setPackageInfo(iosPackageInfo);
        ScanResultUI scanResultUI=new ScanResultUI();
        List<AdSdkInfo> adSdkInfoList = new ArrayList<>();
        List<NormalSdkInfo> normalSdkInfos = new ArrayList<>();
        List<InvalidItemInfo> invalidItemInfoList=new ArrayList<>();
        iosScanResult.setAdSdkItems(adSdkInfoList);
        iosScanResult.setInvalidItems(invalidItemInfoList);
        iosScanResult.setNormalSdkItems(normalSdkInfos);
        // checkUpltv always stores exactly one key: true mapped to the findings file path, or
        // false mapped to "".
        Map<Boolean,String> map=iosScanResultBean.getUpltvCheck();
        if(map !=null&&map.containsKey(true)){
            InvalidItemInfo invalidItemInfo=new InvalidItemInfo();
            invalidItemInfo.setName("UPLTV关键字");
            invalidItemInfo.setScanFile(map.get(true));
            invalidItemInfo.setType(InvalidItemInfo.InvalidType.KEYWORD);
            invalidItemInfoList.add(invalidItemInfo);
        }
        // By this point iosScanResultBean.getList() is the keyword config after scanning, so an
        // entry's content holds its matched lines once it has been found.
        for (RalsaRoKeywordBean bean : iosScanResultBean.getList()) {
            //广告sdk
           if(bean.getAdType() == AdType.VALID_AD){
               AdSdkInfo adSdkInfo=new AdSdkInfo();
               adSdkInfo.setAdName(bean.getName());
               adSdkInfo.setVer(bean.getVer());
               adSdkInfo.setMainIntergation(scanResultUI.isMainIntegeration(bean.getName()));
                 // Main-integration entries that were not found are dropped from the list. The two
                 // names matched below are shown under a fixed display name with the version of
                 // the entry of that name. If several entries share a name, the last one wins.
                 if(adSdkInfo.isMainIntergation()&& !"MoPubSDK".equals(adSdkInfo.getAdName()) && !"MSSDK".equals(adSdkInfo.getAdName()))
                 {
                   if(!bean.isExisted()){
                     continue;
                   }
                   String applovinVer="";
                   String ironsourceVer="";
                 for (RalsaRoKeywordBean b : iosScanResultBean.getList()) {
                   if("Applovin".equals(b.getName()))
                   {
                     applovinVer=b.getVer();
                   }
                   if("IronSource".equals(b.getName()))
                   {
                     ironsourceVer=b.getVer();
                   }
                 }
                   if(adSdkInfo.getAdName().toLowerCase().contains("applovin"))
                   {
                     adSdkInfo.setAdName("MAX SDK");
                     adSdkInfo.setVer(applovinVer);
                   }
                   if(adSdkInfo.getAdName().toLowerCase().contains("ironsource"))
                   {
                     adSdkInfo.setAdName("IronSource SDK");
                     adSdkInfo.setVer(ironsourceVer);
                   }
                 }
               //检查是否正确
               String s=checkSdk(bean.getName(),bean.getVer(),iosScanResultBean);
               // An SDK counts as valid only when it was found and checkSdk returned no problem
               // text.
               boolean valid=bean.isExisted()&&"".equals(s);
               adSdkInfo.setVaild(valid);
               if(!bean.isExisted()){
                   adSdkInfo.setSolution("sdk"+" 未接入");
               } else {
                   adSdkInfo.setSolution(s);
               }
               //判断是admob，applovin，要添加限制性秘钥配置
               if(adSdkInfo.getAdName().equals("Admob")){
                   // Compares the display name, so an entry that was renamed above no longer gets
                   // its extra plist key attached.
                   Map<String,String> keys=new HashMap<>();
                   keys.put("admob_app_id", iosScanResultBean.getIpaInfoPlistResult().gADApplicationIdentifier);
                   adSdkInfo.setExtraKeys(keys);
               }
               if(adSdkInfo.getAdName().equals("Applovin")){
                   Map<String,String> keys=new HashMap<>();
                   keys.put("applovin sdk key", iosScanResultBean.getIpaInfoPlistResult().appLovinSdkKey);
                   adSdkInfo.setExtraKeys(keys);
               }
               adSdkInfoList.add(adSdkInfo);
           }
           //其他sdk
           else  if(bean.getAdType() == AdType.NOT_AD){
                // These entries exist only as inputs to checkSdk's counting and are not reported
                // on their own.
                if(bean.getName().equals("setAppsFlyerId:]")
                        ||bean.getName().equals("setCustomerUserID")
                        ||bean.getName().equals("setCustomerUserID:]")
                        ||bean.getName().equals("setAfId")
                        ||bean.getName().equals("TASDK_VERSION")
                        ||bean.getName().equals("AASDK_VERSION")
                        ||bean.getName().equals("CSSDK_VERSION"))
                {
                    continue;
                }
                // Versions left empty by keyword scanning fall back to values read from separate
                // plists; firebaseVer is only read here.
                if(bean.getName().equals("FacebookSDK(core)")&&(bean.getVer()==null||"".equals(bean.getVer()))){
                    bean.setVer(iosScanResultBean.getFbVer());
                }
               if(bean.getName().equals("FirebaseSDK")&&(bean.getVer()==null||"".equals(bean.getVer()))){
                   bean.setVer(iosScanResultBean.getFirebaseVer());
               }

               NormalSdkInfo normalSdkInfo=new NormalSdkInfo();
               normalSdkInfo.setAdName(bean.getName());
               normalSdkInfo.setVer(bean.getVer());
               String s=checkSdk(bean.getName(),bean.getVer(),iosScanResultBean);
               boolean valid=bean.isExisted()&&"".equals(s);
               normalSdkInfo.setVaild(valid);
                if(!bean.isExisted()){
                    normalSdkInfo.setSolution("sdk"+" 未接入");
                }else {
                    normalSdkInfo.setSolution(s);
                }
                normalSdkInfos.add(normalSdkInfo);
           }
           //无效关键字
           else if(bean.getAdType() == AdType.INVALID_AD){
               // Invalid keywords are reported only when found, with each matched line shown on
               // its own line.
               if(bean.isExisted()){
               InvalidItemInfo invalidItemInfo=new InvalidItemInfo();
               invalidItemInfo.setName(bean.getName());
               StringBuilder builder=new StringBuilder();
               for (String s : bean.getContent()) {
                    builder.append(s+"\n");
               }
               invalidItemInfo.setScanContent(builder.toString());
               invalidItemInfo.setType(InvalidItemInfo.InvalidType.KEYWORD);
               invalidItemInfoList.add(invalidItemInfo);
               }
           }
        }
        return iosScanResult;
    }

    /**
     * Collects upltv occurrences from extracted file names and from the string dumps into one
     * findings file, then records in the result whether anything was written.
     */
    private void checkUpltv() throws IOException {
        //添加UPLTV扫描，把包名中的UPLTV过滤出来，如果有匹配到就说明命名有问题，同样如果在参数中有匹配到就说明有参数等关键字存在问题
        if(upltvCodeFile==null||!upltvCodeFile.exists()) {
            // A findings file that still exists from an earlier run on this instance is reused, so
            // new lines are appended to it. The name gets a millisecond timestamp suffix.
            if (forWebApi) {
                upltvCodeFile = new File(webTmpsDir + "iOS_" + System.currentTimeMillis());
                upltvCodeFile.createNewFile();
            } else {
                upltvCodeFile = new File(DirManager.getInstance().getUpltvCodeScanDir() + "iOS_" + System.currentTimeMillis());
                upltvCodeFile.createNewFile();
            }
        }
        // Needs destIpaPath from extractIpa; the recursion adds a line for each path whose file
        // name contains "upltv" in any case.
        chechUpltvFileName(new File(destIpaPath),upltvCodeFile);
        checkUpltvCode();
        // The file is created above before anything is scanned, so an empty file, not a missing
        // one, is what means no findings.
        if(upltvCodeFile!=null&&upltvCodeFile.exists()&&upltvCodeFile.length()>0){
            Map<Boolean,String> map=new HashMap<>();
            map.put(true,upltvCodeFile.getAbsolutePath());
            iosScanResultBean.setUpltvCheck(map);
        }else {
            Map<Boolean,String> map=new HashMap<>();
            map.put(false,"");
            iosScanResultBean.setUpltvCheck(map);
        }
    }

    /**
     * Reads the version of the core SDK framework from the plist path that extraction found; if
     * the file is missing or unreadable, fbVer stays unset and no error is reported.
     */
    private void scanFBSDK(String path){
        File file=new File(path);

        try {
            PList plistReader=new PList();
            Object o = plistReader.openPListFile(file);
            Map<String,Object> map=(Map<String, Object>) o;
            String fbVer=(String) map.get("CFBundleShortVersionString");
            iosScanResultBean.setFbVer(fbVer);
        }catch (Exception e){
        }
    }

    /**
     * Walks the whole tree depth first, so a directory whose name matches is logged and then
     * searched as well.
     */
    private void chechUpltvFileName(File dir,File resultFile){
        for (File file : dir.listFiles()) {
            if(file.getName().toLowerCase().contains("upltv")){
                //说明有问题
                MTUtils.addContentToFile(resultFile,"文件名："+file.getAbsolutePath());
            }

            if(file.isDirectory()){
               chechUpltvFileName(file,resultFile);
            }
        }
    }

    private void checkUpltvCode(){
        System.out.println("checkUpltvCode");
        if(asciiFiles==null||asciiFiles.size()==0){
            return;
        }
        // Holds every line written so far. A line is skipped if it already occurs anywhere in this
        // text, which also drops a line that is only a substring of an earlier one.
        StringBuilder stringBuilder=new StringBuilder();
        for (String file : asciiFiles) {
            System.out.println("check file:"+file);
            File f=new File(file);
            try (InputStream is = new FileInputStream(f.getAbsolutePath())) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String str = null;
                while ((str = reader.readLine()  )!= null) {
                    //把有问题的行写入到文件里面
                    if(str.toLowerCase().contains("upltv")&&!stringBuilder.toString().contains(str)){
                        MTUtils.addContentToFile(upltvCodeFile,str);
                        stringBuilder.append(str);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Root directory of the extracted ipa, used later by the upltv file-name walk.
     */
    private String destIpaPath = "";
    /**
     * Set together with plistPath from the first app bundle found, pointing into its Frameworks
     * folder.
     */
    private String fbplistPath = "";
    private String firebasePlistPath = "";
    /**
     * Reset to "" at the start of scanIpa; the extraction callback fills it only while it is still
     * empty, so the first matching file decides the bundle.
     */
    private  String plistPath;
    private String currAsciiFile;
    /**
     * Paths of the .ascii string dumps, one per large extensionless file; keyword and upltv scans
     * read only these files.
     */
    private List<String> asciiFiles;
    private RalsaRoBean finalResultBean;
    /**
     * Created anew by scanPlist, which makes scanPlist the first step allowed to write into it.
     */
    private IosScanResultBean iosScanResultBean;

    /**
     * Version tags from the keyword config. A tag may pack several markers joined with
     * "_tagsplit_", and a string-dump line matches it if it contains any of the non-empty markers.
     */
    private List<String> tags;
    /**
     * Refers to the same object as scannerBean once extractIpa has run.
     */
    private RalsaRoBean resultBean;
    /**
     * Accumulates name and version pairs found while extracting; searchVersionInResult later looks
     * versions up here by tag.
     */
    private IosVersionResultBean iosVersionResultBean;
    /**
     * Holds upltv findings as plain lines; its length decides the true or false key in the upltv
     * map.
     */
    private File upltvCodeFile;

    /**
     * Extracts the ipa into a fresh directory, dumps the strings of large extensionless files as
     * it goes, applies pod lock versions, scans every dump for keywords, then fills in missing
     * versions from the collected tags.
     */
    public void extractIpa(File ipafile) throws Exception {
        asciiFiles =new ArrayList<>();
        iosVersionResultBean=new IosVersionResultBean();
        AarExtract extract = new AarExtract();
        extract.open(ipafile.getAbsolutePath());
        String destpath = "";
        // The web directory gets a trailing separator so that both this path and checkUpltv's file
        // name can be built by plain concatenation.
        if (webTmpsDir != null && forWebApi) {
            if (!webTmpsDir.endsWith(File.separator)) {
                webTmpsDir += File.separator;
            }
            destIpaPath = webTmpsDir + ipafile.getName();
            destpath = destIpaPath;
        } else {
            destpath = DirManager.getInstance().getTempDir() + ipafile.getName();
            destIpaPath = destpath;
        }
        loggerListener.updateLog("ipa exract destpath ..." + destpath);
        File dir = new File(destpath);
        currAsciiFile = "";
        if (dir.exists() && dir.isDirectory()) {
            //存在了，清空一下.每次都要删除下
            loggerListener.updateLog("deleteing old dest ipafiles");
            // An earlier extraction of the same file name is deleted so that stale files cannot be
            // scanned or picked as the plist.
            boolean res = MTUtils.deleteDir(dir);
            loggerListener.updateLog("deleteing result:" + res);
        }
        loggerListener.updateLog("100 M 以上包体可能需要几分钟时间... ");
        String finalDestpath = destpath;
        // The callbacks write plistPath, fbplistPath, asciiFiles and iosVersionResultBean while
        // extraction runs, so those values are only complete once extractTo returns.
        extract.extractTo(destpath, new AarExtract.NodeFilter() {
            //节点，可以是文件或者文件夹，
            @Override
            public boolean accept(String node) {
                //排除逻辑
                int exts = 38;
                if (ScanMatchUtils.isIngoreExternName(node, exts)) {
                    return false;
                }

                return true;
            }

            @Override
            public void afterCopyNode(String node) throws IOException {
                //进行复制文件后的处理
                File destDir = new File(finalDestpath);
                File nodeFile = new File(destDir, node);
                //父目录就是解压目录
                //选取第一个info.plist
                if (plistPath.equals(""))
                    if (nodeFile.isFile() && nodeFile.getParentFile().getParentFile().getParentFile().getAbsolutePath().equals(finalDestpath)) {
                        // For a node such as <dest>/Payload/App.app/x, the great-grandparent is
                        // <dest>, so <dest>/Payload/App.app/Info.plist becomes the main plist.
                        plistPath = nodeFile.getParent() + File.separator + "Info.plist";
                        fbplistPath=nodeFile.getParent()+File.separator+"Frameworks"+File.separator+"FBSDKCoreKit.framework"+File.separator+"Info.plist";
                    }
                //无后缀且大于2M的文件按可执行文件处理
                if (nodeFile.isFile() && !(nodeFile.getName().lastIndexOf(".") >= 0) && nodeFile.length() > 1024 * 1024 * 2) {
                    //把文件用ascii文档方式读取
                    AscStrings strings = new AscStrings();
                    // Reached only for files with no '.' in the name that are larger than 2 * 1024
                    // * 1024 = 2,097,152 bytes.
                    strings.open(nodeFile);
                    //生成ascii文件
                    String asciiPath = nodeFile.getName() + ".ascii";
                    strings.stringsToNewName(asciiPath);
                    // The dump is written beside the source file under "<name>.ascii", so the full
                    // path is built from the source's parent directory.
                    asciiFiles.add(strings.srcFile.getParent() + File.separator + asciiPath);
                    System.out.println(asciiPath);
                    //扫描版本号
                    List<IpaVersionBean> list=strings.getVerionsList();
                    System.out.println(" versionlist size :"+list.size());
                        System.out.println(" versionlist writing 2 file :"+list.size());
                       List<IosVersionScanBean> versionScanBeans=new ArrayList<>();
                            // Each version bean pairs one dump line with the version strings found
                            // in it; a line is credited either to the fixed marker below or to the
                            // tags, never to both.
                            for (IpaVersionBean versionBean : list) {
                         boolean hasFoundVer=false;
                         List<String> versions=versionBean.getVersionStr();
                         for (String ver : versions) {
                                // The first version string that contains this marker is taken as
                                // is under a fixed name, and the tag search is skipped for that
                                // line.
                                if(ver.contains("afma-sdk-i-")) {
                                     IosVersionScanBean scanBean = new IosVersionScanBean();
                                     scanBean.setName("Admob");
                                     scanBean.setVer(ver);
                                     versionScanBeans.add(scanBean);
                                     hasFoundVer=true;
                                     break;
                                }
                         }
                         //上面是获取admob的版本号，下面是其他sdk的版本号
                         if(!hasFoundVer){
                         String line=versionBean.getLine();

                         for (String tag : tags) {
                             // For example, the tag "A_tagsplit_B" matches any line containing A
                             // or B; the scan stops at the first marker that matches.
                             String[] t=tag.split("_tagsplit_");
                             boolean hastag=false;
                            for (String ta : t) {
                                if(!ta.equals("")){
                                    hastag=line.contains(ta);
                                    if(hastag) break;
                                }
                            }
                            if(hastag){
                                StringBuilder stringBuilder=new StringBuilder();
                                IosVersionScanBean scanBean = new IosVersionScanBean();
                                scanBean.setName(tag);
                                for (String ver : versions) {
                                    stringBuilder.append(ver+"/");
                                }
                                // Every version string from the line is appended with a trailing
                                // "/", so ["1.2", "3.4"] gives "1.2/3.4/". Each matching tag gets
                                // its own entry.
                                scanBean.setVer(stringBuilder.toString());
                                versionScanBeans.add(scanBean);
                            }
                         }
                         }
                        }
                        // Entries are added per large file, so one tag can collect versions from
                        // several binaries.
                        iosVersionResultBean.getList().addAll(versionScanBeans);
                        System.out.println("  iosVersionResultBean.getList(). size:"+iosVersionResultBean.getList().size());
                }

            }
        });
        //构建bean
        resultBean = scannerBean;

        //pod项目特殊处理，比如Facebook，Firebase，直接通过查找pod的verion来确定版本号
        if(lockFileName!=null&&!"".equals(lockFileName)){
            //说明是pod项目，检测到配置了lockFile的路径，直接扫描这个文件
            File lockFile=new File(lockFileName);
            // A missing lock file leaves every entry unchanged; each entry with a pod name causes
            // one full read of the lock file.
            List<RalsaRoKeywordBean> keywordsList=resultBean.getList();
            //检测版本号
            for (RalsaRoKeywordBean bean : keywordsList) {
                if(lockFile.exists()){
                    if(bean.getPodName()==null||"".equals(bean.getPodName())){
                        continue;
                    }
                    // Entries found here are marked as existing, and scanKeyword skips them, so
                    // their lock version is not replaced by keyword matching.
                    PodBean podBean=scanLockFile(bean.getPodName(),lockFile);
                    if(podBean.isExisted()){
                        bean.setExisted(true);
                        bean.setVerFromLockFile(true);
                        bean.setVer(podBean.getVer());
                    }
                }
            }
        }

        // Because found entries are skipped, each keyword is credited to the first dump that
        // contains it, and later dumps are not checked for it.
        for (String asciiFilePath : asciiFiles) {
            scanKeyword(resultBean, new File(asciiFilePath));
        }

        // Without any tag matches there is nothing to fill in, so empty versions stay empty.
        if(iosVersionResultBean.getList().size()==0){
            System.err.println("iosVersionResultBean.getList().size()==0");
        } else {
            addVersionsToResult();
        }
    }

    /**
     * Fills in only the versions still empty after lock file and keyword scanning, looking them up
     * by each entry's version tag.
     */
    private void addVersionsToResult(){
        if(resultBean==null||resultBean.getList()==null){
            System.err.println("resultBean==null||resultBean.getList()==null");
            return;
        }
        loggerListener.updateLog("addVersionsToResult...");
        List<RalsaRoKeywordBean> list=resultBean.getList();
        for (RalsaRoKeywordBean resultB : list) {
            // Invalid keywords carry no version.
            if(resultB.getAdType()==AdType.INVALID_AD){
                continue;
            }
            // An entry without a tag gets "", since no collected name equals null.
            if(resultB.getVer()==null||"".equals(resultB.getVer())) {
                resultB.setVer(searchVersionInResult(resultB.getVersionTag()));
            }
        }

    }

    /**
     * Returns problem text for one SDK, where empty means no problem. Only the name compared first
     * gets checks; every other name gets "".
     */
    private String checkSdk(String sdkName, String sdkver,IosScanResultBean resultBean){
        if("TASDK".equals(sdkName)){
            //需要在result中找到是否有AF，如果有才需要判断
            boolean haAfSdk=false;
            // The check applies only when the list also has the companion entry named here;
            // otherwise it returns "".
            for (RalsaRoKeywordBean bean : resultBean.getList()) {
                if("AppsFlyerSDK".equals(bean.getName())){
                    haAfSdk=true;
                    break;
                }
            }
            if(!haAfSdk){
                return "";
            }
            //通过判断setAppsFlyerId:和setCustomerUserID这两个方法出现的次数来决定。不能一个都没有，不能有重复，其他则正确
            int setAfIdNumber=0;
            int setCustomerIdNumber=0;
            // After scanning, a found entry's content holds its distinct matched lines, so the
            // size counts the distinct call sites. An entry that was not found still holds its
            // configured keywords.
            for (RalsaRoKeywordBean bean : resultBean.getList()) {
                if(bean.getName().equals("setAppsFlyerId:]")){
                    List<String> arrayList=bean.getContent();
                    setAfIdNumber=(arrayList==null?0:arrayList.size());
                }
                if(bean.getName().equals("setCustomerUserID:]")){
                    List<String> arrayList=bean.getContent();
                    setCustomerIdNumber=(arrayList==null?0:arrayList.size());
                }
            }

            StringBuilder des=new StringBuilder();
            // Both warnings can be combined into one string; the ambiguity message appears only
            // when the matching entry was found.
            for (RalsaRoKeywordBean bean : resultBean.getList()) {
                if(bean.getName().equals("setAfId")){
                    if(!bean.isExisted()){
                        des.append("警告：没有将AppsFlyerId上传给统计包! http://docs.example/docs/show/414");
                        continue;
                    }
                    if(setAfIdNumber>1){
                        des.append("存在多个同名函数setAppsFlyerId:，无法判断！");
                    }
                    continue;
                }
                if(bean.getName().equals("setCustomerUserID")){
                    if(!bean.isExisted()){
                        des.append("警告：没有将统计包的openId上传给AppsFlyer! http://docs.example/docs/show/414");
                        continue;
                    }
                    if(setCustomerIdNumber>1){
                        des.append("存在多个同名函数setCustomerUserID:，无法判断！");
                    }
                }
            }
            return des.toString();
        }
        return "";
    }

    /**
     * Serialises the whole scan bean as JSON into the log file for the app's bundle id, replacing
     * any earlier report, and returns that path.
     */
    private String writeResult(){


        Gson gson = new Gson();
        String string = gson.toJson(iosScanResultBean);
        // Needs scanPlist to have set the bundle id; checkLogFile comes from the parent class.
        String filePath= checkLogFile(false,iosScanResultBean.getIpaInfoPlistResult().bundleIdentifier);
        File file=new File(filePath);
        if(file.exists()){
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MTUtils.addContentToFile(file,string);
        return filePath;
    }

    /**
     * Reads the app's Info.plist into a fresh result bean. Keys that are missing are left null.
     * Any failure is printed, and whatever was read so far is still attached.
     */
    public void scanPlist(File file){
        IpaInfoPlistResult result=new IpaInfoPlistResult();
        try {
            loggerListener.updateLog("scaning plist in file "+file.getAbsolutePath());
            // Creating the bean here discards the previous run's result, which is why scanIpa
            // calls scanFBSDK and setList after this step.
            iosScanResultBean=new IosScanResultBean();
            PList plistReader=new PList();
            Object o = plistReader.openPListFile(file);
            Map<String,Object> map=(Map<String, Object>) o;
            result.bundleIdentifier=(String) map.get("CFBundleIdentifier");
            result.versionName=(String) map.get("CFBundleShortVersionString");
            result.versionCode=(String) map.get("CFBundleVersion");
            result.minimumOSVersion=(String) map.get("MinimumOSVersion");
            result.gADApplicationIdentifier=(String) map.get("GADApplicationIdentifier");
            result.appLovinSdkKey=(String) map.get("AppLovinSdkKey");
            result.facebookAppID=(String) map.get("FacebookAppID");
            // The nested dictionary is optional; only its APIKey entry is read.
            Object o2=map.get("Fabric");
            Map<String,Object> map2=(Map<String, Object>) o2;

            if(map2!=null&&map2.containsKey("APIKey")){
                result.fabricAPIKey=(String) map2.get("APIKey");
            }

            // skAdNetworksIdList stays null when the key is absent, and getScanResult reads that
            // as not configured. A present but empty array gives an empty list, which passes the
            // check when nothing is required.
            if(map.containsKey("SKAdNetworkItems")){
                ArrayList<Map<String,String>> skAdNetworkItems=(ArrayList<Map<String,String>>) map.get("SKAdNetworkItems");
                result.skAdNetworksIdList=new ArrayList<>();
                for (Map<String, String> m : skAdNetworkItems) {
                    result.skAdNetworksIdList.add(m.get("SKAdNetworkIdentifier"));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs even after an exception, so callers always find a non-null plist result.
            iosScanResultBean.setIpaInfoPlistResult(result);
        }
    }

    /**
     * Returns the identifiers listed under SKAdNetworkItems in the given plist, in file order; an
     * unreadable file or a missing key gives an empty list.
     */
    public static ArrayList<String> scanSkIds(String mplistPath){
        File file=new File(mplistPath);
        ArrayList<String>result=new ArrayList<>();
        try {
            PList plistReader=new PList();
            Object o = plistReader.openPListFile(file);
            Map<String,Object> map=(Map<String, Object>) o;
            if(map.containsKey("SKAdNetworkItems")){
                ArrayList<Map<String,String>> skAdNetworkItems=(ArrayList<Map<String,String>>) map.get("SKAdNetworkItems");
                for (Map<String, String> m : skAdNetworkItems) {
                    result.add(m.get("SKAdNetworkIdentifier"));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins the distinct non-empty versions recorded for a tag, each followed by "/". A tag entry
     * already ends in "/", so "1.2/" gives "1.2//".
     */
    private String searchVersionInResult(String versiontag){
        StringBuilder stringBuilder=new StringBuilder();
        for (IosVersionScanBean bean : iosVersionResultBean.getList()) {
                if(bean.getName().equals(versiontag)){
                    //如果存在于多个版本号中,就都加进去
                    if(!bean.getVer().equals("")&&!stringBuilder.toString().contains(bean.getVer())){
                        // The duplicate check works on substrings, so a version that is contained
                        // in one already added is left out.
                        stringBuilder.append(bean.getVer()).append("/");
                    }
                }
            }
        return  stringBuilder.toString();
    }

    /**
     * The default keyword file sits in the current bin directory and is used when no web path has
     * been set.
     */
    public static String getDefaultKewordPath() {
        return DirManager.getInstance().getCurrBinDir() + "default_ios_keywords";
    }
    /**
     * Loads the keyword configuration JSON with Gson; it returns null when the file is missing or
     * parses to null.
     */
    public static RalsaRoBean generateScanBeanFromFile() {

        File file;
        // Only null selects the default path; an empty string is used as given.
        if (iosKeywordPathForWeb != null) {
            file = new File(iosKeywordPathForWeb);
        } else {
            file = new File(getDefaultKewordPath());
        }
        if (!file.exists()) {
            System.err.println("generateScanBeanFromFile file not exist " + file.getAbsolutePath());
            return null;
        }
        String str = MTUtils.readStrFromFile(file);
        Gson gson = new Gson();
        RalsaRoBean scannerBean = gson.fromJson(str, RalsaRoBean.class);
        if (scannerBean == null) {
            System.err.println(" scannerBean from jsonstr is null " + file.getAbsolutePath());
            return null;
        }
        return scannerBean;
    }

    /**
     * Marks each not-yet-found keyword entry as existing if any of its content strings occurs in
     * this dump; entries already found are not touched.
     */
    public void scanKeyword(RalsaRoBean scannerBean, File file) throws Exception {
        List<RalsaRoKeywordBean> list = scannerBean.getList();
        if (list == null || list.size() == 0) {
            loggerListener.updateLog(" RalsaRoKeywordBean scanKeywordsList is null ");
            return;
        }
        if (!file.exists()) {
            loggerListener.updateLog("ascii文件不存在 " + file.getAbsolutePath());
            return;
        }
        loggerListener.updateLog("scanning keyword in file " + file.getAbsolutePath());

        for (RalsaRoKeywordBean bean : list) {
            if(bean.isExisted()){
                continue;
            }
            List<String> contents = bean.getContent();
            boolean exist = false;
            // Stops at the first content string that matches, because checkContentExist replaces
            // the entry's content with the matched lines.
            for (String content : contents) {
                exist = checkContentExist(content, file, bean);
                if (exist) break;
            }
            bean.setExisted(exist);
        }
    }

    /**
     * Reads the dump line by line and reports whether content occurs. On a match it stores the
     * matched lines as the entry's content. Read errors are wrapped and rethrown.
     */
    public boolean checkContentExist(String content, File file,RalsaRoKeywordBean bean) throws Exception {

        boolean exists = false;
        InputStream is = null;
        try {
            // The previous line read, used to reject matches that directly follow a given
            // neighbouring line.
            String lastLine="";
            is = new FileInputStream(file.getAbsolutePath());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;
            ArrayList<String>arrayList=new ArrayList<>();
            while ((str = reader.readLine()) != null) {
                if (str.contains(content)) {
                    // For these two selectors only a line equal to the selector counts, and not
                    // when the line before is the one named here. Rejected lines still update
                    // lastLine.
                    if(content.equals("setAppsFlyerId:")
                            &&(!str.equals(content)
                            ||lastLine.equals("getConversionData:completion:"))) {
                        lastLine=str;
                        continue;
                    }
                    if(content.equals("setCustomerUserID:")
                            &&(!str.equals(content)
                            ||lastLine.equals("setShouldCollectDeviceName:"))) {
                        lastLine=str;
                        continue;
                    }
                    //setAppsFlyerId:]和setCustomerUserID:] 收集所有不重复的匹配行
                    if(!content.equals("setAppsFlyerId:]")&&!content.equals("setCustomerUserID:]")){
                        // Ordinary keywords stop at the first match, and the content becomes that
                        // one line.
                        arrayList.add(str);
                        bean.setContent(arrayList);
                        exists = true;
                        break;
                    }else {
                        // The two "]" selectors gather every distinct matching line, which is what
                        // checkSdk counts.
                        if(!arrayList.contains(str)){
                            arrayList.add(str);
                        }
                    }
                }
                lastLine=str;
            }
            is.close();
            // Reached for the collecting selectors, or when nothing matched; an empty list leaves
            // the content and the result untouched.
            if(arrayList.size()>0){
                bean.setContent(arrayList);
                exists=true;
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return exists;
    }

    //通过临时List，生成最终iosScannerBean
    public static void generateKeyword(String path) {
        // Converts a TempList JSON file into the keyword config format and writes it to a fixed
        // output file, replacing an existing one.
        System.out.println("doing");
        String str = MTUtils.readStrFromFile(new File(path));
        Gson gson = new Gson();
        TempList tempList = gson.fromJson(str, TempList.class);
        RalsaRoBean ralsaRoBean = new RalsaRoBean();
        List<RalsaRoKeywordBean> keywordBeans = new ArrayList<>();
        List<TempList.Info> list = tempList.getList();
        for (TempList.Info info : list) {
            RalsaRoKeywordBean bean = new RalsaRoKeywordBean();
            bean.setName(info.getDescription());
            // Only the category literal tested here marks an ad SDK; every other category becomes
            // NOT_AD.
            bean.setAdType(info.getCategory().equals("联盟过滤") ? AdType.VALID_AD : AdType.NOT_AD);
            bean.setContent(info.getKeywords());
            //设置版本号定位Tag
            setVersionTag(bean);
            keywordBeans.add(bean);
        }
        //为ios补一个MoPub的关键词
        RalsaRoKeywordBean bean = new RalsaRoKeywordBean();
        // Appended after the converted entries with a single method-name keyword and its own
        // version tag.
        bean.setName("MoPub");
        bean.setAdType(AdType.VALID_AD);
        List<String> mopubContent = new ArrayList<>();
        mopubContent.add("-[MPRewardedVideo init]");
        bean.setContent(mopubContent);
        setVersionTag(bean);
        keywordBeans.add(bean);
        ralsaRoBean.setList(keywordBeans);

        String keywordStr = gson.toJson(ralsaRoBean);
        File file = new File("/Users/example/Desktop/default_ios_keywords");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MTUtils.addContentToFile(file, keywordStr);
        System.out.println("done " + file.getAbsolutePath());
    }

    /**
     * Gives known ad SDK names a marker string that the dump scan looks for on version lines; any
     * other name keeps no tag and is left out of the tags in scanIpa.
     */
    private static void setVersionTag(RalsaRoKeywordBean bean){
        if(bean.getAdType()==AdType.INVALID_AD){
            return;
        }
        // Names are compared exactly and case-sensitively, so a config spelling that differs from
        // these literals gets no tag.
        if(bean.getName().equals("AdColony")){
            bean.setVersionTag("Attempting to initialize the AdColony SDK with:");
        }else if(bean.getName().equals("Applovin")){
            bean.setVersionTag("aerserv\nappodeal");
        }
        else if(bean.getName().equals("Facebook")){
            bean.setVersionTag("FBAdBidPayload");
        }
        else if(bean.getName().equals("Vungle")){
            bean.setVersionTag("Vungle's SDK");
        }
        else if(bean.getName().equals("IronSource")){
            bean.setVersionTag("Initializing IronSource with appkey");
        }
        else if(bean.getName().equals("Chartboost")){
            bean.setVersionTag("Block was nil in executeBlockOnSchedulerQueue so nothing was queued.");
        }
        else if(bean.getName().equals("Unity")){
            bean.setVersionTag("config.unityads.unity3d.com");
        }
        else if(bean.getName().equals("Mintegral")){
            bean.setVersionTag("initializeNetworkWithConfiguration for Mintegral");
        }
        else if(bean.getName().equals("MoPub")){
            bean.setVersionTag("Failed to initialize Chartboost SDK: missing appId. Make sure you have a valid appId entered on the MoPub dashboard.");
        }
    }

}
