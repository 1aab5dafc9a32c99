/*
 * Builds a tree of TagSelectNode objects from the flat area maps that TagDataGenerator produces. A
 * first pass creates one node per map, indexed by id. A second pass links each node to its parent
 * by parentId. Nodes with an empty parentId, or one naming an id that is not present, hang from a
 * synthetic root instead. That root is returned even for null or empty input and has sortChildren
 * called on it last.
 */
package com.ixrenix.quarora.tagselect.generator;

import android.text.TextUtils;

import com.ixrenix.quarora.tagselect.bean.TagSelectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagTree {

    /**
     * 创建树结构的数据源
     */
    public static TagSelectNode createAreaTree(List<Map> areaLists) {
        //生成树状列表
        TagSelectNode areaTreeRoot=new TagSelectNode();
        // The root carries no area data; it only groups the top-level nodes.
        areaTreeRoot.parentNode=null;

        if(areaLists!=null&&areaLists.size()>0){
            //1. 先将所有的区域节点存放到Map中
            Map<String,TagSelectNode> nodeMap=new HashMap<>();
            for(Map m:areaLists){
                TagSelectNode tmp=new TagSelectNode();
                tmp.id=(String) m.get("id");
                tmp.name=(String) m.get("name");
                tmp.parentId=(String) m.get("parentId");
                tmp.regionCode=(String) m.get("regionCode");
                tmp.idpath=(String) m.get("idpath");
                tmp.namepath=(String) m.get("namepath");
                tmp.color=(String) m.get("color");
                tmp.seq=(String) m.get("seq");
                tmp.bgcolor=(String) m.get("bgcolor");
                tmp.iconname=(String) m.get("iconname");
                // Duplicate ids collide here: the later map replaces the earlier one, so the
                // earlier node never enters the tree.
                nodeMap.put(tmp.id,tmp);
            }
            //2. 将生成的节点存放到树形结构里面
            //2.1 区分出根节点
            Map<String,TagSelectNode> nullParentNodeMap=new HashMap<>();
            // Linking starts only after every node exists, so a child may come before its parent
            // in the input list. Children are added in HashMap iteration order, not input order.
            for (Map.Entry<String,TagSelectNode> entry:nodeMap.entrySet()) {
                TagSelectNode tmp=entry.getValue();
                String tmpParentId=tmp.parentId;
                if(TextUtils.isEmpty(tmpParentId)){
                    nullParentNodeMap.put(tmp.id,tmp);
                    //根据标准，构建树形关系
                    tmp.parentNode=areaTreeRoot;
                    areaTreeRoot.addChild(tmp);
                }else {
                    // A dangling parent reference does not drop the node. For example, parentId
                    // "7" with no node whose id is "7" makes it a root-level child.
                    TagSelectNode parentNode=nodeMap.get(tmpParentId);
                    if(parentNode!=null){
                        //根据标准，构建树形关系
                        tmp.parentNode=parentNode;
                        parentNode.addChild(tmp);
                    }else {
                        nullParentNodeMap.put(tmp.id,tmp);
                        //根据标准，构建树形关系
                        tmp.parentNode=areaTreeRoot;
                        areaTreeRoot.addChild(tmp);
                    }
                }
            }
        }

        areaTreeRoot.sortChildren();
        return areaTreeRoot;
    }


}
