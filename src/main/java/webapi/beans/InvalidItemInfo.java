/*
 * Describes one flagged item as a mutable bean: its name, the scanned content and file it came
 * from, and an InvalidType category, all null until set through the setters.
 */
package webapi.beans;

public class InvalidItemInfo {
    public enum InvalidType{
        /**
         * NON_INVALID_ITEM is a category of its own, distinct from a type left null.
         */
        NON_INVALID_ITEM,SDK,KEYWORD,PERMISSION
    }

    public InvalidType getType() {
        return type;
    }

    public void setType(InvalidType type) {
        this.type = type;
    }

    String name;
    String scanContent;
    String scanFile;
    InvalidType type;


    public InvalidItemInfo(){

    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScanContent() {
        return scanContent;
    }

    public void setScanContent(String scanContent) {
        this.scanContent = scanContent;
    }

    public String getScanFile() {
        return scanFile;
    }

    public void setScanFile(String scanFile) {
        this.scanFile = scanFile;
    }
}
