/*
 * These are the states shown by both offline task views: preparing, running, succeeded or failed.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

enum class Status {
    PREPARE,
    PROGRESS,
    SUCCESS,
    FAIL
}
