/*
 * Orders contact beans by their uppercased pinyin key: every entry whose key is "#" goes after all
 * others, and two "#" entries compare as equal.
 */
package com.ixrenix.quarora.apaas.contacts;

import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.Comparator;

public class NodePinyinComparator implements Comparator<ContactBean> {

    @Override
    public int compare(ContactBean o1, ContactBean o2) {
        if (o2.getFirstAlpha().equals("#")) {
            // 两者都为"#"时视为相等，保证比较结果一致
            return o1.getFirstAlpha().equals("#") ? 0 : -1;
        } else if (o1.getFirstAlpha().equals("#")) {
            return 1;
        } else {
            return o1.getFirstAlpha().compareTo(o2.getFirstAlpha());
        }
    }

}
