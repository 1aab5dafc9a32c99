/*
 * Shows the approval process catalogue as a tree and opens the application form for the chosen
 * process. On the first resume it asks ApprovalManager for the category list and shows a progress
 * dialog while waiting. On success the categories are converted into a Tree that the TreeList view
 * renders; on failure an exception alert is shown. The TreeList callback sends every selection to
 * onNodeSelected, which acts only on leaves by starting NewApplyActivity with the process key.
 * When the screen is destroyed it posts an update under the to-do list's observer key and cancels
 * any pending request.
 */
package com.ixrenix.apaas.engine.approval.ui.processtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.ui.newdo.NewApplyActivity;
import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType;
import com.ixrenix.apaas.engine.newapproval.ui.processtype.LeafType;
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList;
import com.ixrenix.apaas.lib.treelist.TreeList;
import com.ixrenix.apaas.lib.treelist.TreeListCallback;
import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.lib.treelist.model.Node;
import com.ixrenix.apaas.lib.treelist.model.Tree;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class FlowTypeActivity extends NavigationActivity {

    private static final String TAG = "FlowTypeActivity";

    /**
     * Holds this screen's outstanding requests; onDestroy cancels them through this instance.
     */
    private ApprovalManager approvalManager = new ApprovalManager();

    private ViewGroup container;
    private TreeList treeList;

    /**
     * Filled by convert2Tree and keyed by category code and process key respectively; each call
     * replaces both maps with new ones.
     */
    private HashMap<String, CategoryType> categories;
    private HashMap<String, LeafType> leafs;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_treelist);


        container = (LinearLayout) findViewById(R.id.treelist_container);
        getNavigationBar().setTitle(MultiLanguageKt.translate("流程选择"));

        // The TreeList view is added to the container once here; loaded data later only refreshes
        // the tree it shows.
        treeList = new TreeList();
        View view = treeList.getView(this);
        treeList.setCallback(new TreeListCallback() {
            @Override
            public void OnNodeSelected(boolean isLeaf, String key, String name) {
                onNodeSelected(isLeaf, key, name);
            }
        });

        container.addView(view);
        container.measure(0,0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey);
        // 将之前已经启动的请求停止掉
        approvalManager.cancel();
    }

    @Override public void onResumeLoadData(boolean isFirst) {
        // Data is loaded only on the first resume, so coming back from NewApplyActivity keeps the
        // tree already shown.
        if (!isFirst) {
            return;
        }
        openProgress(MultiLanguageKt.translate("正在加载数据"));
        approvalManager.getFlowCategoryDetail(new CompletionCallback<CategoryType[]>() {
            @Override
            public void successHandler(CategoryType[] result) {
                // The progress dialog is closed on both outcomes before the result is handled.
                closeProgress();
                refreshUi(result);
            }

            @Override
            public void failHandler(Exception e) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(FlowTypeActivity.this, e);
            }
        });
    }

    private void refreshUi(CategoryType[] approvalData) {
        Tree<String> tree = convert2Tree(approvalData);

        treeList.refresh(tree);
    }

    private void onNodeSelected(boolean isLeaf, String key, String value) {
        // Category taps are ignored; only a leaf key is a process key that can be passed on.
        if (isLeaf) {
            startNewDoActivity(key);
        }
    }

    private void startNewDoActivity(String processDefineKey) {
        Intent intent = new Intent(this, NewApplyActivity.class);
        intent.putExtra("process_define_key", processDefineKey);
        startActivity(intent);
    }

    /**
     * 将数据构造为树形结构
     */
    public Tree<String> convert2Tree(CategoryType[] approval) {
        // Builds the tree in two passes. The first makes a CATEGORY node per category and hangs a
        // LEAF node under it for each process. The second attaches each category to the root when
        // its parentCode is null or "0", and otherwise under the category whose code equals
        // parentCode. Example: A (parent "0", process p1) and B (parent "A") give root → A → {p1,
        // B}. Leaves are attached in the first pass, so they come before subcategories. An empty
        // array yields a root with no children.
        categories = new HashMap<>();
        leafs = new HashMap<>();
        // Categories and processes share this map, so a category code equal to a process key
        // replaces the earlier node.
        HashMap<String, Node<String>> nodeMap = new HashMap<>();
        for (CategoryType categoryType : approval) {
            String categoryCode = categoryType.getCategoryCode();
            String categoryName = categoryType.getCategoryName();
            categories.put(categoryCode, categoryType);
            Node<String> node = new Node<>(Type.CATEGORY, categoryCode, categoryName);
            nodeMap.put(categoryCode, node);
            ArrayList<LeafType> processList = categoryType.getProcessList();
            // A null or empty process list leaves the category with no leaf children.
            if (processList != null && processList.size() > 0) {
                for (LeafType leafType : processList) {
                    String processKey = leafType.getProcessKey();
                    leafs.put(processKey, leafType);

                    String processName = leafType.getProcessName();
                    Node<String> child = new Node<>(Type.LEAF, processKey, processName);
                    nodeMap.put(processKey, child);
                    child.setParent(node);
                    node.addChild(child);
                }
            }
        }
        Tree<String> tree = new Tree<>("root");
        // Only category nodes are placed in this pass; leaves already hang under their category.
        for (Node<String> node : nodeMap.values()) {
            if (node.getType() == Type.CATEGORY) {
                String key = node.getKey();
                CategoryType categoryType = categories.get(key);
                String parentCode = categoryType.getParentCode();
                if (parentCode == null || parentCode.equals("0")) {
                    tree.addChild(node);
                } else {
                    Node<String> parent = nodeMap.get(parentCode);
                    node.setParent(parent);
                    parent.addChild(node);
                }
            }
        }
        return tree;
    }

    /**
     * 将输入流转为数据
     */
    public String stream2String(InputStream inputStream) throws IOException {
        // Reads the stream line by line as UTF-8 and appends "\n" after each line. Input "a" with
        // no final newline therefore becomes "a\n".
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        StringBuffer sb = new StringBuffer();
        String str;
        while ((str = br.readLine()) != null) {
            sb.append(str);
            sb.append("\n");
        }
        //关闭流
        br.close();
        inputStream.close();
        return sb.toString();
    }

    /**
     * 根据categoryCode读取assets中的json文件
     */
    public InputStream getStreamByCode(Context context, String categoryCode) {
        // Opens json/<categoryCode>.json from the app assets. If the asset cannot be opened, the
        // stack trace is printed and null is returned, so callers must check for null.
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open("json/" + categoryCode + ".json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

}
