package com.ixrenix.apaas.vm.scene.receipt

/**
 * Which way the payment was requested: the customer's code scanned, or the shop's QR code shown.
 */
enum class ReceiptRequestType : java.io.Serializable {
    SCAN,
    QRCODE
}
