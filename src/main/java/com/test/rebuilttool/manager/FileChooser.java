/*
 * Holds only a callback interface that receives a chosen file's path.
 */
package com.test.rebuilttool.manager;

public class FileChooser {

    public interface OnFileChoose {

        void onFileChoosed(String filepath);
    }
}
