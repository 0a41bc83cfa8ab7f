// Stand-in for the camera library's lens positions.
package l6

enum class e_2 { BACK, FRONT, EXTERNAL }
