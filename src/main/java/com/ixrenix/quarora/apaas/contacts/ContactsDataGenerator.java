/*
 * Builds one flat list of contact and organization beans from the offline store. It first reads
 * the pl_contact column names to decide whether positionname exists. It then runs one union query
 * that yields a type '1' row per contact, joined to its organization, and a type '2' row per
 * organization node. Each row is mapped onto a ContactBean with the fields that fit its type. A
 * failed query is logged and gives an empty list, so callers get a list rather than null.
 */
package com.ixrenix.quarora.apaas.contacts;

import android.util.Log;

import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.utils.sqlite.TableColumn;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录（组织）项目 Model 数据处理层
 * Description:
 *    提供从数据库中查询获取到数据的方法，转换成Model数据
 * 1.pl_contactorg,存放节点信息和关系
 * 2.pl_contact,存放个人信息
 * 3.orgstructid和pl_contactorg表内对应，代表个人的节点id
 */
public class ContactsDataGenerator {
    public static List<ContactBean> getContactData() {
        ContactBean contactBean;
        List<ContactBean> list = new ArrayList<>();//联系人
        List<String> columnNameList = new ArrayList<>();
        List<Map<String,String>> cursor = null;
        // Column names are collected so the query can include positionname only when the table has
        // it; every positionname fragment in both union halves is switched by the same flag, which
        // keeps their column counts equal.
        for(TableColumn columnInfo : OfflineData.INSTANCE.getColumnsInfo("pl_contact")){
            columnNameList.add(columnInfo.getName());
        }
        //通讯录表是否带有职位信息
        boolean hasPositionName = false;
        if(columnNameList.contains("positionname")){
            hasPositionName = true;
        }
        /*
        * 下面两个表联合查询形成一张表，做为联系人表。
        */
        // 从pl_contactorg表中查询出所有公司、部门、组织机构的数据[type=2] ,从pl_contact表中查询所有联系人的基本信息，联系人的orgstructid和pl_contactorg表内对应[type=1]
        // 最后将同一schema的数据用union all合并
        String sql = "select userinfoid" +
                ", userinfoname" +
                ",orgname" +
                ",fullname" +
                ",phonenumber" +
                ", jobnumber" +
                ", email" +
                ", pinyin" +
                ", sex" +
                ",photo" +
                ", entrydate" +
                ",  shortnumber" +
                ",idnumber" +
                "," + (hasPositionName ? "positionname," : "")  +
                " qqnumber" +
                ",wechatnumber" +
                ",telphone" +
                ", address" +
                ", birthdate" +
                ",orgstructid" +
                ",parentorgstructid" +
                ",type " +
                " from("+
                "  select p.userinfoid" +
                ",p.userinfoname" +
                ",o.orgname" +
                ",o.fullname" +
                ",p.phonenumber" +
                ", p.jobnumber" +
                ",p.email" +
                ",p.pinyin" +
                ",p.sex" +
                ",p.photo" +
                ",p.entrydate" +
                ",p.shortnumber" +
                ",p.idnumber" +
                "," + (hasPositionName ? " p.positionname," : "")  +
                " p.qqnumber" +
                ",p.wechatnumber" +
                ",p.telphone" +
                ",p.address" +
                ",p.birthdate" +
                ",p.orgstructid" +
                ",p.orgstructid as parentorgstructid" +
                ", '1' as type" +
                ",null as level" +
                ",null as seq " +
                " from pl_contact p " +
                " left join pl_contactorg o on o.orgstructid=p.orgstructid " +
                " union all " +
                " select null as userinfoid" +
                ",null as userinfoname" +
                ",o.orgname" +
                ",o.fullname" +
                ",null as phonenumber" +
                ", null as jobnumber" +
                ",null as email" +
                ",null as pinyin" +
                ",null as sex" +
                ",null as photo" +
                ",null as  entrydate" +
                ",null as  shortnumber" +
                ",null as idnumber" +
                "," + (hasPositionName ? " null as positionname," : "")  +
                " null as qqnumber" +
                ",null as wechatnumber" +
                ",null as telphone" +
                ",null as address" +
                ",null as birthdate" +
                ",o.orgstructid" +
                ",o.parentorgstructid" +
                ", '2' as type" +
                ",level" +
                ",cast(seq as integer) as seq"+
                " from pl_contactorg o "+
                " ) temp "+
                " order by type desc,level ASC, seq ASC,pinyin asc";


        // Ordering by type desc compares the literals as text, so the '2' organization rows come
        // before the '1' contact rows. Organizations then follow level and seq, with seq cast to
        // integer so '10' sorts after '9'; contacts follow pinyin. The left join keeps a contact
        // with no matching organization, giving it null orgname and fullname.
        try {
            cursor = OfflineData.INSTANCE.execSelectSQL(sql);
        } catch (Exception e) {
            // On failure, such as a column the table lacks, cursor stays null and the method
            // returns the empty list.
            Log.d("ContactData", "maybe column position not found :"+e.getMessage());
        }

        if (cursor != null) {
            for (Map<String,String> item : cursor) {
                contactBean = new ContactBean();
                // The query sets type as a literal, so it is '1' or '2' and never null here; every
                // row adds a bean, but only the branch for its type fills it.
                if (item.get("type").equals("1")) {
                    contactBean.setType(item.get("type"));
                    contactBean.setContactId(item.get("userinfoid"));//联系人的userinfoid为主键
                    contactBean.setBeanName(item.get("userinfoname"));//联系人姓名
                    contactBean.setOrgname(item.get("orgname"));
                    contactBean.setFullname(item.get("fullname"));
                    contactBean.setPhonenumber(item.get("phonenumber"));//电话号码
                    contactBean.setEmail(item.get("email"));//邮箱
                    contactBean.setPinyin(item.get("pinyin"));//拼音
                    // When the pinyin begins with A–Z, firstAlpha gets the whole uppercased
                    // pinyin, not just one letter: 'zhang' gives 'ZHANG'. A pinyin such as '3li',
                    // or a blank one, gives '#', which NodePinyinComparator sorts last.
                    if(StringUtil.isNotBlank(item.get("pinyin"))&&item.get("pinyin").toUpperCase().charAt(0) >= 'A'&&item.get("pinyin").toUpperCase().charAt(0)<= 'Z'){
                        contactBean.setFirstAlpha(item.get("pinyin").toUpperCase());//大写拼音
                    } else{
                        contactBean.setFirstAlpha("#");
                    }
                    contactBean.setPositionName(item.get("positionname"));//职位信息
                    contactBean.setAvator(item.get("photo"));//头像
                    contactBean.setShortnumber(item.get("shortnumber"));//短号
                    contactBean.setQqnumber(item.get("qqnumber"));//QQ号
                    contactBean.setWechatnum(item.get("wechatnumber"));//微信号
                    contactBean.setTelenumber(item.get("telphone"));//办公电话
                    contactBean.setNodeID(item.get("orgstructid"));//节点id，表明该联系人属于哪个节点
                    // For contacts the query copies orgstructid into parentorgstructid, so NodeID
                    // and ParentNodeID hold the same organization id.
                    contactBean.setParentNodeID(item.get("parentorgstructid"));//父节点id，表明该联系人属于哪个节点
                }else if (item.get("type").equals("2")) {
                    contactBean.setType(item.get("type"));
                    contactBean.setFullname(item.get("fullname"));//全称
                    contactBean.setOrgname(item.get("orgname"));//节点名称(组织名称)
                    // Organization beans leave contactId unset, so the tree builder keys them by
                    // NodeID instead.
                    contactBean.setNodeID(item.get("orgstructid"));//节点id，主要用于关系查询
                    contactBean.setParentNodeID(item.get("parentorgstructid"));//父节点id，主要用于关系查询
                }
                list.add(contactBean);
            }
        }
        // The list keeps the query order: all organizations first, then all contacts.
        return list;
    }
}
