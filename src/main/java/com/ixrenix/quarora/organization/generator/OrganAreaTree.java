/*
 * Builds an in-memory tree from a flat list of maps, each holding a node's id, name, parentId,
 * region code and path strings. A first pass turns every map into a node indexed by id. A second
 * pass links each node under its parent, or under a synthetic root when parentId is empty or names
 * no node in the list. The root node is always returned, even for null or empty input, so callers
 * can read its children without a null check.
 */
package com.ixrenix.quarora.organization.generator;

import android.text.TextUtils;

import com.ixrenix.quarora.organization.bean.OrganAreaNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 生成地区树形结构解析类
 */
public class OrganAreaTree {

    /**
     * 创建树
     */
    public static OrganAreaNode createAreaTree(List<HashMap> listDatas) {
        // The synthetic root carries no id or name of its own; only its children come from the
        // data.
        OrganAreaNode rootNode = new OrganAreaNode();
        rootNode.parentNode = null;
        if (null == listDatas || listDatas.size() <= 0) {
            rootNode.sortChildren();
            return rootNode;
        }
        // Keyed by id, so when two maps share an id the later one replaces the earlier and only
        // that node enters the tree.
        Map<String, OrganAreaNode> autoNodeMap = new HashMap<String, OrganAreaNode>();
        for (Map map : listDatas) {
            OrganAreaNode splitNode = new OrganAreaNode();
            splitNode.id = (String) map.get("id");
            splitNode.name = (String) map.get("name");
            splitNode.parentId = (String) map.get("parentId");
            splitNode.regionCode = (String) map.get("regionCode");
            splitNode.regionCodePath = (String) map.get("regionCodePath");
            splitNode.idpath = (String) map.get("idpath");
            splitNode.namepath = (String) map.get("namepath");
            autoNodeMap.put(splitNode.id, splitNode);
        }
        HashMap<String, OrganAreaNode> hasDealWithNode = new HashMap<String, OrganAreaNode>();
        for (Map.Entry<String, OrganAreaNode> entry : autoNodeMap.entrySet()) {
            OrganAreaNode node = entry.getValue();
            if (TextUtils.isEmpty(node.parentId)) {//root
                hasDealWithNode.put(node.id, node);
                node.parentNode = rootNode;
                rootNode.addChild(node);
            } else {
                // The lookup succeeds only if the parent appears in the same list; for example,
                // parentId "5" with no map whose id is "5" puts the node at the top level beside
                // the true roots.
                OrganAreaNode superiorNode = autoNodeMap.get(node.parentId);
                if (null != superiorNode) {
                    node.parentNode = superiorNode;
                    superiorNode.addChild(node);
                } else {//顶层机构
                    hasDealWithNode.put(node.id, node);
                    node.parentNode = rootNode;
                    rootNode.addChild(node);
                    continue;
                }
            }
        }
        rootNode.sortChildren();
        return rootNode;
    }

}
