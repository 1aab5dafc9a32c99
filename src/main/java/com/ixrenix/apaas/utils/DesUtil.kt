package com.ixrenix.apaas.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * DES (ECB, PKCS5 padding) over Base64 text, the encoding of the tenant-settings payload
 * ("econfig"). The backend stand-in encrypts with the same default key.
 */
object DesUtil {
    const val DEFAULT_KEY = "quarora1"

    @JvmStatic
    fun encrypt(text: String, key: String): String {
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8).copyOf(8), "DES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(base64: String, key: String): String {
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8).copyOf(8), "DES"))
        return String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), Charsets.UTF_8)
    }

    @JvmStatic
    fun decryptWithDefault(base64: String): String = decrypt(base64, DEFAULT_KEY)
}
