// Stand-in for the coroutine library's flow and its first-value collector, handing on to kotlinx flows.
package b7

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class d_2<T>(private val flow: Flow<T>) {
    suspend fun d(collector: FlowCollector<T>) = flow.collect(collector)
}

class r_2(private val result: kotlin.jvm.internal.Ref.ObjectRef<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        result.element = value
        throw c7.a_2(this)
    }
}
