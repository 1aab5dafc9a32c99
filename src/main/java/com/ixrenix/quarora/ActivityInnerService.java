/*
 * Launches several picker and form activities and hands them their inputs and result listeners,
 * partly through intent extras and partly through static fields that the started activity reads.
 * Each start method first stores its listener, then publishes its data, then starts the activity,
 * so a second launch overwrites the shared fields of the first. Lists are held through weak
 * references and can be cleared once nothing else keeps them alive; only the pick-list copy is
 * also held strongly. The two tryClone methods make deep copies by a serialization round trip.
 */
package com.ixrenix.quarora;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.quarora.cascade.activity.CascadeSelectActivity;
import com.ixrenix.quarora.cascade.bean.CascadeNode;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.picklist.activity.PickListInnerActivity;
import com.ixrenix.quarora.picklist.model.PickListOptionValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityInnerService {

    /**
     * Single shared slots: each start method overwrites its listener, so only the most recently
     * supplied listener is held.
     */
    public static AttenceCommitListener CommitListener;
    public static PickListSelectListener selectListener;
    public static CascadeSelectListener cascadeSelectListener;
    public static DataTreeSelectListener dataTreeSelectListener;
    public static WeakReference<List<PickListOptionValue>> pickItems;
    /**
     * Strong reference that keeps the cloned pick list reachable while pickItems only holds it
     * weakly.
     */
    private static List<PickListOptionValue> pickItemsCopy;
    public static WeakReference<List<CascadeNode>> allNodes;
    public static WeakReference<List<CascadeNode>> selectNodes;
    public static WeakReference<List<Node>> dataTreeNodes;
    public static WeakReference<Node> singleSelectNode;
    public static WeakReference<List<Node>> multiSelectNodes;
    public static WeakReference<Bundle> tmpBundle;

    public static void startInnerActivity(final Context context, final ImageUri imageUri, final Object attence
            , Class aClass, AttenceCommitListener attenceCommitListener
            , String signType, String signInTitle, String signOffTitle
            , boolean checkWaterMark
    ) {
        CommitListener = attenceCommitListener;
        Intent intent = new Intent(context, aClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageUri", imageUri);
        // A non-Serializable attence makes this cast throw ClassCastException before any activity
        // starts; a null attence is stored as null.
        bundle.putSerializable("entity", (Serializable) attence);
        bundle.putString("signType", signType);
        bundle.putString("signInTitle", signInTitle);
        bundle.putString("signOffTitle", signOffTitle);
        bundle.putBoolean("checkWaterMark", checkWaterMark);

        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    public static void startPickListInnerActivity(
            final Context context,
            String title,
            String filtertitle,
            List<PickListOptionValue> items,
            PickListSelectListener pickListSelectListener
    ) {
        selectListener = pickListSelectListener;

        Intent intent = new Intent(context, PickListInnerActivity.class);
        Bundle bundle = new Bundle();
        // Deep copy, so edits in the picker leave the caller's list untouched. The copy is held
        // strongly until the next call replaces it. On failure items
        // becomes null.
        items = tryClone(items);

        pickItemsCopy = items;
        pickItems = new WeakReference<>(items);

        bundle.putString("title", title);
        bundle.putString("filtertitle", filtertitle);
        // Only the titles travel in the intent; the items are reachable only through pickItems.
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Deep-copies one object by writing it to an in-memory object stream and reading it back; an
     * IOException, such as a non-serializable field, or a ClassNotFoundException is printed and
     * null is returned.
     */
    public static <T extends Serializable> T tryClone(T source) {
        T copy = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(source);
            objectOutputStream.close();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            copy = (T) objectInputStream.readObject();
            objectInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return copy;
    }

    /**
     * List overload used by startPickListInnerActivity; the list's runtime class must be
     * serializable too, otherwise the copy fails and null comes back.
     */
    public static <T extends Serializable> List<T> tryClone(List<T> source) {
        List<T> copy = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(source);
            objectOutputStream.close();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            copy = (List<T>) objectInputStream.readObject();
            objectInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return copy;
    }

    /**
     * 启动级联 Activity
     *
     * @param context
     * @param allNodes
     * @param bundle
     */
    public static void startCascadeInnerActivity(Context context, List<CascadeNode> allNodes, List<CascadeNode> selectNodes, Bundle bundle, CascadeSelectListener selectListener) {
        // The listener is stored before the activity starts, so it is already in place when the
        // activity first runs.
        cascadeSelectListener = selectListener;
        Intent intent = new Intent(context, CascadeSelectActivity.class);
        // Unlike the pick list, these lists are not copied, so the activity works on the caller's
        // own objects.
        ActivityInnerService.allNodes = new WeakReference<>(allNodes);
        ActivityInnerService.selectNodes = new WeakReference<>(selectNodes);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动树形结构 Activity
     *
     * @param context
     * @param allNodes
     * @param singleSelNode
     * @param multiSelNodes
     * @param bundle
     */
    public static void startDataTreeActivity(Context context, List<Node> allNodes, Node singleSelNode, List<Node> multiSelNodes, Bundle bundle, DataTreeSelectListener selectListener) {
        dataTreeSelectListener = selectListener;
        Intent intent = new Intent(context, DataTreeActivity.class);
        // A null argument still yields a non-null WeakReference whose get() returns null.
        ActivityInnerService.dataTreeNodes = new WeakReference<>(allNodes);
        ActivityInnerService.singleSelectNode = new WeakReference<>(singleSelNode);
        ActivityInnerService.multiSelectNodes = new WeakReference<>(multiSelNodes);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Each listener type is kept in the matching static field by its start method.
     */
    public interface AttenceCommitListener {
        public void onAttenceCommit(Object attence);
    }

    public interface PickListSelectListener {
        public void onSelect(List<PickListOptionValue> pickListModels);
    }

    public interface CascadeSelectListener {
        public void onSelect(List<CascadeNode> selectNodes);
    }

    public interface DataTreeSelectListener {
        public void onSelect(List<Node> selectNodes);
    }

}
