// Stand-in for the Kotlin runtime's radix check.
package com.google.android.gms.internal.measurement

object u2_2 {
    fun b(radix: Int): Int {
        if (radix !in 2..36) {
            throw IllegalArgumentException("radix $radix was not in valid range 2..36")
        }
        return radix
    }
}
