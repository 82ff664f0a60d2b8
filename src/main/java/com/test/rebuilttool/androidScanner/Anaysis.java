/*
 * Holds a static version check. compareVersion splits two dotted numeric strings, pads the
 * candidate with zero parts when it has fewer parts than the minimum, and compares the parts as
 * ints from the left, so the first unequal part decides. anaysis returns a new empty HashMap.
 */
package com.test.rebuilttool.androidScanner;

import com.test.rebuilttool.beans.AndroidScanKeyWord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Anaysis {

    public static Map<String,List<String>> anaysis(List<String> fileList, AndroidScanKeyWord keyWord){

        Map<String,List<String>> map=new HashMap<>();

        return map;
    }


    /**
     *检测版本号是否正确
     */
    public static boolean compareVersion(String minVer,String ver){

        // An empty minVer, or an empty or null ver, counts as not meeting the minimum.
        if("".equals(minVer) || "".equals(ver) || ver == null)
            return false;


        String[] minvers=minVer.split("\\.");
        String[] vers=ver.split("\\.");

        // Example: min "1.2.0" and ver "1.2" give d=1, so the builder holds "1.2.0.", and split
        // drops the trailing empty piece to yield [1,2,0].
        if(minvers.length>vers.length){
            int d=minvers.length-vers.length;
            StringBuilder stringBuilder=new StringBuilder();
            for (String s:vers)
                stringBuilder.append(s).append(".");

            for (int i=0;i<d;i++)
                stringBuilder.append("0").append(".");

            ver=stringBuilder.toString();
            if("".equals(ver))
                return false;

            vers=ver.split("\\.");
        }

        // Parts of ver beyond minVer's length are skipped, so "1.2.5" meets "1.2". Ints compare
        // numerically, so "1.10" beats "1.9". A non-numeric part throws NumberFormatException.
        for (int i=0;i<vers.length;i++){

            int v=Integer.valueOf(vers[i]);

            if(i<minvers.length){
                int minv=Integer.valueOf(minvers[i]);
                if(v < minv){
                    return false;
                }else if(v > minv){
                    return true;
                }
            }
        }

        // When all shared parts are equal, as with "2.0" against "2", the minimum is met.
        return true;
    }
}
