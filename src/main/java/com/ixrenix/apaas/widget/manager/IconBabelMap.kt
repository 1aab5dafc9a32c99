package com.ixrenix.apaas.widget.manager

/**
 * Old icon ids that pages may still send, and the current id each stands for.
 */
object IconBabelMap {
    val iconBabelMapBuild: Map<String, String> = mapOf()

    val iconBabelMapList: List<String> = iconBabelMapBuild.keys.toList()
}
