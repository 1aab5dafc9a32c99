/*
 * Lists the three states a QR code generation can be in.
 */
package com.ixrenix.apaas.vm.scene.receipt

enum class QRCodeStatus {
    /**
     * 正在生成二维码
     */
    GEN_QRCODE_PROCESSING,
    /**
     * 二维码生成成功
     */
    GEN_QRCODE_SUCCESS,
    /**
     * 二维码生成失败
     */
    GEN_QRCODE_FAILED
}
