package ralsaRo;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.test.rebuilttool.utils.PList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ralsaRo.beans.IpaVersionBean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IosRulesTest {

    @TempDir
    File dir;

    @Test
    void stringsAreWrittenOneALineAndVersionsGroupedWithTheTextAround() throws Exception {
        File exe = new File(dir, "Demo");
        Files.write(exe.toPath(), "\u0001ab\u0000SDK one\u0000before\u00007.2.1\u00001.10\u0000after\u0000x\u0000afma-sdk-i-v9.1.0\u0000tail text"
                .getBytes(StandardCharsets.US_ASCII));
        AscStrings strings = new AscStrings();
        strings.open(exe);
        strings.stringsToNewName("Demo.ascii");
        assertEquals(List.of("SDK one", "before", "7.2.1", "1.10", "after", "afma-sdk-i-v9.1.0", "tail text"),
                Files.readAllLines(new File(dir, "Demo.ascii").toPath()));
        List<IpaVersionBean> versions = strings.getVerionsList();
        assertEquals(2, versions.size());
        assertEquals(List.of("7.2.1", "1.10"), versions.get(0).getVersionStr());
        assertTrue(versions.get(0).getLine().startsWith("SDK one\nbefore\n7.2.1"));
        assertEquals(List.of("afma-sdk-i-v9.1.0"), versions.get(1).getVersionStr());
        assertEquals("7.2.1\n1.10\nafter\nafma-sdk-i-v9.1.0\ntail text", versions.get(1).getLine());
    }

    @Test
    void extensionFilterSkipsOnlyTheChosenKinds() {
        assertTrue(ScanMatchUtils.isIngoreExternName("Payload/Demo.app/icon@2x.PNG", 38));
        assertTrue(ScanMatchUtils.isIngoreExternName("Payload/Demo.app/click.caf", 38));
        assertTrue(ScanMatchUtils.isIngoreExternName("Payload/Demo.app/Assets.car", 38));
        assertFalse(ScanMatchUtils.isIngoreExternName("Payload/Demo.app/Info.plist", 38));
        assertFalse(ScanMatchUtils.isIngoreExternName("Payload/Demo.app/Demo", 38));
        assertFalse(ScanMatchUtils.isIngoreExternName("Payload/Demo.app/", 38));
        assertFalse(ScanMatchUtils.isIngoreExternName("Payload/Demo.app/font.ttf", 38));
        assertTrue(ScanMatchUtils.isIngoreExternName("Payload/Demo.app/font.ttf", 8));
    }

    @Test
    @SuppressWarnings("unchecked")
    void xmlAndBinaryPlistsBecomeMapsListsAndStrings() throws Exception {
        NSDictionary item = new NSDictionary();
        item.put("SKAdNetworkIdentifier", "cstr6suwn9.skadnetwork");
        NSDictionary root = new NSDictionary();
        root.put("CFBundleIdentifier", "com.demo.ios");
        root.put("SKAdNetworkItems", new NSArray(item));
        File xml = new File(dir, "xml.plist");
        PropertyListParser.saveAsXML(root, xml);
        File binary = new File(dir, "binary.plist");
        BinaryPropertyListWriter.write(binary, root);
        for (File file : new File[]{xml, binary}) {
            Map<String, Object> map = (Map<String, Object>) new PList().openPListFile(file);
            assertEquals("com.demo.ios", map.get("CFBundleIdentifier"));
            ArrayList<Map<String, String>> items = (ArrayList<Map<String, String>>) map.get("SKAdNetworkItems");
            assertEquals("cstr6suwn9.skadnetwork", items.get(0).get("SKAdNetworkIdentifier"));
        }
    }
}
