package com.ixrenix.apaas.vm.protocol

/**
 * A control that shows a line of text; table printing reads its text and alignment.
 */
interface TextContentCtrl {
    var textValue: String?
    var fontSize: Int
    var alignment: TextAlign
}
