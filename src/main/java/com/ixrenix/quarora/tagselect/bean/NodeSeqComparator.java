/*
 * Orders tag nodes ascending by seq parsed as a long, so "2" comes before "10", unlike string
 * order; a non-numeric seq makes parseLong throw NumberFormatException.
 */
package com.ixrenix.quarora.tagselect.bean;

import java.util.Comparator;

public class NodeSeqComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        TagSelectNode node1 = (TagSelectNode) o1;
        TagSelectNode node2 = (TagSelectNode) o2;

        long seq1 = Long.parseLong(node1.seq);
        long seq2 = Long.parseLong(node2.seq);
        if (seq1 < seq2) {
            return -1;
        } else if (seq1 == seq2){
            return 0;
        }
        return 1;
    }
}
