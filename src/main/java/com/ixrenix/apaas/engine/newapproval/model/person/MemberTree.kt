package com.ixrenix.apaas.engine.newapproval.model.person

import com.google.gson.annotations.SerializedName

/** Gson model of the members that may be added, copied or mentioned: a flat tree of orgs and members. */
class MemberTree {
    @SerializedName("af_membertree")
    var afMembertree: MutableList<AfMembertreeItem?>? = null
}

/** One row of a member tree: an org (level not empty) or a member under its parent row. */
class AfMembertreeItem {
    var id: String? = null
    var parentid: String? = null
    var level: String? = null
    @SerializedName("af_orgid")
    var afOrgid: String? = null
    @SerializedName("af_orgname")
    var afOrgname: String? = null
    @SerializedName("af_memberid")
    var afMemberid: String? = null
    @SerializedName("af_membername")
    var afMembername: String? = null
    @SerializedName("af_postid")
    var afPostid: String? = null
    @SerializedName("af_postname")
    var afPostname: String? = null
}
