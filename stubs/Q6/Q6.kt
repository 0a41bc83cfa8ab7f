// Stand-in for the Kotlin runtime's mutable references that lambdas write to.
package Q6

class q_2 {
    @JvmField var w: Any? = null
}

class p_2 {
    @JvmField var w: Long = 0L
}

class n_2 {
    @JvmField var w: Boolean = false
}
