// Stand-in for the coroutine library's collector that keeps a flow's first value.
package b7

import kotlinx.coroutines.flow.FlowCollector

class r_2(private val result: kotlin.jvm.internal.Ref.ObjectRef<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        result.element = value
        throw c7.a_2(this)
    }
}
