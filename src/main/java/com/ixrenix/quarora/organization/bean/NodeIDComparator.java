/*
 * Orders tree nodes by their id strings parsed as longs, so "9" sorts before "10"; an id that is
 * not a valid long makes compare throw.
 */
package com.ixrenix.quarora.organization.bean;

import java.util.Comparator;

/**
 * 根据orgid比较树节点
 * 
 */
public class NodeIDComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		OrganAreaNode lBean=(OrganAreaNode)lhs;
		OrganAreaNode rBean=(OrganAreaNode)rhs;
		long l = Long.parseLong(lBean.id);
		long r = Long.parseLong(rBean.id);
		return l < r ? -1 : (l == r ? 0 : 1);//按id数值排序
	}
	
	

}
