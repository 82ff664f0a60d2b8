/*
 * Read-only data holder: a list of entries, each with a description, category and keywords; with
 * no setters or constructors, the getters return null until the fields are assigned.
 */
package ralsaRo;

import java.util.List;

/**
 * 生成iOS关键字文件用的临时清单
 */
public class TempList {

    private List<Info> list;

    public List<Info> getList() {
        return list;
    }

    public static class Info {

        private String description;
        private String category;
        private List<String> keywords;

        public String getDescription() {
            return description;
        }

        public String getCategory() {
            return category;
        }

        public List<String> getKeywords() {
            return keywords;
        }
    }
}
