/*
 * Span statuses: every span starts as UNSET and is sent by its name.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

enum class StatusCode {
    UNSET,
    OK,
    ERROR,
}
