/*
 * Holds a section/row position in a form, using Integer.MAX_VALUE in either field to mean that
 * coordinate is unknown. The constructors build it from integers, strings or a map, and fall back
 * to that sentinel when input is missing or cannot be parsed. isUnKnowIndexPath reports when both
 * fields carry the sentinel, and convertToMap writes the path back out with unknown coordinates
 * replaced by 0.
 */
package com.ixrenix.apaas.engine.form.model;

import com.ixrenix.apaas.utils.SafeParser;

import java.util.HashMap;
import java.util.Map;

public class FormIndexPath {

    public Integer section;
    public Integer row;
    public FormIndexPath(Integer section, Integer row) {
        this.section = section;
        this.row = row;
    }

    public FormIndexPath() {
        this.section = this.row = Integer.MAX_VALUE;
    }

    /**
     * If either string fails to parse, both fields become the sentinel, so ("2", "x") yields an
     * unknown path rather than section 2.
     */
    public FormIndexPath(String section, String row) {
        try {
            this.section = Integer.parseInt(section);
            this.row = Integer.parseInt(row);
        } catch (Exception e) {
            this.section = this.row = Integer.MAX_VALUE;
        }
    }
    public FormIndexPath(Map indexPath){
        if (indexPath == null) {
            this.section = this.row = Integer.MAX_VALUE;
            return;
        }
        if(indexPath.containsKey("section")){
            // String values go through SafeParser with the sentinel as fallback; any other value
            // is cast to int, so it has to be an Integer.
            this.section = (indexPath.get("section") instanceof String)?
                    SafeParser.safeToInt((String)indexPath.get("section"),Integer.MAX_VALUE):
                    (int)indexPath.get("section");
        }else {
            this.section = Integer.MAX_VALUE;
        }
        if(indexPath.containsKey("row")){
            this.row = (indexPath.get("row") instanceof String)?
                    SafeParser.safeToInt((String)indexPath.get("row"),Integer.MAX_VALUE):
                    (int)indexPath.get("row");
        }else {
            this.row = Integer.MAX_VALUE;
        }
    }

    /**
     * True only when both coordinates are unknown; a path with a real section and an unknown row
     * is not reported.
     */
    public boolean isUnKnowIndexPath(){
        return (this.section == Integer.MAX_VALUE && this.row == Integer.MAX_VALUE);
    }
    /**
     * For example, the no-argument path gives {section=0, row=0}, which looks the same as a real
     * 0/0 path.
     */
    public Map convertToMap(){
        Map map = new HashMap();
        if(this.section != Integer.MAX_VALUE){
            map.put("section",this.section);
        }else {
            map.put("section",0);
        }
        if(this.row != Integer.MAX_VALUE){
            map.put("row",this.row);
        }else {
            map.put("row",0);
        }
        return map;
    }
}
