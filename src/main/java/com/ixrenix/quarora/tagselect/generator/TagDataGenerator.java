/*
 * Converts raw business-model rows into uniform area maps for the tag selector. The setter list
 * says which row key holds each standard property (components key, text, id, parentid, color), and
 * every row is then copied into a new map under fixed output keys. Those keys (id, name, parentId,
 * regionCode, idpath, namepath, color, seq) are the ones TagTree.createAreaTree reads back when it
 * builds nodes.
 */
package com.ixrenix.quarora.tagselect.generator;

import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签的数据生成器
 */
public class TagDataGenerator {

    /**
     * 生成区域选择器的数据
     */
    public static List<Map> createAreaData(List<SetterPropertyMixture> setter, List<Map> businessModelFieldValues) {
        List<Map> areaList=new ArrayList<>();
        // Either input being null or empty yields an empty, non-null list.
        if(setter!=null&&setter.size()>0&&businessModelFieldValues!=null&&businessModelFieldValues.size()>0){
            //获取标准字段名称
            String reginCodeStr="";
            String nameStr="";
            String idStr="";
            String parentIdStr="";
            String colorKeyStr="";
            // A later setter with the same component overwrites an earlier one, and components
            // outside the five handled here are ignored.
            for (SetterPropertyMixture conf:setter) {
                String propName=conf.getComponent();
                if("key".equals(propName)){
                    reginCodeStr=conf.getKeyName();
                }else if("text".equals(propName)){
                    nameStr=conf.getKeyName();
                }else if("id".equals(propName)){
                    idStr=conf.getKeyName();
                }else if("parentid".equals(propName)){
                    parentIdStr=conf.getKeyName();
                }else if("color".equals(propName)){
                    colorKeyStr=conf.getKeyName();
                }
            }
            for (Map m:businessModelFieldValues) {
                // Each value is cast to String, so a row holding a number or other object under a
                // mapped key throws ClassCastException.
                String areaNameStr=(String) m.get(nameStr);
                String areaIdStr=(String) m.get(idStr);
                String areaParentIdStr=(String) m.get(parentIdStr);
                String stdCode=(String) m.get(reginCodeStr);

                // Unlike the fields above, level, idpath, namepath and seq are read under fixed
                // row keys and are not remapped through the setters.
                String stdLevel=(String) m.get("level");

                String idPath=(String) m.get("idpath");
                String namePath=(String) m.get("namepath");
                String seq=(String) m.get("seq");
                String color=(String) m.get(colorKeyStr);
                // A fresh map per row means the output never shares state with the input rows.
                Map data=new HashMap();
                data.put("id",areaIdStr);
                data.put("name",areaNameStr);
                data.put("parentId",areaParentIdStr);
                data.put("regionCode",stdCode);
                data.put("level",stdLevel);
                data.put("idpath",idPath);
                data.put("namepath",namePath);
                data.put("color",color);
                data.put("seq",seq);

                areaList.add(data);
            }
        }
        return areaList;
    }


}
