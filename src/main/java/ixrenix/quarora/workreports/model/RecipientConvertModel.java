/*
 * Builds a recipient tree from a flat list of RecipientBean records and keeps the selection flags
 * on that tree in step with earlier and current choices. getRootNodeAndNodeList wraps each bean in
 * a Node, indexes it by user id or organ id, and links each node under the node keyed by its
 * parent organ id. It returns all nodes, the organizations, the people and the root in one
 * RecipientListModel. The two update methods set select flags on the flat node list.
 * getSelectNodes then walks down from the root and collects the selected people.
 */
package ixrenix.quarora.workreports.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientConvertModel {

    //TODO 根据List<RecipientBean 对象转换为Node对象
    public static RecipientListModel getRootNodeAndNodeList(List<RecipientBean> mContactBeanList){

        List<Node<RecipientBean>> tempTreeNodeList = new ArrayList<>();//所有节点，包括 联系人与组织机构
        List<Node<RecipientBean>> personList = new ArrayList<>();

        List<Node<RecipientBean>> orgList = new ArrayList<>();
        // One map holds both kinds of key, so a user id equal to an organ id, or a repeated id,
        // replaces the earlier entry. Only the node left in the map gets linked into the tree,
        // although every node stays in tempTreeNodeList.
        LinkedHashMap<String,Node<RecipientBean>> tmpMap = new LinkedHashMap<>();//TODO 临时保存的节点信息Map


        for(RecipientBean entity:mContactBeanList){
            Node<RecipientBean> treeNode = new Node<>(entity);

            // getType() is dereferenced directly, so a bean with a null type throws. Any type
            // other than "1", not only "2", is filed as an organization.
            if(entity.getType().equals("1")){   //联系人
                tmpMap.put(entity.getUserid(),treeNode);
                personList.add(treeNode);
            }else {  //组织机构
                tmpMap.put(entity.getOrganId(),treeNode);
                orgList.add(treeNode);
            }

            tempTreeNodeList.add(treeNode);

        }

        String rootNodeId = null;

        // Runs over the map in insertion order. A node whose parent organ id matches no key stays
        // unlinked and cannot be reached from the root.
        for(Node<RecipientBean> treeNode:tmpMap.values()){
            Node<RecipientBean> parentNode = tmpMap.get(treeNode.getData().getParentOrganId());  //父节点

            if(parentNode != null){
                treeNode.setParent(parentNode);
                parentNode.addChild(treeNode);
            }else {
                //父节点id为空且组织id不为空，则表示当前节点为树根
                if(TextUtils.isEmpty(treeNode.getData().getParentOrganId()) && !TextUtils.isEmpty(treeNode.getData().getOrganId())){
                    rootNodeId = treeNode.getData().getOrganId();
                }
            }
        }

        // When no node qualified, rootNodeId is still null, LinkedHashMap.get(null) returns null,
        // and the model's root is null.
        Node<RecipientBean> rootTreeNode = tmpMap.get(rootNodeId);
        RecipientListModel model = new RecipientListModel();
        model.setAllNodeList(tempTreeNodeList);//所有节点
        model.setOrgNodelist(orgList);//所有组织
        model.setPersonNodelist(personList);//所有人员
        model.setRootNode(rootTreeNode);//树根节点
        return model;

    }

    //基于节点深度遍历查找出已选人员节点
    public static List<Node<RecipientBean>> getSelectNodes(Node<RecipientBean> mRootNode){
        // Returns null, not an empty list, when the root is null or has no children. The root
        // itself is never tested.
        List<Node<RecipientBean>> mSelectNodeList = null;

        if(mRootNode != null && mRootNode.getChildren() != null && mRootNode.getChildren().size() > 0){
            mSelectNodeList = new ArrayList<>();
            // Depth-first walk with an explicit stack. Children are pushed in list order and
            // popped in reverse, so the last child is visited first. Selected organizations are
            // not collected, but their subtrees are still searched.
            Stack<Node<RecipientBean>> nodestack = new Stack<>();
            for(Node<RecipientBean> item : mRootNode.getChildren()){
                nodestack.push(item);
                while (!nodestack.isEmpty()){
                    Node<RecipientBean> recipientBeanNode = nodestack.pop();
                    if(recipientBeanNode.getData().isSelectStatus() && "1".equals(recipientBeanNode.getData().getType())){
                        mSelectNodeList.add(recipientBeanNode);
                    }
                    List<Node<RecipientBean>> childrenList = recipientBeanNode.getChildren();
                    if(childrenList.size() > 0){
                        for(Node temp : childrenList){
                            nodestack.push(temp);
                        }
                    }
                }
                nodestack.clear();
            }
        }
        return mSelectNodeList;
    }

//TODO 以上一次已选接收人 去更新全局接收人数据源
    public static void updateSelectNodesByLastSelect(List<WriteReportModel.RecipientList> lastSelectList,List<Node<RecipientBean>>allRecipientList ){
        // Only sets flags to true and never clears them, so selections already present stay. With
        // n nodes and m earlier entries this costs n×m comparisons. An exception caught below
        // leaves the nodes visited so far updated.
        if( lastSelectList != null && lastSelectList.size() > 0){
            try {
                for(Node<RecipientBean> node : allRecipientList){
                    for (int i=0;i<lastSelectList.size();i++){
                        if(lastSelectList.get(i).getUserid() != null
                                && node.getData() != null
                                && lastSelectList.get(i).getUserid().equals(node.getData().getUserid())){
                            node.getData().setSelectStatus(true);
                        }
                    }
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

    }
//TODO 以当前已选节点去 更新全局接收人数据源
    public static void updateSelectNodes(List<Node<RecipientBean>> selectNodes,List<Node<RecipientBean>>allRecipientList){
        // Marks the matching node in the flat list as selected by comparing user ids. For example,
        // a null allRecipientList throws inside the try block, and the NullPointerException is
        // printed and ignored.
        if(selectNodes != null && selectNodes.size() > 0){
            try {
                for(Node<RecipientBean> node : selectNodes){
                    for(Node<RecipientBean> item : allRecipientList){
                        if(node.getData() != null && node.getData().getUserid() != null && item.getData() != null
                                && node.getData().getUserid().equals(item.getData().getUserid())){
                            item.getData().setSelectStatus(true);
                        }
                    }
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
