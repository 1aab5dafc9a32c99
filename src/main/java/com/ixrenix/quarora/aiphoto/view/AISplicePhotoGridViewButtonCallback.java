/*
 * Wraps a call to the owner's _lambda$onFailure$0$AISplicePhotoGridView$4 method as a Kotlin
 * one-argument function. The constructor captures ten values, and invoke forwards all of them,
 * plus its own argument, and returns whatever that method returns. Because every field is final,
 * each invocation passes the same captured values.
 */
package com.ixrenix.quarora.aiphoto.view;

import android.app.Activity;

import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.widget.AITipDialog;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class AISplicePhotoGridViewButtonCallback implements Function1 {
    /**
     * The remaining fields are set once by the constructor and only read by invoke; they are
     * passed on in declaration order.
     */
    public final AISplicePhotoGridView$4 owner;
    public final Activity activity;
    public final List list;
    public final Iterator iterator;
    public final String text;
    public final int index;
    public final int total;
    public final int maxCount;
    public final AIPhotoValue photoValue;
    public final String url;
    public final String message;

    public AISplicePhotoGridViewButtonCallback(AISplicePhotoGridView$4 owner,
                                           Activity activity, List list, Iterator iterator,
                                           String text, int index, int total, int maxCount,
                                           AIPhotoValue photoValue, String url, String message) {
        this.owner = owner;
        this.activity = activity;
        this.list = list;
        this.iterator = iterator;
        this.text = text;
        this.index = index;
        this.total = total;
        this.maxCount = maxCount;
        this.photoValue = photoValue;
        this.url = url;
        this.message = message;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to AITipDialog.ButtonType, so passing any other non-null type
        // throws ClassCastException before the owner is called.
        return this.owner._lambda$onFailure$0$AISplicePhotoGridView$4(this.activity, this.list, this.iterator, this.text, this.index, this.total, this.maxCount, this.photoValue, this.url, this.message, (AITipDialog.ButtonType) obj);
    }
}
