/*
 * Parsing target for keyword lists shaped like the Config JSON strings: each entry pairs a
 * description with keyword strings. There are only getters, so values come only from parsing.
 */
package com.test.rebuilttool.beans;

import java.util.List;

public class InvalidAds {

    private List<KeyWordInfo> list;

    public List<KeyWordInfo> getList() {
        return list;
    }

    public static class KeyWordInfo {

        private String description;
        private List<String> keywords;

        public String getDescription() {
            return description;
        }

        public List<String> getKeywords() {
            return keywords;
        }
    }
}
