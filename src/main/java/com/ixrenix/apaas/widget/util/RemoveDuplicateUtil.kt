/*
 * Appends one string to another unless it already occurs inside it.
 */
package com.ixrenix.apaas.widget.util

object RemoveDuplicateUtil {

     /**
      * Null for either gives an empty string; ("abc", "bc") gives "abc", and ("ab", "cd") gives
      * "abcd".
      */
     fun removeDuplicate(str1: String?, str2: String?): String {
        return when {
            str1 == null || str2 == null -> ""
            else ->
                if (str1.contains(str2)) {
                    str1
                } else {
                    str1.plus(str2)
                }
        }
    }
}
