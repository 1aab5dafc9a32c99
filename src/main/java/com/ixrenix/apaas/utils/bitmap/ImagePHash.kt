/*
 * Reduces a bitmap to a string of 63 '0'/'1' characters taken from the low frequencies of its
 * greyscale DCT, and compares two such strings by counting the positions that differ.
 */
package com.ixrenix.apaas.utils.bitmap

import android.graphics.Bitmap
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * 感知哈希（pHash）：缩到 32x32 灰度，做二维 DCT，取左上 8x8 低频（去掉直流项）与其均值比较，
 * 得到 64 位的 0/1 字符串；两张图的哈希用汉明距离比较，0 表示几乎相同。
 */
class ImagePHash {
    private val size = 32
    private val smallerSize = 8
    /**
     * Scale factors of the DCT: 1/√2 for the zero frequency, 1 for all others.
     */
    private val c = DoubleArray(size) { if (it == 0) 1 / sqrt(2.0) else 1.0 }

    fun calcPHash(bitmap: Bitmap): String {
        val scaled = Bitmap.createScaledBitmap(bitmap, size, size, true)
        val vals = Array(size) { x ->
            DoubleArray(size) { y ->
                val p = scaled.getPixel(x, y)
                ((p shr 16 and 0xff) * 0.299 + (p shr 8 and 0xff) * 0.587 + (p and 0xff) * 0.114)
            }
        }
        // Only a new scaled copy is recycled, so the caller's bitmap stays usable.
        if (scaled != bitmap) scaled.recycle()
        val dct = applyDCT(vals)
        var total = 0.0
        for (x in 0 until smallerSize) for (y in 0 until smallerSize) total += dct[x][y]
        total -= dct[0][0]
        // The zero-frequency term is left out of the mean, so the sum covers 63 coefficients.
        val avg = total / (smallerSize * smallerSize - 1)
        val hash = StringBuilder()
        for (x in 0 until smallerSize) for (y in 0 until smallerSize) {
            if (x != 0 || y != 0) hash.append(if (dct[x][y] > avg) '1' else '0')
        }
        return hash.toString()
    }

    /** Hamming distance of two hashes from [calcPHash]. */
    fun distance(s1: String, s2: String): Int {
        var counter = 0
        // Example: "0101" against "011" differs at one shared position, plus one for the length
        // gap, giving 2.
        for (k in 0 until minOf(s1.length, s2.length)) if (s1[k] != s2[k]) counter++
        return counter + kotlin.math.abs(s1.length - s2.length)
    }

    private fun applyDCT(f: Array<DoubleArray>): Array<DoubleArray> {
        val n = size
        // Only the 8x8 lowest coefficients are computed, each summing over all 32x32 samples.
        return Array(smallerSize) { u ->
            DoubleArray(smallerSize) { v ->
                var sum = 0.0
                for (i in 0 until n) for (j in 0 until n) {
                    sum += cos((2 * i + 1) / (2.0 * n) * u * Math.PI) * cos((2 * j + 1) / (2.0 * n) * v * Math.PI) * f[i][j]
                }
                sum * c[u] * c[v] / 4.0
            }
        }
    }
}
