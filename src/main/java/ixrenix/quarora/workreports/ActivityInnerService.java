/*
 * Hands a recipient tree, the current selection, the root node and a selection listener to
 * RecipientActivity by parking them in static fields, then starts that activity with the token and
 * tenant code as intent extras. The values stay in the static fields until the next call
 * overwrites them.
 */
package ixrenix.quarora.workreports;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientSelectListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

//传递数据
public class ActivityInnerService {

    //recipienBean的数据结构树
    public static List<Node<RecipientBean>> recipientBeanList;
    //可选数据源
    public static Node<RecipientBean> rootNode;
    //已经选择recipient集合
    public static List<Node<RecipientBean>> selectNodes;
    //设置点击事件
    public static RecipientSelectListener selectListener;


    //把数据放入本service中，点击跳转到inner后台activity开始处理数据
    public static void startInnerActivity(Context context, List<Node<RecipientBean>> recipientBeanList, List<Node<RecipientBean>> selectNodes, Node<RecipientBean> rootNode, RecipientSelectListener listener, String token, String tenantcode) {
        //设置数据源
        ActivityInnerService.selectListener = listener;
        ActivityInnerService.recipientBeanList = recipientBeanList;
        // Copies the selection into a new list so later edits to the caller's list don't change it
        // here; null stays null.
        ActivityInnerService.selectNodes = selectNodes != null ? new ArrayList<>(selectNodes) : null;
        ActivityInnerService.rootNode = rootNode;
        Intent intent = new Intent(context, RecipientActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("tenantCode", tenantcode);
        context.startActivity(intent);
    }
}
