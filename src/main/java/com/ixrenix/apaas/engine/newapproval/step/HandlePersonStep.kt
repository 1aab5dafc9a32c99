/*
 * Classifies an approver description by its pickStr code and works out which approver id string to
 * pass on. handlePersonSelect returns END for end events and ERROR for a blank code. Otherwise it
 * calls getPersonSelectType, which also stores the description so the personDescri getter can
 * return it.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri

class HandlePersonStep {
    var _personDescri: PersonDescri? = null;

    val personDescri: PersonDescri?
        get() = _personDescri;

    /**
     * 根据审批人不同类型返回对应枚举类型
     * @param personDescri 审批人信息
     * @return 审批人类型枚举值
     * */
    fun getPersonSelectType(personDescri: PersonDescri): NewPersonHandler {
        // Stored before mapping, so personDescri holds the last description classified even when
        // its code maps to ERROR.
        _personDescri = personDescri;
        // Only the exact strings "0" to "3" match. Anything else, such as "4" or " 1", becomes
        // ERROR.
        return when (personDescri.pickStr) {
            "0" -> NewPersonHandler.NULL;
            "1" -> NewPersonHandler.SINGLE;
            "2" -> NewPersonHandler.MULTI;
            "3" -> NewPersonHandler.SELECTED;
            else -> NewPersonHandler.ERROR;
        }
    }

    /**
     * 处理审批人选择
     * @param personDescri 审批人信息
     * @return Pair 审批人类型枚举值 + 结构化选定的审批人id（多个id已逗号分隔）
     * */
    fun handlePersonSelect(personDescri: PersonDescri): Pair<NewPersonHandler, String> {
        val persons = personDescri.persons;
        var pickStatus: NewPersonHandler = NewPersonHandler.ERROR;
        val endEvent = personDescri.isEndEvent
        //如果是结束事件直接返回结束事件枚举
        if(endEvent){
            return Pair(NewPersonHandler.END, "")
        }else{
            val pickStr = personDescri.pickStr
            pickStatus = if(pickStr.isNullOrBlank()){
                /**
                 * 当节点选择类型为空的时候认为是数据错误
                 * */
                NewPersonHandler.ERROR
            }else{
                /**
                 * 根据审批类型处理审批节点逻辑
                 * */
                getPersonSelectType(personDescri)
            }
            // NULL nodes need no approver, so persons is never checked and the id is empty.
            if(pickStatus == NewPersonHandler.NULL){
                /**
                 * 不作权限选择节点
                 * 直接返回审批类型，至于逻辑怎么处理由不同的审批类型确定
                 * */
                return Pair(pickStatus, "")
            } else {
                // Every other status, ERROR included, becomes ERROR when no persons are listed.
                if(persons.isNullOrEmpty()){
                    /**
                     * 如果不是不作权限选择节点，但是人为空，则返回Error
                     * */
                    return Pair(NewPersonHandler.ERROR, "")
                }else if(persons.size == 1){
                    /**
                     * 只有一个审批人，直接确定去该用户
                     * 审批类型就用预先确定好的即可
                     * */
                    return Pair(pickStatus, persons[0].memberId)
                }else{
                    // With several persons, only SELECTED yields ids, so SINGLE, MULTI and ERROR
                    // get an empty string. For ids a and b, the result is "a,b".
                    return Pair(pickStatus, if(pickStatus == NewPersonHandler.SELECTED) {
                        val stringBuilder = StringBuilder()
                        for(person in persons){
                            stringBuilder.append(person.memberId+",")
                        }
                        // Drops the trailing comma left by the loop. There are at least two
                        // persons here, so the builder is not empty.
                        stringBuilder.deleteCharAt(stringBuilder.length-1)
                        stringBuilder.toString()
                    }else ""
                    )
                }
            }
        }
    }
}
