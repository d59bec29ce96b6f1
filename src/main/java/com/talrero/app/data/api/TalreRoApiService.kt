package com.talrero.app.data.api

import com.talrero.app.data.model.FileListResponse
import com.talrero.app.data.model.FileUploadResponse
import com.talrero.app.data.model.HealthResponse
import com.talrero.app.data.model.LatestVersionResponse
import com.talrero.app.data.model.SimpleApiResponse
import com.talrero.app.data.model.StatsResponse
import com.talrero.app.data.model.UpdateDescriptionRequest
import com.talrero.app.data.session.SessionManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface TalreRoApiService {
    @GET("api/health")
    suspend fun getHealth(): HealthResponse

    @GET("api/files")
    suspend fun getFiles(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("uploader_id") uploaderId: String
    ): FileListResponse

    @Multipart
    @POST("api/upload")
    suspend fun uploadFile(
        @Part file: MultipartBody.Part,
        @Part("expiration") expiration: RequestBody,
        @Part("description") description: RequestBody,
        @Part("uploader_id") uploaderId: RequestBody
    ): FileUploadResponse

    @DELETE("api/files/{id}")
    suspend fun deleteFile(@Path("id") id: String): SimpleApiResponse

    @PUT("api/files/{id}/description")
    suspend fun updateFileDescription(@Path("id") id: String, @Body request: UpdateDescriptionRequest): SimpleApiResponse

    @GET("api/stats")
    suspend fun getStats(): StatsResponse

    @GET("api/app/latest")
    suspend fun getLatestVersion(): LatestVersionResponse

    companion object {
        /** Every request is sent to the server address saved at that moment, so a new setting needs no restart. */
        fun create(sessionManager: SessionManager): TalreRoApiService {
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request()
                    val query = request.url.encodedQuery?.let { "?$it" } ?: ""
                    val url = (sessionManager.serverUrl.removeSuffix("/") + request.url.encodedPath + query).toHttpUrlOrNull()
                        ?: throw IOException("Invalid server address: ${sessionManager.serverUrl}")
                    chain.proceed(request.newBuilder().url(url).build())
                }
                .build()
            return Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TalreRoApiService::class.java)
        }
    }
}
