package com.data.bean

/** The outcome of one API call: the data, or the exception that stopped it. */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}

/** The envelope every API answer comes in; 200 in [code] is success. */
class BaseResponse<T>(val code: Int, val message: String?, val data: T)

class UpdateStatusBody(val appSource: String, val appVersion: String, val channel: String)

/** status 1: a newer [version] is out; 0: this one is current. */
class UpdateStatusData(val status: Int, val version: String)

/** Where a phone number is from: its province, city and carrier. */
class PhoneInfo(val province: String?, val city: String?, val sp: String?)

/** A call-show video; [selected] marks the one the user chose. */
class VideoData(val id: String, val title: String?, val url: String?, var selected: Boolean = false)

/** A message on EventBus, such as "setCallPhone" once a call show is set. */
class EventMessage private constructor(val message: String) {
    companion object {
        @JvmStatic
        fun getInstance(message: String) = EventMessage(message)
    }
}

/** An agreement's link: type 1 privacy, 2 user, 7 SDK list, 8 personal-information list. */
class ProtocolData(val protocolType: Int, val protocolUrl: String?)
