// Stand-in for renamed library code (a view helper): sets a text view's colour.
package ub85cub3c8ub3c8ub3c8ub85cub3c8ub85cuc744.ub3c8ub85cubcf4ub3c8uc744.ub3c8ub85cubcf4ub3c8uc744

import android.widget.TextView

fun TextView.보돈을돈보보돈돈을(color: Int) = setTextColor(color)
