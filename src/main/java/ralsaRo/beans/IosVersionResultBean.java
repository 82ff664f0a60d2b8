/*
 * Wraps one mutable list of version scan entries, which callers fill through getList.
 */
package ralsaRo.beans;

import java.util.ArrayList;
import java.util.List;

public class IosVersionResultBean {

    private final List<IosVersionScanBean> list = new ArrayList<>();

    public List<IosVersionScanBean> getList() {
        return list;
    }
}
