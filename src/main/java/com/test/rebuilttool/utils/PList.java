/*
 * Parses an XML or binary property list with the dd-plist library and recursively converts it into
 * plain Java collections.
 */
package com.test.rebuilttool.utils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取xml或二进制plist：字典为Map，数组为ArrayList，字符串为String
 */
public class PList {

    public Object openPListFile(File file) throws Exception {
        return toJava(PropertyListParser.parse(file));
    }

    private Object toJava(NSObject object) {
        // HashMap does not keep the dictionary's key order.
        if (object instanceof NSDictionary) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (object instanceof NSArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (NSObject item : ((NSArray) object).getArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        // Leaves other than dictionaries and arrays are converted by the library's own
        // toJavaObject; a null node stays null.
        return object == null ? null : object.toJavaObject();
    }
}
