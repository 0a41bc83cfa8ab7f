// Stand-in for the WebView plug-in's registrar base type.
package n0

abstract class v_2 {
    abstract fun d(): O5.m_2
}
