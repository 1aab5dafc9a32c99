/*
 * Lets a view model supply print content for a character limit; by default it supplies nothing.
 */
package com.ixrenix.apaas.vm.protocol

interface BluePrintContentProtocol {
    fun printContent(limitCharNumber : Int) : List<BluePrintContent> {
        return emptyList()
    }
}
