/*
 * Orders recipient nodes alphabetically and sends entries whose first letter is "#" to the end.
 * For example, "#", "b", "a" sort to "a", "b", "#".
 */
package ixrenix.quarora.workreports.recipient;

import java.util.Comparator;

import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class NodePinyinComparator implements Comparator<Node<RecipientBean>> {

    @Override
    public int compare(Node<RecipientBean> o1, Node<RecipientBean> o2) {
        if (o1.getData().getFirstApha().equals("#") && o2.getData().getFirstApha().equals("#")){
            return 0;
        }else if (o2.getData().getFirstApha().equals("#")){
            return -1;
        }else if (o1.getData().getFirstApha().equals("#")){
            return 1;
        }else {
            // Compares raw char codes, so 'B' (66) sorts before 'a' (97). Equal first characters
            // fall back to comparing the whole pinyin string.
            if (o1.getData().getFirstApha().charAt(0) > o2.getData().getFirstApha().charAt(0)) {
                return 1;
            } else if (o1.getData().getFirstApha().charAt(0) < o2.getData().getFirstApha().charAt(0)) {
                return -1;
            } else {
                return o1.getData().getPinyin().compareTo(o2.getData().getPinyin());
            }
        }
    }
}
