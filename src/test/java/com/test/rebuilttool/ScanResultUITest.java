package com.test.rebuilttool;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ScanResultUITest {

    @TempDir
    File dir;

    @Test
    void permissionsAreComparedWithTheSamePackagesPreviousResult() throws Exception {
        File current = new File(dir, "20261210-120000-000_%%com.demo.app_%%android");
        assertNull(ScanResultUI.comparePermissions(current, "com.demo.app", List.of("p.A")));

        Files.writeString(new File(dir, "20261209-120000-000_%%com.demo.app_%%android").toPath(),
                "{\"manifestBean\":{\"permissions\":[\"p.A\",\"p.OLD\"]}}");
        Files.writeString(new File(dir, "20261208-120000-000_%%com.demo.app_%%android").toPath(),
                "{\"manifestBean\":{\"permissions\":[\"p.OLDER\"]}}");
        Files.writeString(new File(dir, "20261209-130000-000_%%com.other_%%android").toPath(),
                "{\"manifestBean\":{\"permissions\":[\"p.OTHER\"]}}");
        HashMap<Integer, List<String>> map = ScanResultUI.comparePermissions(current, "com.demo.app", List.of("p.A", "p.NEW"));
        assertEquals(List.of("p.A"), map.get(0));
        assertEquals(List.of("p.NEW"), map.get(1));
        assertEquals(List.of("p.OLD"), map.get(2));
    }
}
