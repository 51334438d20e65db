package app.diary.core.calendar.model

/** A diary written on [date] (year, month, day); a new one has id 0. */
class DiaryEntry(var id: Long = 0, var date: IntArray? = null, var title: String = "", var content: String = "")
