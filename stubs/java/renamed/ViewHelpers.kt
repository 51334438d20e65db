// Stand-in for renamed library code (view helpers): text colours and images.
package ub85cub3c8ub3c8ub3c8ub85cub3c8ub85cuc744.ub3c8ub85cubcf4ub3c8uc744.ub3c8ub85cubcf4ub3c8uc744

import android.widget.TextView

fun TextView.보돈을돈보보돈돈을(color: Int) = setTextColor(color)

// Set an image resource on an image view.
object ub85cub3c8ubcf4ub85c_2 {
    fun 돈로보돈을(view: android.widget.ImageView, resId: Int) = view.setImageResource(resId)
}

// Set a text colour resource on a text view.
object ub3c8uc744uc744ub85cub85cub85cub85c_2 {
    fun 돈로보돈을(view: TextView, colorRes: Int) = view.setTextColor(view.context.getColor(colorRes))
}
