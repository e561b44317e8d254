/*
 * Sorts by title in ascending String.compareTo order, which is case-sensitive; a null title
 * throws.
 */
package com.weltatix.investor.utils.comparator;

import com.weltatix.investor.objects.BaseObject;

import java.util.Comparator;

public class NameComparator implements Comparator<BaseObject> {

    @Override
    public int compare(BaseObject info1, BaseObject info2) {
        return info1.getTitle().compareTo(info2.getTitle());
    }

}
