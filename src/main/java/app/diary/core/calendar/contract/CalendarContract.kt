package app.diary.core.calendar.contract

/** The calendar hears when a diary was saved or deleted. */
interface CalendarContract {
    fun onStatusUpdate(status: String)
}
