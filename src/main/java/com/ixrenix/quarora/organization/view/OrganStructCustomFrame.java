/*
 * Compound view that shows the organization tree as two side-by-side lists, a parent level on the
 * left and its children on the right. Each list's adapter is built once over data and selection
 * lists owned by this view; the reload methods clear and refill those same list objects and then
 * notify the adapter, so the lists must be changed in place and never replaced. Selection lists
 * are rebuilt from each node's select flag whenever data is loaded.
 */
package com.ixrenix.quarora.organization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixrenix.apaas.app.R;
import ixrenix.quarora.workreports.util.Rotate3dAnimation;
import com.ixrenix.quarora.organization.adapter.AOrganStructLeftAdapter;
import com.ixrenix.quarora.organization.adapter.AOrganStructRightAdapter;
import com.ixrenix.quarora.organization.bean.OrganAreaNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构框架实现view外观类
 * 
 */
public class OrganStructCustomFrame extends LinearLayout {

	/**
	 * The left list and its adapter track a highlighted position through setLtSelectPosition.
	 */
	private ListView mLtvLeft;
	private ListView mLtvRight;
	/**
	 * Container around the right list, hidden when there are no children to show.
	 */
	private View mLRightContent;
	private Context mContext;
	private List<OrganAreaNode> mDataListLeft;
	private List<OrganAreaNode> mDataListRight;
	private List<OrganAreaNode> mLeftSelectedList;
	private List<OrganAreaNode> mRightSelectedList;
	private AOrganStructLeftAdapter mAdapterLeft;
	private AOrganStructRightAdapter mAdapterRight;
	private LinearLayout mParentLayout;

	public OrganStructCustomFrame(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public OrganStructCustomFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout_ attributes in the layout file are not
		// applied; the inflated tree is attached by addView at the end.
		mParentLayout = (LinearLayout) inflater.inflate(R.layout.layout_organ_organstruct_view, null);
		mLtvLeft = mParentLayout.findViewById(R.id.lv_left);
		mLtvRight = mParentLayout.findViewById(R.id.lv_right);
		mLRightContent = mParentLayout.findViewById(R.id.ll_right_content);
		// 左边view初始化
		mDataListLeft = new ArrayList<OrganAreaNode>();
		mLeftSelectedList = new ArrayList<OrganAreaNode>();
		// The adapter is given the same list instances that the setters below clear and refill.
		mAdapterLeft = new AOrganStructLeftAdapter(mContext, mDataListLeft, mLeftSelectedList);
		mLtvLeft.setAdapter(mAdapterLeft);
		// 右边view初始化
		mDataListRight = new ArrayList<OrganAreaNode>();
		mRightSelectedList = new ArrayList<OrganAreaNode>();
		mAdapterRight = new AOrganStructRightAdapter(mContext, mDataListRight, mRightSelectedList);
		mLtvRight.setAdapter(mAdapterRight);
		// 添加到父控件中
		this.addView(mParentLayout);
	}

	public void setLeftOnItemClickListener(AdapterView.OnItemClickListener itemListener) {
		mLtvLeft.setOnItemClickListener(itemListener);
	}

	public void setRightOnItemClickListener(AdapterView.OnItemClickListener itemListener) {
		mLtvRight.setOnItemClickListener(itemListener);
	}

	/**
	 * 更新机构框架
	 * 包含 左侧选择的父节点的值 和 右侧选中子节点的值 全部刷新
	 */
	public void updateOrganStruct() {
		mAdapterLeft.notifyDataSetChanged();
		mAdapterRight.notifyDataSetChanged();
	}

	/**
	 * 刷新所有的机构选择view,根据传递的左数据集会和右数据集合,刷新整个界面
	 * 
	 * @param nodeListLeft 左侧父节点数据集合
	 * @param nodeListRight 右侧孩子几点数据集合
	 */
	public void reloadOrganStruct(List<OrganAreaNode> nodeListLeft, List<OrganAreaNode> nodeListRight) {
		// Data is copied before selection is derived, and both adapters are notified last, so each
		// list redraws once with consistent state.
		setLeftLViewData(nodeListLeft);
		setLeftSelectedStatusData(nodeListLeft);
		setRightViewData(nodeListRight);
		setRightSelectedStatusData(nodeListRight);
		updateOrganStruct();
	}

