/*
 * Enumerates five approval actions, each carrying a fixed integer code from 1 through 5.
 */
package com.ixrenix.apaas.engine.approval.step

enum class ApprovalOptions(val i: Int) {

    /**
     * 同意
     */
    AGREE(1),

    /**
     * 拒绝
     */
    REJECT(2),

    /**
     * 中止
     */
    ABORT(3),

    /**
     * 退回
     */
    ROLLBACK(4),

    /**
     *  撤回
     */
    WITHDRAW(5),
}
