/*
 * Turns lists of backend row maps into Node objects for a member-picker tree. createOrgNode builds
 * one node per organization row, indexes the nodes by orgstructid in the map held by the returned
 * NodeResult, and passes the list to TreeHelper.getSortedNodes. The addMemberNode overloads take
 * that org map, the caller's member map and the caller's node list, and hang one member node per
 * row under its organization. The member map and node list are shared, mutated state, so a later
 * call reuses a node already created for a member id instead of making a new one.
 */
package com.ixrenix.apaas.widget.view.memberpicker.generator;

import com.ixrenix.apaas.widget.view.memberpicker.TreeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//树的数据生成类
public class TreeDataGenerator {
	/**
	 * 插入组织节点数据
	 *
	 * @param dataList 后台返回的组织数据
	 * @return 树的节点映射
	 */
	public static com.ixrenix.apaas.widget.view.memberpicker.bean.NodeResult createOrgNode(List<Map<String, Object>> dataList) {
		// The map is attached to the result before it is filled, so the result sees every entry
		// added below. With null or empty input the result carries an empty map, and setAllNodes
		// is never called.
		com.ixrenix.apaas.widget.view.memberpicker.bean.NodeResult result = new com.ixrenix.apaas.widget.view.memberpicker.bean.NodeResult();
		List<com.ixrenix.apaas.widget.view.memberpicker.bean.Node> resultNodes = new ArrayList<>();
		Map<String, com.ixrenix.apaas.widget.view.memberpicker.bean.Node> orgNodeMap = new HashMap<>();
		result.setOrgNodeMap(orgNodeMap);
		if (dataList != null && dataList.size() > 0) {
			for (Map<String, Object> data : dataList) {
				// Each row must really be a HashMap; any other Map implementation makes this cast
				// throw ClassCastException.
				HashMap<String, Object> map = (HashMap<String, Object>) data;
				String orgID = (String) map.get("orgstructid");
				String orgName = (String) map.get("orgname");
				String key = (String) map.get("orgstructid");
				String id = (String) map.get("orgstructid");
				String parentId = (String) map.get("parentorgstructid");
				String idpath = (String) map.get("codepath");
				String testpath = (String) map.get("fullname");
				String sex = (String) map.get("sex");
				String orgStructName = (String) map.get("orgstructname");
				String jobNumber = (String) map.get("jobnumber");
				String phoneNumber = (String) map.get("phonenumber");
				String positionName = (String) map.get("positionname");

				StringBuffer idname = new StringBuffer();
				// The display text is the name followed by the position in brackets, e.g. orgname
				// "Sales" and positionname "Lead" give "Sales(Lead)".
				idname.append(orgName).append("(").append(positionName).append(")");
				com.ixrenix.apaas.widget.view.memberpicker.bean.Node node = new com.ixrenix.apaas.widget.view.memberpicker.bean.Node();
				node.setOrgstructid(orgID);
				node.setText(idname.toString());
				node.setKey(key);
				node.setId(id);
				node.setParentid(parentId);
				node.setIdpath(idpath);
				node.setTextpath(testpath);
				node.setCode("");
				node.setType("");
				node.setExpand(false);
				node.setSex(sex);
				node.setOrgStructName(orgStructName);
				node.setJobNumber(jobNumber);
				node.setPhoneNumber(phoneNumber);
				node.setPositionName(positionName);
				node.setName(orgName);

				resultNodes.add(node);
				// A repeated orgstructid replaces the earlier map entry, while both nodes stay in
				// the list that goes to sorting.
				orgNodeMap.put(orgID, node);
			}
			// The unsorted list is replaced by whatever getSortedNodes builds from the list and
			// the id map.
			resultNodes = TreeHelper.getSortedNodes(resultNodes, orgNodeMap);
			result.setAllNodes(resultNodes);
		}
		return result;
	}

