// Stand-in for renamed library code (a min helper): the smaller of two sizes.
package ub3c8uc744uc744ub85cub85cub85cub85c.ub3c8uc744ub3c8ubcf4

object ub3c8uc744uc744ub85cub85cub85cub85c_2 {
    fun 보돈을돈보보돈돈을(a: Int, b: Int): Int = minOf(a, b)
}
