/*
 * Shows approval process types as a tree that the user picks from. On the first resume it loads
 * category details from ApprovalManager behind a progress indicator. convert2Tree turns them into
 * category and leaf nodes, and TreeList displays the result. Tapping a leaf opens NewApplyActivity
 * with that leaf's key as "process_define_key". The categories and leafs maps are replaced on
 * every conversion, and the manager is cancelled when the activity is destroyed.
 */
package com.ixrenix.apaas.engine.newapproval.ui.processtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager;
import com.ixrenix.apaas.engine.newapproval.ui.newdo.NewApplyActivity;
import com.ixrenix.apaas.lib.treelist.TreeList;
import com.ixrenix.apaas.lib.treelist.TreeListCallback;
import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.lib.treelist.model.Node;
import com.ixrenix.apaas.lib.treelist.model.Tree;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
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
    private static final String TAG = FlowTypeActivity.class.getSimpleName();
    private ViewGroup container;
    private TreeList treeList;
    private ApprovalManager approvalManager = new ApprovalManager();
    /**
     * Category codes mapped to their CategoryType. The second pass of convert2Tree uses this map
     * to look up each category's parent code.
     */
    private HashMap<String, CategoryType> categories;
    /**
     * Process keys mapped to their LeafType; a later leaf with the same key replaces the earlier
     * one.
     */
    private HashMap<String, LeafType> leafs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newapproval_activity_treelist);
        // The container is stored as a ViewGroup, so this cast only requires the layout view to be
        // a LinearLayout.
        container = (LinearLayout) findViewById(R.id.treelist_container);
        getNavigationBar().setTitle(MultiLanguageKt.translate("流程选择"));
        treeList = new TreeList();
        View view = treeList.getView(this);
        // Every node tap is forwarded, categories included; only leaves lead anywhere.
        treeList.setCallback(new TreeListCallback() {
            @Override
            public void OnNodeSelected(boolean isLeaf, String key, String name) {
                FlowTypeActivity.this.onNodeSelected(isLeaf, key, name);
            }
        });
        container.addView(view);
        // Both measure specs of 0 mean UNSPECIFIED with size 0, so the container is measured at
        // its content's natural size.
        container.measure(0, 0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager lives exactly as long as the activity and is cancelled with it.
        approvalManager.cancel();
    }

    @Override
    public void onResumeLoadData(boolean isInit) {
        // Only the initial load fetches data; later resumes keep the tree already shown.
        if (!isInit) return;
        openProgress(MultiLanguageKt.translate("正在加载数据"));
        // Both callbacks close the progress indicator opened above, so it is dismissed whether the
        // request succeeds or fails.
        approvalManager.getFlowCategoryDetail(new CompletionCallback<CategoryType[]>() {
            @Override
            public void successHandler(CategoryType[] data) {
                closeProgress();
                refreshUi(data);
            }

            @Override
            public void failHandler(Exception exception) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(FlowTypeActivity.this, exception);
            }
        });
    }

    private void refreshUi(CategoryType[] approvalData) {
        Tree<String> tree = convert2Tree(approvalData);
        treeList.refresh(tree);
    }

    private void onNodeSelected(boolean isLeaf, String key, String name) {
        if (isLeaf) {
            startNewDoActivity(key);
        }
    }

    private void startNewDoActivity(String processDefinekey) {
        Intent intent = new Intent(this, NewApplyActivity.class);
        intent.putExtra("process_define_key", processDefinekey);
        startActivity(intent);
    }

    /**
     * Builds the tree in two passes. The first pass creates one node per category and per leaf and
     * hangs each leaf under its category. The second pass attaches each category to the root or to
     * its parent category. Because every node exists before parents are resolved, a child category
     * may come before its parent in the array. Example: A (parent "0"), B (parent A) and leaf L in
     * B give root → A → B → L. Categories and leaves share one key space in the nodes map, so a
     * leaf key equal to a category code replaces that category's entry.
     */
    public Tree<String> convert2Tree(CategoryType[] approval) {
        categories = new HashMap<>();
        leafs = new HashMap<>();
        HashMap<String, Node<String>> nodes = new HashMap<>();
        for (CategoryType type : approval) {
            String categoryKey = type.getCategoryCode();
            String categoryName = type.getCategoryName();
            categories.put(categoryKey, type);
            Node<String> node = new Node<>(Type.CATEGORY, categoryKey, categoryName);
            nodes.put(categoryKey, node);
            ArrayList<LeafType> leafTypeList = type.getProcessList();
            // A null or empty process list leaves the category node without leaf children.
            if (leafTypeList != null && leafTypeList.size() > 0) {
                for (LeafType leafType : leafTypeList) {
                    String definekey = leafType.getProcessKey();
                    leafs.put(definekey, leafType);
                    String definename = leafType.getProcessName();
                    Node<String> leafNode = new Node<>(Type.LEAF, definekey, definename);
                    nodes.put(definekey, leafNode);
                    leafNode.setParent(node);
                    node.addChild(leafNode);
                }
            }
        }
        Tree<String> tree = new Tree<String>("root");
        // HashMap iteration order is unspecified, so the order of top-level and sibling categories
        // does not follow the input array.
        for (Node<String> node : nodes.values()) {
            if (node.getType() == Type.CATEGORY) {
                String key = node.getKey();
                CategoryType data = categories.get(key);
                String parentKey = data.getParentCode();
                // A null parent code and "0" both mark a top-level category.
                if (parentKey == null || parentKey.equals("0")) {
                    tree.addChild(node);
                } else {
                    Node<String> pNode = nodes.get(parentKey);
                    node.setParent(pNode);
                    pNode.addChild(node);
                }
            }
        }
        return tree;
    }

    /**
     * Reads line by line and appends "\n" after each line, so line endings become "\n" and a
     * non-empty result ends with one. An empty stream gives "". Both the reader and the stream are
     * closed.
     */
    public String stream2String(InputStream is) throws IOException {
        BufferedReader bf = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = bf.readLine()) != null) {
            buffer.append(line);
            buffer.append("\n");
        }
        bf.close();
        is.close();
        return buffer.toString();
    }

    /**
     * Opens assets/json/<code>.json. If opening fails, the error is printed and null is returned,
     * so callers must check for null.
     */
    public InputStream getStreamByCode(Context context, String code) {
        InputStream input = null;
        try {
            AssetManager assetManager = context.getAssets();
            String fileName = "json/" + code + ".json";
            input = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return input;
    }
}