	/**
	 * 刷新左边机构框架选择
	 * 
	 * @param nodeListLeft 左侧父节点数据集合
	 */
	public void reloadLtOrganStruct(List<OrganAreaNode> nodeListLeft) {
		setLeftLViewData(nodeListLeft);
		setLeftSelectedStatusData(nodeListLeft);
		mAdapterLeft.notifyDataSetChanged();
	}

	/**
	 * 刷新右边机构框架
	 * 
	 * @param nodeListRight 右侧子节点数据集合
	 */
	public void reloadRtOrganStruct(List<OrganAreaNode> nodeListRight) {
		setRightViewData(nodeListRight);
		setRightSelectedStatusData(nodeListRight);
		mAdapterRight.notifyDataSetChanged();
	}

	public void setLeftLViewData(List<OrganAreaNode> nodeListLeft) {
		// The input must not be null, since addAll would throw; an empty input leaves the left
		// list empty.
		if (mDataListLeft.size() > 0) {
			mDataListLeft.clear();
		}
		mDataListLeft.addAll(nodeListLeft);
	}

	/**
	 * Keeps the input order; a node with select false is left out, so an empty result is valid.
	 */
	public void setLeftSelectedStatusData(List<OrganAreaNode> nodeListLeft) {
		if (mLeftSelectedList.size() > 0) {
			mLeftSelectedList.clear();
		}
		// 收集左侧已选中的节点
		for (OrganAreaNode node : nodeListLeft) {
			if (node.select) {
				mLeftSelectedList.add(node);
			}
		}
	}

	public void setRightViewData(List<OrganAreaNode> nodeListRight) {
		// A null or empty list hides the panel with INVISIBLE, which keeps its space in the layout
		// instead of collapsing it.
		if (null != nodeListRight && nodeListRight.size() > 0) {
			mLRightContent.setVisibility(View.VISIBLE);
		} else {
			mLRightContent.setVisibility(View.INVISIBLE);
		}
		if (mDataListRight.size() > 0) {
			mDataListRight.clear();
		}
		// Visibility is set before the copy, so the panel state always matches the incoming list,
		// not the old contents.
		mDataListRight.addAll(nodeListRight);
	}

	/**
	 * Rebuilt from scratch on every call, so a node unmarked since the last load drops out of the
	 * selection.
	 */
	public void setRightSelectedStatusData(List<OrganAreaNode> nodeListRight) {
		if (mRightSelectedList.size() > 0) {
			mRightSelectedList.clear();
		}
		// 获取选中子节点信息
		for (OrganAreaNode node : nodeListRight) {
			if (node.select) {
				mRightSelectedList.add(node);
			}
		}
	}

	/**
	 * 左侧机构框架页切换位置
	 * 
	 * @param position
	 */
	public void setLtSelectPosition(int position) {
		// The adapter only stores the position; the notify call is what redraws the highlight.
		mAdapterLeft.setSelectedPosition(position);
		mAdapterLeft.notifyDataSetChanged();
	}

	/**
	 * 右边view翻转动画
	 */
	public void setRightViewAnim() {
		// The Rotate3dAnimation parameters are passed through as given; each row's animation lasts
		// 200 ms.
		Animation animation = new Rotate3dAnimation(90, 0, 0.5f, 0.5f, 0.5f, false);
		animation.setDuration(200);
		// The 0.1 delay is a fraction of the 200 ms duration, so each row starts 20 ms after the
		// one before it, from top to bottom in normal order.
		LayoutAnimationController controller = new LayoutAnimationController(animation, 0.1f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mLtvRight.setLayoutAnimation(controller);
	}
}
