package app.diary.core.calendar.data

import app.common.SpUtils
import app.diary.core.calendar.model.DiaryEntry
import com.google.gson.Gson
import java.util.Calendar

object DiaryItem {
    /** Today as year, month (1-12), day. */
    fun today(): IntArray = Calendar.getInstance().let {
        intArrayOf(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH))
    }
}

/** The diaries, kept on the device in the key-value store. */
object DiaryRepository {
    fun allDiaries(): List<DiaryEntry> = Gson().fromJson(SpUtils.getString("diaries", "[]"), Array<DiaryEntry>::class.java).toList()

    /** Adds a new diary (giving it an id) or replaces the one with its id. */
    fun save(entry: DiaryEntry) {
        val diaries = allDiaries()
        if (entry.id == 0L) entry.id = (diaries.maxOfOrNull { it.id } ?: 0) + 1
        store(if (diaries.any { it.id == entry.id }) diaries.map { if (it.id == entry.id) entry else it } else diaries + entry)
    }

    fun delete(entry: DiaryEntry) = store(allDiaries().filter { it.id != entry.id })

    private fun store(diaries: List<DiaryEntry>) = SpUtils.put("diaries", Gson().toJson(diaries))
}