	/**
	 * 插入人员节点，并返回插入的人节点数据
	 *
	 * @param memberNodeMap 人员id为key的对应的树节点映射
	 * @param orgNodeMap    组织id为key的对应的树节点映射
	 * @param allNodes      所有树节点集合
	 * @param dataList      需要插入的人员节点数据
	 * @return 返回插入的人员节点集合
	 */
	public static List<com.ixrenix.apaas.widget.view.memberpicker.bean.Node> addMemberNode(
			Map<String, com.ixrenix.apaas.widget.view.memberpicker.bean.Node> memberNodeMap,
			Map<String, com.ixrenix.apaas.widget.view.memberpicker.bean.Node> orgNodeMap,
			List<com.ixrenix.apaas.widget.view.memberpicker.bean.Node> allNodes,
			List<Map<String, Object>> dataList) {
		// Returns null when allNodes or orgNodeMap is null or empty, and an empty list when
		// dataList is null or empty; otherwise it returns one entry per row. memberNodeMap must
		// not be null, since it is read for every row.
		List<com.ixrenix.apaas.widget.view.memberpicker.bean.Node> resultNodes = new ArrayList<>();
		//判空操作
		if (allNodes == null || allNodes.size() == 0) {
			return null;
		}
		if (orgNodeMap == null || orgNodeMap.size() == 0) {
			return null;
		}
		if (dataList != null && dataList.size() > 0) {
			com.ixrenix.apaas.widget.view.memberpicker.bean.Node node;
			for (Map<String, Object> data : dataList) {
				HashMap<String, Object> map = (HashMap<String, Object>) data;
				String orgID = (String) map.get("orgstructid");
				String memberName = (String) map.get("userinfoname");
				String key = (String) map.get("memberid");
				String id = (String) map.get("memberid");
				// A member's parent id is its own orgstructid, so the row's organization becomes
				// the node's parent.
				String parentId = (String) map.get("orgstructid");
				String idpath = (String) map.get("codepath");
				String testpath = (String) map.get("fullname");
				String sex = (String) map.get("sex");
				String orgStructName = (String) map.get("orgstructname");
				String jobNumber = (String) map.get("jobnumber");
				String phoneNumber = (String) map.get("phonenumber");
				String positionName = (String) map.get("positionname");

				StringBuffer idname = new StringBuffer();
				idname.append(memberName).append("(").append(positionName).append(")");

				node = new com.ixrenix.apaas.widget.view.memberpicker.bean.Node();
				node.setOrgstructid(orgID);
				node.setText(idname.toString());
				node.setKey(key);
				node.setId(id);
				node.setParentid(parentId);
				node.setIdpath(idpath);
				node.setTextpath(testpath);
				node.setCode("");
				node.setType("");
				node.setMemberid(id);
				node.setExpand(false);
				node.setSex(sex);
				node.setOrgStructName(orgStructName);
				node.setJobNumber(jobNumber);
				node.setPhoneNumber(phoneNumber);
				node.setPositionName(positionName);
				node.setName(memberName);
				// When the member id is already known, the freshly built node is dropped and the
				// existing one is used, so that node keeps its earlier field values. Two rows with
				// the same memberid therefore put the same object into resultNodes twice.
				if (!memberNodeMap.containsKey(id)) {
					memberNodeMap.put(id, node);
				} else {
					node = memberNodeMap.get(id);
				}
				resultNodes.add(node);
				// Relies on Node's equality, so a node reused from memberNodeMap is not appended
				// to allNodes a second time.
				if (!allNodes.contains(node)) {
					allNodes.add(node);
				}
				//找到父节点
				if (orgNodeMap.containsKey(orgID)) {
					com.ixrenix.apaas.widget.view.memberpicker.bean.Node targetNode = orgNodeMap.get(orgID);
					// The child check is by member id. The child entry and the parent pointer are
					// set together, so the two links stay in step.
					if (!targetNode.isContainChild(node.getMemberid())) {
						targetNode.getChildren().add(node);
						node.setParent(targetNode);
					}
				}
			}
		}
		return resultNodes;
	}

