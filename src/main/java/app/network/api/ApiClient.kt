package app.network.api

import com.data.bean.BaseResponse
import com.dddfg.vvgty.RingListResponse
import com.data.bean.FeedbackBean
import com.data.bean.PhoneInfo
import com.data.bean.ProtocolData
import com.data.bean.UpdateStatusBody
import com.data.bean.UpdateStatusData
import com.data.bean.VideoData
import com.xy.callshow.make.R
import com.zalvevio.vvvcd.PPOTA
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The API of server [server] (1-based), whose base URL is the setting R.array.api_base_urls. */
class ApiClient(private val server: Int) {
    fun createService(): ApiService = Retrofit.Builder()
        .baseUrl(PPOTA.CONTEXT.resources.getStringArray(R.array.api_base_urls)[server - 1])
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}

interface ApiService {
    @POST("feedback")
    suspend fun requestFeedback(@Body body: FeedbackBean): BaseResponse<String>

    @POST("update/status")
    suspend fun updateStatus(@Body body: UpdateStatusBody): BaseResponse<UpdateStatusData>

    /** A page of a ring list: a = key, id = list, px = page, ps = page size, tc = request token. */
    @GET("ring/list")
    fun getRingList(@QueryMap query: Map<String, @JvmSuppressWildcards Any>): Call<RingListResponse>

    @GET("protocol/list")
    suspend fun getProtocolList(): BaseResponse<List<ProtocolData?>>

    @GET("video/list")
    suspend fun getVideoList(): BaseResponse<MutableList<VideoData>>

    /** Where [params]' "number" is from. */
    @GET("phone/info")
    suspend fun getPhoneInfo(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): BaseResponse<PhoneInfo?>

    /** Rings whose title or singer holds [keyword]. */
    @GET("ring/search")
    fun searchRing(@Query("keyword") keyword: String): Call<RingListResponse>
}
