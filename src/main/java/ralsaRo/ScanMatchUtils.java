/*
 * Decides from a path's extension whether a zip entry is skipped during scanning, using a bit mask
 * that selects extension groups.
 */
package ralsaRo;

import java.util.Arrays;

public class ScanMatchUtils {

    /**
     * 按位组合的后缀分类：1 文本，2 图片，4 音视频，8 字体，16 plist，32 资源包
     */
    private static final String[][] EXTS = {
            {"txt", "json", "xml", "html", "js", "css"},
            {"png", "jpg", "jpeg", "gif", "bmp", "webp", "pvr", "ktx", "astc"},
            {"mp3", "wav", "ogg", "caf", "aac", "m4a", "mp4", "mov"},
            {"ttf", "otf", "fnt"},
            {"plist", "strings"},
            {"car", "nib", "bundle", "pak", "obb", "unity3d", "assets", "bytes", "dat", "bin"}
    };

    /**
     * @param node 压缩包中的路径
     * @param exts 要跳过的后缀分类
     * @return 该后缀是否不需要扫描
     */
    public static boolean isIngoreExternName(String node, int exts) {
        // Uses only the part after the last slash so dots in folder names are ignored; a name
        // without a dot is never skipped.
        String name = node.substring(node.lastIndexOf('/') + 1);
        int index = name.lastIndexOf('.');
        if (index < 0) {
            return false;
        }
        String ext = name.substring(index + 1).toLowerCase();
        for (int i = 0; i < EXTS.length; i++) {
            // Bit i selects EXTS[i]: with exts 3, Icon.PNG is skipped because png, after
            // lowercasing, is in the group of bit value 2.
            if ((exts & (1 << i)) != 0 && Arrays.asList(EXTS[i]).contains(ext)) {
                return true;
            }
        }
        return false;
    }
}
