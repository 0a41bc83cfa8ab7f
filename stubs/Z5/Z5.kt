// Stand-in for the image picker's options.
package Z5

class m_2(val c: Long?)
