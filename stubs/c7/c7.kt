// Stand-in for the coroutine library's exception that aborts a flow once its collector has what it needs.
package c7

import java.util.concurrent.CancellationException

class a_2(val w: Any) : CancellationException("Flow was aborted, no more elements needed")
