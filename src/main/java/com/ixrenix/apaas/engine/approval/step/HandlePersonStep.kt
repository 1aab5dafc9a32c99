/*
 * Turns a next-approver description into a HandlePersonType and a member id string, which is empty
 * where no single id list applies. handlerPerson stores its argument first, so the personDescri
 * getter returns the last description handled, or null before any call.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri

/**
 * 处理审批人的操作
 * */
internal class HandlePersonStep {

    /**
     * Holds the description passed to the latest handlerPerson call; it is null until the first
     * call.
     */
    var _personDescri: PersonDescri? = null

    val personDescri
        get() = _personDescri

    /**
     * @param  personDescri 下一步审批人的节点相关，包括审批人信息和触发节点类型的
     * @return [HandlePersonType] 处理结果的类型
     * @return memberId
     *
     * */
    fun handlerPerson(personDescri: PersonDescri): Pair<HandlePersonType, String> {

        _personDescri = personDescri

        val persons = personDescri.persons

        return when (personDescri.pickStr.isNullOrBlank()) {
            false -> {
                // pick方式

                if (personDescri.pickStr == "0") {

                    // A pickStr of "0" yields END with an empty member id, whatever the persons
                    // list holds.
                    Pair(HandlePersonType.END, "")

                } else {

                    // This is true only when persons is non-null and non-empty. With one person
                    // the result is JOIN carrying that member's id; with several, the user must
                    // choose.
                    if (persons?.isNullOrEmpty() == false) {
                        if (persons.size > 1) {
                            Pair(HandlePersonType.CHOICEPERSONS, "")
                        } else if (persons.size == 1) {
                            Pair(HandlePersonType.JOIN, persons[0].memberId)

                        } else {
                            Pair(HandlePersonType.ERROR, "")

                        }
                    } else {
                        Pair(HandlePersonType.ERROR, "")

                    }

                }

            }
            else -> {
                // 其他方式触发
                if (personDescri.isEndEvent || persons != null && persons.size  > 0) {

                    if (personDescri.isEndEvent) {

                        Pair(HandlePersonType.END, "")

                    } else {

                        when (persons!!.size) {

                            // 只有一个审批人
                            1 -> Pair(HandlePersonType.SELECTEDPERSON, persons[0].memberId)

                            // 开始选人
                            else -> {
                                // Several persons on a non-join node need a user choice; on a join
                                // node all of them are joined.
                                if (!personDescri.isJoinNode) {

                                    Pair(HandlePersonType.CHOICEPERSONS, "")

                                } else {

                                    val ids = StringBuilder()
                                    for (per in persons) {
                                        ids.append("${per.memberId},")
                                    }
                                    // Drops the trailing comma, and at least two ids were appended
                                    // on this path; members a and b give "a,b".
                                    ids.deleteCharAt(ids.length - 1)
                                    Pair(HandlePersonType.JOIN, ids.toString())
                                }
                            }
                        }

                    }
                } else {
                    Pair(HandlePersonType.ERROR, "")

                }

            }
        }

    }



}
