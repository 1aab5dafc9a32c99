/*
 * Builds a vertical LinearLayout whose size depends on the constructor flag: it fills its parent
 * for a web page, and otherwise it is a 100-pixel gray bar with side margins and vertically
 * centered children. A centered text link is added only when initTextView is called. The MyWebView
 * reference is only stored for callers through setWebView and getWebView; this class never adds it
 * as a child.
 */
package com.ixrenix.quarora.webview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewerView extends LinearLayout {
	private TextView webTextLink = null;
	private MyWebView webView = null;
	private final int NEW_VIEW_WEBPAGE = 10002;

	public WebViewerView(final Context context,int flag) {
		super(context);
		
		LayoutParams linearlayoutParams;
		setOrientation(LinearLayout.VERTICAL);
		
		// Any flag other than NEW_VIEW_WEBPAGE takes the gray bar branch.
		if (flag == NEW_VIEW_WEBPAGE) {
			linearlayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			this.setLayoutParams(linearlayoutParams);
		} else {
			linearlayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, 100);
			linearlayoutParams.setMargins(15, 10, 15, 0);
			this.setLayoutParams(linearlayoutParams);
			this.setGravity(android.view.Gravity.CENTER_VERTICAL);
			this.setBackgroundColor(context.getResources().getColor(
					android.R.color.darker_gray));
		}
	}
	
	public void initTextView() {
		LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		webTextLink = new TextView(getContext());
		webTextLink.setTextSize(20);
		webTextLink.setGravity(Gravity.CENTER);
		// Until this runs, getTextLink returns null.
		addView(webTextLink, params);
	}
	
	public TextView getTextLink(){
		return webTextLink;
	}
	
	public MyWebView getWebView(){
		return webView;
	}
	
	public void setWebView(MyWebView webView){
		this.webView = webView;
	}
}
