/*
 * Shows an organisation structure as two side-by-side RecyclerViews of Node<ContactBean>, each
 * with its own adapter, data list and selection list. initView creates these lists once and hands
 * them to the adapters. The reload methods never replace the lists: they clear and refill them in
 * place and then call notifyDataSetChanged so the adapters redraw the new content. Both adapters
 * share one item click listener, and setRightViewAnim gives the right list a 3D rotate layout
 * animation.
 */
package com.ixrenix.quarora.apaas.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.quarora.apaas.contacts.ContactOrganItemClickListener;
import com.ixrenix.quarora.apaas.contacts.Node;
import com.ixrenix.quarora.apaas.contacts.adapter.ContactOrganLeftAdapter;
import com.ixrenix.quarora.apaas.contacts.adapter.ContactOrganRightAdapter;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;
import ixrenix.quarora.workreports.util.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContactOrganStructView extends LinearLayout {

	/**
	 * The view is created with one context, but inflation and the adapters use mycontext, which is
	 * stored in mContext.
	 */
	public ContactOrganStructView(Context context, AttributeSet attrs, Context mycontext) {
		super(context, attrs);
		mContext = mycontext;
		initView();
	}
	/**
	 * Only this constructor stores a click listener; the listener is read once in initView and
	 * passed to both adapters.
	 */
	public ContactOrganStructView(Context mcontext, ContactOrganItemClickListener listener) {
		super(mcontext);
		mContext = mcontext;
		itemClickListener = listener;
		initView();
	}
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.layout_contact_organstruct, this, true);
		/**列表*/
		m_Ltv_Left= findViewById(R.id.organstruct_left);
		m_Ltv_Right= findViewById(R.id.organstruct_right);
		//创建数据集
		m_datalist_Left=new ArrayList<Node<ContactBean>>();
		m_left_selectedlist=new ArrayList<Node<ContactBean>>();
		m_Adapter_Left=new ContactOrganLeftAdapter(mContext,m_datalist_Left,m_left_selectedlist);
		// multiselectable is already "0" here because field initialisers run before the
		// constructor body calls initView.
		m_Adapter_Left.setMultiselectable(multiselectable);
		m_Adapter_Left.setItemClickListener(itemClickListener);
		m_Ltv_Left.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
		m_Ltv_Left.setAdapter(m_Adapter_Left);

		m_datalist_Right=new ArrayList<Node<ContactBean>>();
		m_right_selectedlist=new ArrayList<Node<ContactBean>>();
		m_Adapter_Right=new ContactOrganRightAdapter(mContext,m_datalist_Right,m_right_selectedlist);
		m_Adapter_Right.setMultiselectable(multiselectable);
		m_Adapter_Right.setItemClickListener(itemClickListener);
		m_Ltv_Right.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
		m_Ltv_Right.setAdapter(m_Adapter_Right);

		this.setOrientation(VERTICAL);
	}
	/**
	 * 更新一下
	 */
	public void updateOrganStruct(){
		m_Adapter_Left.notifyDataSetChanged();
		m_Adapter_Right.notifyDataSetChanged();
	}
	/**
	 * 重新加载左右两边的列表数据
	 * @param l_datalist 左边 数据
	 * @param r_datalist 右边 数据
	 */
	public void reloadOrganStruct(List<Node<ContactBean>> l_datalist,List<Node<ContactBean>> r_datalist)
	{
		// Data is replaced first and the selections are cleared, then a single notify per adapter
		// redraws both panes.
		setLeftLViewData(l_datalist);
		setLeftSelectedStatusData(l_datalist);
		setRightViewData(r_datalist);
		setRightSelectedStatusData(r_datalist);
		updateOrganStruct();

	}
	public void reloadLtOrganStruct(List<Node<ContactBean>> l_datalist,int position){
		setLeftLViewData(l_datalist);
		setLeftSelectedStatusData(l_datalist);
		RecyclerView.LayoutManager mManager = m_Ltv_Left.getLayoutManager();
		// The layout manager is always set in initView, so requireNonNull only guards against it
		// having been removed; the scroll happens before the notify that redraws the new data.
		Objects.requireNonNull(mManager).scrollToPosition(position);
		m_Adapter_Left.notifyDataSetChanged();
	}

	public void reloadRtOrganStruct(List<Node<ContactBean>> lt_datalist){
		setRightViewData(lt_datalist);
		setRightSelectedStatusData(lt_datalist);
		m_Adapter_Right.notifyDataSetChanged();
	}

	/**左边*/
	public void setLeftLViewData(List<Node<ContactBean>> l_datalist)
	{
		// Clearing before addAll means the left pane shows exactly l_datalist. Example: 5 old
		// nodes and 3 new ones leave 3.
		if(m_datalist_Left.size()>0)
		{
			m_datalist_Left.clear();
		}
		m_datalist_Left.addAll(l_datalist);

	}
	/**
	 * Only empties the left selection list; the passed list is not read.
	 */
	public void setLeftSelectedStatusData(List<Node<ContactBean>> l_datalist)
	{
		if(m_left_selectedlist.size()>0)
		{
			m_left_selectedlist.clear();
		}
	}
	/**右边*/
	public void setRightViewData(List<Node<ContactBean>> r_datalist)
	{
		if(m_datalist_Right.size()>0)
		{
			m_datalist_Right.clear();
		}
		m_datalist_Right.addAll(r_datalist);

	}
	/**
	 * Only empties the right selection list; r_datalist is not used.
	 */
	public void setRightSelectedStatusData(List<Node<ContactBean>> r_datalist)
	{
		if(m_right_selectedlist.size()>0)
		{
			m_right_selectedlist.clear();
		}
	}
	public void setLtSelectPosition(int position){
		// The selected index is given to the left adapter, and a full notify repaints every row so
		// the previous highlight is redrawn too.
		this.m_Adapter_Left.setSelectedPosition(position);
		this.m_Adapter_Left.notifyDataSetChanged();
	}
	/**
	 * 右边视图的动画
	 */
	public void setRightViewAnim()
	{
		// Each right-list child gets a Rotate3dAnimation lasting 200 ms.
		Animation mAnimation=new Rotate3dAnimation(90, 0, 0.5f,0.5f,0.5f,false);
        mAnimation.setDuration(200);
        // A delay of 0.1 is a fraction of the animation duration, so each child starts 20 ms after
        // the one before it, top to bottom because of ORDER_NORMAL.
        LayoutAnimationController controller = new LayoutAnimationController(mAnimation, 0.1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        m_Ltv_Right.setLayoutAnimation(controller);
	}



	/**
	 * 定义成员变量
	 */
	private Context mContext;
	private LinearLayout mParentLayout;
	private String multiselectable="0";
	private ContactOrganItemClickListener itemClickListener;
	/**左边*/
	private RecyclerView m_Ltv_Left;
	private List<Node<ContactBean>> m_datalist_Left;
	private ContactOrganLeftAdapter m_Adapter_Left;
	private List<Node<ContactBean>> m_left_selectedlist;
	/**右边*/
	private RecyclerView m_Ltv_Right;
	private List<Node<ContactBean>> m_datalist_Right;
	private ContactOrganRightAdapter m_Adapter_Right;
	private List<Node<ContactBean>> m_right_selectedlist;
}
