/*
 * Builds flat Node beans for a tree view from raw records. One overload reads a single JSON
 * object; the others map rows of field values whose column names depend on the data source name.
 * Each node carries its own id and parent id plus its id and text paths, so rebuilding the tree
 * shape is left to the consumer. The two NodeResult overloads also mark nodes whose key or id
 * matches a given selection, collecting them into a multi-select list or a single selected node.
 * All methods are static and the class keeps no state between calls.
 */
package com.ixrenix.quarora.datatree.generator;

import com.google.gson.JsonObject;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.datatree.bean.NodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeDataGenerator {

    /**
     * 创建树形节点
     *
     * @param nodeObj 数据
     * @return 返回节点
     */
    public static Node createTreeNode(JsonObject nodeObj) {
        // Each property is read only when its key is present. An absent key yields an empty
        // string, so a missing field never leaves null on the node. Example:
        // {"id":"7","text":"Root"} gives id "7", text "Root" and "" for every other field.
        String text = nodeObj.has("text") ? nodeObj.get("text").getAsString() : "";
        String key = nodeObj.has("key") ? nodeObj.get("key").getAsString() : "";
        String id = nodeObj.has("id") ? nodeObj.get("id").getAsString() : "";
        String parentid = nodeObj.has("parentid") ? nodeObj.get("parentid").getAsString() : "";
        String idpath = nodeObj.has("idpath") ? nodeObj.get("idpath").getAsString() : "";
        String textpath = nodeObj.has("textpath") ? nodeObj.get("textpath").getAsString() : "";
        String code = nodeObj.has("code") ? nodeObj.get("code").getAsString() : "";
        String type = nodeObj.has("type") ? nodeObj.get("type").getAsString() : "";

        // This overload never sets the checked flag.
        Node node = new Node();
        node.setText(text);
        node.setKey(key);
        node.setId(id);
        node.setParentid(parentid);
        node.setIdpath(idpath);
        node.setTextpath(textpath);
        node.setCode(code);
        node.setType(type);

        return node;
    }

    /**
     * 创建树形节点
     *
     * @param fieldValues 业务模型字段值数据
     * @param datasource  实体名称
     * @return 返回树形节点列表
     */
    public static List<Node> createTreeNode(List<Map<String, Object>> fieldValues, String datasource) {
        // Returns an empty, non-null list when fieldValues is null or empty, so callers can
        // iterate without a null check.
        List<Node> nodeList = new ArrayList<>();

        if (fieldValues != null && fieldValues.size() > 0) {
            Node node;
            for (Map<String, Object> pvMap : fieldValues) {

                // If datasource matches none of the three names below, these empty defaults are
                // kept and a blank node is still added for the row. The result therefore always
                // has one node per row.
                String text = "";
                String key = "";
                String id = "";
                String parentid = "";
                String idpath = "";
                String textpath = "";
                String code = "";
                String type = "";

                // Each branch maps source column names onto node fields, and key and id both come
                // from the same id column. Organizations leave code empty and take type from
                // orgtypeid. A column absent from the row makes get return null, which replaces
                // the empty default. Every mapped value must be a String or null, otherwise the
                // cast throws ClassCastException.
                if ("organization".equals(datasource)) {
                    text = (String) pvMap.get("orgname");
                    key = (String) pvMap.get("orgstructid");
                    id = (String) pvMap.get("orgstructid");
                    parentid = (String) pvMap.get("parentorgstructid");
                    idpath = (String) pvMap.get("codepath");
                    textpath = (String) pvMap.get("fullname");
                    type = (String) pvMap.get("orgtypeid");
                }

                // Sales areas fill code but leave type empty. Example: a row with saleareaname
                // "East", saleareaid "S1" and parentsaleareaid "S0" gives text "East", key and id
                // "S1", parentid "S0" and type "".
                if ("salesarea".equals(datasource)) {
                    text = (String) pvMap.get("saleareaname");
                    key = (String) pvMap.get("saleareaid");
                    id = (String) pvMap.get("saleareaid");
                    parentid = (String) pvMap.get("parentsaleareaid");
                    idpath = (String) pvMap.get("codepath");
                    textpath = (String) pvMap.get("fullname");
                    code = (String) pvMap.get("saleareacode");
                }

                // Administrative regions are the only source that fills all eight fields. They
                // read their paths from idpath and namepath rather than codepath and fullname.
                if ("administrativeregion".equals(datasource)) {
                    text = (String) pvMap.get("regionname");
                    key = (String) pvMap.get("regionid");
                    id = (String) pvMap.get("regionid");
                    parentid = (String) pvMap.get("parentregionid");
                    idpath = (String) pvMap.get("idpath");
                    textpath = (String) pvMap.get("namepath");
                    code = (String) pvMap.get("regioncode");
                    type = (String) pvMap.get("regiontype");
                }

                node = new Node();
                node.setText(text);
                node.setKey(key);
                node.setId(id);
                node.setParentid(parentid);
                node.setIdpath(idpath);
                node.setTextpath(textpath);
                node.setCode(code);
                node.setType(type);

                nodeList.add(node);
            }
        }
        return nodeList;
    }

    /**
     * 创建树形节点
     *
     * @param fieldValues 业务模型字段值数据
     * @param datasource  实体名称
     * @param checkedNode 需要选中的树形节点
     * @return 返回树结果封装类
     */
    public static NodeResult createTreeNode(List<Map<String, Object>> fieldValues, String datasource, List<Node> checkedNode) {
        // Both lists are attached to the result before the loop fills them, so the returned result
        // sees every node added afterwards. With null or empty fieldValues it carries two empty
        // lists.
        NodeResult result = new NodeResult();
        List<Node> nodes = new ArrayList<>();
        List<Node> checkedNodeList = new ArrayList<>();
        result.setAllNodes(nodes);
        result.setMultiSelectNodes(checkedNodeList);

        if (fieldValues != null && fieldValues.size() > 0) {
            Node node;
            for (Map<String, Object> pvMap : fieldValues) {

                String text = "";
                String key = "";
                String id = "";
                String parentid = "";
                String idpath = "";
                String textpath = "";
                String code = "";
                String type = "";

                // Column mapping is the same as in the list overload above.
                if ("organization".equals(datasource)) {
                    text = (String) pvMap.get("orgname");
                    key = (String) pvMap.get("orgstructid");
                    id = (String) pvMap.get("orgstructid");
                    parentid = (String) pvMap.get("parentorgstructid");
                    idpath = (String) pvMap.get("codepath");
                    textpath = (String) pvMap.get("fullname");
                    type = (String) pvMap.get("orgtypeid");
                }

                if ("salesarea".equals(datasource)) {
                    text = (String) pvMap.get("saleareaname");
                    key = (String) pvMap.get("saleareaid");
                    id = (String) pvMap.get("saleareaid");
                    parentid = (String) pvMap.get("parentsaleareaid");
                    idpath = (String) pvMap.get("codepath");
                    textpath = (String) pvMap.get("fullname");
                    code = (String) pvMap.get("saleareacode");
                }

                if ("administrativeregion".equals(datasource)) {
                    text = (String) pvMap.get("regionname");
                    key = (String) pvMap.get("regionid");
                    id = (String) pvMap.get("regionid");
                    parentid = (String) pvMap.get("parentregionid");
                    idpath = (String) pvMap.get("idpath");
                    textpath = (String) pvMap.get("namepath");
                    code = (String) pvMap.get("regioncode");
                    type = (String) pvMap.get("regiontype");
                }

                node = new Node();
                node.setText(text);
                node.setKey(key);
                node.setId(id);
                node.setParentid(parentid);
                node.setIdpath(idpath);
                node.setTextpath(textpath);
                node.setCode(code);
                node.setType(type);

                nodes.add(node);

                // A node is checked when its key or its id equals that of any entry in
                // checkedNode, so a selection that carries only one of the two still matches. The
                // same Node object goes into both allNodes and the multi-select list, so a later
                // change to it shows in both. If several entries match one row, the node is
                // appended once per match.
                if (checkedNode != null && checkedNode.size() > 0) {
                    for (Node pnode : checkedNode) {
                        if (key.equals(pnode.getKey()) || id.equals(pnode.getId())) {
                            node.setChecked(true);
                            checkedNodeList.add(node);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 创建树形节点
     *
     * @param fieldValues 业务模型字段值数据
     * @param datasource  实体名称
     * @param checkedNode 需要选中的树形节点
     * @return 返回树结果封装类
     */
    public static NodeResult createTreeNode(List<Map<String, Object>> fieldValues, String datasource, Node checkedNode) {
        // Only allNodes is set here. setSingleSelectNode is called only for a matching row, so it
        // is never called when nothing matches.
        NodeResult result = new NodeResult();
        List<Node> nodes = new ArrayList<>();
        result.setAllNodes(nodes);

        if (fieldValues != null && fieldValues.size() > 0) {
            Node node;
            for (Map<String, Object> pvMap : fieldValues) {

                String text = "";
                String key = "";
                String id = "";
                String parentid = "";
                String idpath = "";
                String textpath = "";
                String code = "";
                String type = "";

                if ("organization".equals(datasource)) {
                    text = (String) pvMap.get("orgname");
                    key = (String) pvMap.get("orgstructid");
                    id = (String) pvMap.get("orgstructid");
                    parentid = (String) pvMap.get("parentorgstructid");
                    idpath = (String) pvMap.get("codepath");
                    textpath = (String) pvMap.get("fullname");
                    type = (String) pvMap.get("orgtypeid");
                }

                if ("salesarea".equals(datasource)) {
                    text = (String) pvMap.get("saleareaname");
                    key = (String) pvMap.get("saleareaid");
                    id = (String) pvMap.get("saleareaid");
                    parentid = (String) pvMap.get("parentsaleareaid");
                    idpath = (String) pvMap.get("codepath");
                    textpath = (String) pvMap.get("fullname");
                    code = (String) pvMap.get("saleareacode");
                }

                if ("administrativeregion".equals(datasource)) {
                    text = (String) pvMap.get("regionname");
                    key = (String) pvMap.get("regionid");
                    id = (String) pvMap.get("regionid");
                    parentid = (String) pvMap.get("parentregionid");
                    idpath = (String) pvMap.get("idpath");
                    textpath = (String) pvMap.get("namepath");
                    code = (String) pvMap.get("regioncode");
                    type = (String) pvMap.get("regiontype");
                }

                node = new Node();
                node.setText(text);
                node.setKey(key);
                node.setId(id);
                node.setParentid(parentid);
                node.setIdpath(idpath);
                node.setTextpath(textpath);
                node.setCode(code);
                node.setType(type);

                nodes.add(node);

                // Each match overwrites the single selected node, so when several rows match, the
                // last one in fieldValues wins, though every matching node keeps its checked flag.
                if (checkedNode != null) {
                    if (key.equals(checkedNode.getKey()) || id.equals(checkedNode.getId())) {
                        node.setChecked(true);
                        result.setSingleSelectNode(node);
                    }
                }
            }
        }
        return result;
    }

}
