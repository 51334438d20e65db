// Stand-in for renamed library code (a collections helper): reverses a list in place.
package ub3c8uc744uc744ub85cub85cub85cub85c.ub3c8uc744ubcf4ub85cub3c8ub3c8ubcf4uc744ubcf4

object ubcf4uc744ub85cub85cuc744 {
    fun 돈보돈보돈로(list: List<*>) = java.util.Collections.reverse(list)
}