	/**
	 * 插入人员节点，并返回插入的人节点数据,数据附加初始化是否选中
	 *
	 * @param memberNodeMap 人员id映射为key的数据树节点映射
	 * @param orgNodeMap    组织id映射为key的数据树节点映射
	 * @param allNodes      树的所有节点数据
	 * @param dataList      需要插入的人员节点数据
	 * @param isCheck       是否选中
	 * @return 返回插入的人员节点集合
	 */
	public static List<com.ixrenix.apaas.widget.view.memberpicker.bean.Node> addMemberNode(
			Map<String, com.ixrenix.apaas.widget.view.memberpicker.bean.Node> memberNodeMap
			, Map<String, com.ixrenix.apaas.widget.view.memberpicker.bean.Node> orgNodeMap
			, List<com.ixrenix.apaas.widget.view.memberpicker.bean.Node> allNodes
			, List<Map<String, Object>> dataList
			, boolean isCheck) {
		// Unlike the four-argument form, this one rejects only null, so an empty allNodes or
		// orgNodeMap is accepted and members are still added.
		List<com.ixrenix.apaas.widget.view.memberpicker.bean.Node> resultNodes = new ArrayList<>();
		//判空操作
		if (allNodes == null) {
			return null;
		}
		if (orgNodeMap == null) {
			return null;
		}
		if (dataList != null && dataList.size() > 0) {
			com.ixrenix.apaas.widget.view.memberpicker.bean.Node node;
			for (Map<String, Object> data : dataList) {
				HashMap<String, Object> map = (HashMap<String, Object>) data;
				String orgID = (String) map.get("orgstructid");
				String memberName = (String) map.get("userinfoname");
				String key = (String) map.get("memberid");
				String id = (String) map.get("memberid");
				String parentId = (String) map.get("orgstructid");
				String idpath = (String) map.get("codepath");
				String testpath = (String) map.get("fullname");
				String sex = (String) map.get("sex");
				String orgStructName = (String) map.get("orgstructname");
				String jobNumber = (String) map.get("jobnumber");
				String phoneNumber = (String) map.get("phonenumber");
				String positionName = (String) map.get("positionname");

				StringBuffer idname = new StringBuffer();
				idname.append(memberName).append("(").append(positionName).append(")");

				node = new com.ixrenix.apaas.widget.view.memberpicker.bean.Node();
				node.setOrgstructid(orgID);
				node.setText(idname.toString());
				node.setKey(key);
				node.setId(id);
				node.setParentid(parentId);
				node.setIdpath(idpath);
				node.setTextpath(testpath);
				node.setCode("");
				node.setType("");
				node.setMemberid(id);
				node.setExpand(false);
				node.setSex(sex);
				node.setOrgStructName(orgStructName);
				node.setJobNumber(jobNumber);
				node.setPhoneNumber(phoneNumber);
				node.setPositionName(positionName);
				node.setName(memberName);
				if (!memberNodeMap.containsKey(id)) {
					memberNodeMap.put(id, node);
				} else {
					node = memberNodeMap.get(id);
				}
				// The checked state is set after the lookup, so it also overwrites the state of a
				// node reused from memberNodeMap. For example, a call with true followed by one
				// with false leaves that member unchecked.
				node.setChecked(isCheck);
				resultNodes.add(node);
				if (!allNodes.contains(node)) {
					allNodes.add(node);
				}
				//找到父节点
				if (orgNodeMap.containsKey(orgID)) {
					com.ixrenix.apaas.widget.view.memberpicker.bean.Node targetNode = orgNodeMap.get(orgID);
					if (!targetNode.isContainChild(node.getMemberid())) {
						targetNode.getChildren().add(node);
						node.setParent(targetNode);
					}
				}
			}
		}
		return resultNodes;
	}
}
