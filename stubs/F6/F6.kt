// Stand-in for the Kotlin runtime's pair and its exceptions for an uninitialised property or no matching branch.
package F6

typealias d_2<A, B> = Pair<A, B>

class k_2 : RuntimeException {
    constructor(message: String, kind: Int) : super(message)

    constructor(kind: Int, otherKind: Int) : super()
}
