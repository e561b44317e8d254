/*
 * Sorts by ascending getIndex: info1 with index 5 against info2 with 2 returns 1, so 5 goes after
 * 2.
 */
package com.weltatix.investor.utils.comparator;

import com.weltatix.investor.objects.BaseObject;

import java.util.Comparator;

public class IndexComparator implements Comparator<BaseObject> {

    @Override
    public int compare(BaseObject info1, BaseObject info2) {
        if (info2.getIndex() < info1.getIndex()) {
            return 1;
        } else if (info2.getIndex() == info1.getIndex()) {
            return 0;
        } else {
            return -1;
        }
    }

}
