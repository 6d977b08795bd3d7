/*
 * Declares the attendance backend's endpoints: login, configurations, collections with export and
 * import, sessions, members, viewers, attendance marking and vehicles. Retrofit turns each suspend
 * method into a request against the base URL given to ApiClientFactory, with Gson converting
 * bodies, so every call must run inside a coroutine. Most methods wrap their data in ApiResult.
 * Deletions return Response<Unit> so the caller reads the status, and exports and some patches
 * return a raw ResponseBody for the caller to read. @Path and @Query names must match the server's
 * parameter names exactly.
 */
package app.network

import app.attendance.collection.CollectionCreateRequest
import app.attendance.collection.CollectionData
import app.attendance.collection.IndividualCollectionData
import app.attendance.collection.LoginRequest
import app.attendance.collection.LoginResponse
import app.attendance.collection.MarkAttendanceResponse
import app.attendance.collection.MemberCreateData
import app.attendance.collection.SessionResponseData
import app.attendance.collection.UrlData
import app.collection.edit.CollectionPatchData
import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.MemberPatchData
import com.obveren.attendance.MemberProfileData
import com.obveren.attendance.PostAttendanceData
import com.obveren.attendance.SearchMemberData
import com.obveren.attendance.VehicleAttendancePost
import com.obveren.attendance.VehiclePatchData
import com.obveren.attendance.VehiclePostResponseData
import com.obveren.attendance.VehiclePresentationData
import com.obveren.attendance.VehicleSearchData
import com.obveren.attendance.VehicleSearchPostData
import com.obveren.attendance.ViewerData
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PATCH
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * Returns LoginResponse directly rather than a Response, so a non-2xx reply surfaces as an
     * exception from Retrofit instead of a value the caller can inspect.
     */
    @POST("v2/api/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    /**
     * Sends the same LoginRequest body as login, but to the individual path.
     */
    @POST("v2/api/individual/login")
    suspend fun individualLogin(@Body body: LoginRequest): LoginResponse

    /**
     * The address travels as a query parameter on a GET, and the reply payload is left untyped as
     * Any.
     */
    @GET("v2/api/forgot-password")
    suspend fun forgotPassword(@Query("email") email: String): ApiResult<Any>

    @GET("v2/api/configurations")
    suspend fun getConfigurations(): ApiResult<CollectionConfigData>

    /**
     * date is sent exactly as passed, so the caller must supply the format the server expects.
     */
    @GET("v2/api/collections")
    suspend fun getCollections(@Query("date") date: String): ApiResult<List<CollectionData>>

    @GET("v2/api/individual/collections")
    suspend fun getIndividualCollections(
        @Query("date") date: String
    ): ApiResult<List<IndividualCollectionData>>

    @POST("v2/api/collections")
    suspend fun createCollection(@Body body: CollectionCreateRequest): ApiResult<Any>

    @PATCH("v2/api/collections/{collectionId}")
    suspend fun updateCollection(@Path("collectionId") collectionId: String, @Body body: CollectionPatchData): ResponseBody

    /**
     * Response<Unit> lets the caller check isSuccessful and the status code instead of catching an
     * exception on a non-2xx reply.
     */
    @DELETE("v2/api/collections/{collectionId}")
    suspend fun deleteCollection(@Path("collectionId") collectionId: String): Response<Unit>

    @GET("v2/api/collections/export/xlsx")
    suspend fun exportCollectionXlsx(
        @Query("collectionId") collectionId: String?,
        @Query("timezone") timezone: String
    ): ResponseBody

    /**
     * Either id may be null and is then omitted from the query, so the request can be narrowed by
     * collection, by member, by both or by neither.
     */
    @GET("v2/api/collections/export/csv")
    suspend fun exportCollectionCsv(
        @Query("collectionId") collectionId: String?,
        @Query("memberId") memberId: String?,
        @Query("timezone") timezone: String
    ): ResponseBody

    /**
     * Returns Unit, so success means only that no exception was thrown, and the part passed in
     * must carry the CSV file.
     */
    @Multipart
    @POST("v2/api/collections/import/csv")
    suspend fun importCollectionsCsv(@Part multipartBody: MultipartBody.Part)

    @DELETE("v2/api/sessions/{collectionId}")
    suspend fun deleteSession(@Path("collectionId") collectionId: String): Response<Unit>

    @GET("v2/api/sessions/{collectionId}")
    suspend fun getSessions(@Path("collectionId") collectionId: String): ApiResult<SessionResponseData>

    /**
     * Every session setting goes as a query parameter rather than in a body, and allowEnroll is
     * written as true or false.
     */
    @POST("v2/api/sessions/{collectionId}")
    suspend fun createSession(
        @Path("collectionId") collectionId: String,
        @Query("date") date: String,
        @Query("time") time: String,
        @Query("expiresIn") expiresIn: String,
        @Query("allowEnroll") allow: Boolean
    ): ApiResult<SessionResponseData>

    /**
     * A null collectionId is left out of the query.
     */
    @GET("v2/api/members/search")
    suspend fun searchMembers(
        @Query("phone") phone: String,
        @Query("date") date: String,
        @Query("collectionId") collectionId: String?
    ): ApiResult<List<MemberDataV2>>

    /**
     * limit is typed as a string, so the caller formats the number itself.
     */
    @GET("v2/api/members/autocomplete")
    suspend fun searchMembersAutocomplete(
        @Query("name") name: String?,
        @Query("collectionId") collectionId: String?,
        @Query("limit") limit: String
    ): ApiResult<List<SearchMemberData>>

    /**
     * The trailing slash is part of the path. A null visitor leaves that filter out of the query.
     */
    @GET("v2/api/collections/{collectionId}/members/")
    suspend fun getMembers(
        @Path("collectionId") collectionId: String?,
        @Query("date") date: String,
        @Query("visitor") visitor: Boolean?
    ): ApiResult<List<MemberDataV2>>

    @GET("v2/api/collections/{collectionId}/members/{memberId}")
    suspend fun getMemberProfile(
        @Path("collectionId") collectionId: String,
        @Path("memberId") memberId: String,
        @Query("date") date: String
    ): ApiResult<MemberProfileData>

    /**
     * Shares its path with the multipart createMember, but sends a JSON body and returns an
     * untyped payload.
     */
    @POST("v2/api/collections/{collectionId}/members/")
    suspend fun addMember(@Path("collectionId") collectionId: String, @Body body: MemberCreateData): ApiResult<Any>

    /**
     * Same path as updateMemberMultipart, but this call sends JSON fields and returns the raw
     * body.
     */
    @PATCH("v2/api/collections/{collectionId}/members/{memberId}")
    suspend fun patchMember(
        @Path("collectionId") collectionId: String,
        @Path("memberId") memberId: String,
        @Body body: MemberPatchData
    ): ResponseBody

    /**
     * A null file is skipped by Retrofit, so the PATCH can go out with no part.
     */
    @Multipart
    @PATCH("v2/api/collections/{collectionId}/members/{memberId}")
    suspend fun updateMemberMultipart(
        @Part file: MultipartBody.Part?,
        @Path("collectionId") collectionId: String,
        @Path("memberId") memberId: String
    ): ApiResult<UrlData>

    @Multipart
    @PATCH("v2/api/individual/collections/{collectionId}/members/{memberId}")
    suspend fun updateIndividualMember(
        @Part file: MultipartBody.Part?,
        @Path("collectionId") collectionId: String,
        @Path("memberId") memberId: String
    ): ApiResult<UrlData>

    @DELETE("v2/api/collections/{collectionId}/members/{memberId}")
    suspend fun deleteMember(
        @Path("collectionId") collectionId: String,
        @Path("memberId") memberId: String
    ): Response<Unit>

    /**
     * Takes no id, so it acts on the viewers endpoint as a whole.
     */
    @DELETE("v2/api/viewers")
    suspend fun deleteViewers(): Response<Unit>

    /**
     * Entries in the list may be null, so callers must check each one.
     */
    @GET("v2/api/viewers")
    suspend fun getViewers(): ApiResult<List<ViewerData?>>

    @POST("v2/api/viewers")
    suspend fun createViewer(@Body body: ViewerData): ApiResult<Any>

    /**
     * Each PartMap entry becomes a form part named by its key, sent alongside the optional file
     * part.
     */
    @Multipart
    @POST("v2/api/collections/{collectionId}/members/")
    suspend fun createMember(
        @Part file: MultipartBody.Part?,
        @Path("collectionId") collectionId: String,
        @PartMap data: HashMap<String?, RequestBody?>
    ): ApiResult<MemberDataV2>

    /**
     * Hits the same endpoint as postMemberAttendance and differs only in reading the result list
     * as untyped Any.
     */
    @POST("v2/api/attendances/{collectionId}/{memberId}")
    suspend fun postAttendance(
        @Path("collectionId") collectionId: String,
        @Path("memberId") memberId: String,
        @Body body: PostAttendanceData?
    ): ApiResult<List<Any>>

    /**
     * Marks attendance for a whole collection without a member id, so only the HTTP status comes
     * back.
     */
    @POST("v2/api/attendances/{collectionId}")
    suspend fun postCollectionAttendance(
        @Path("collectionId") collectionId: String,
        @Body body: PostAttendanceData?
    ): Response<Unit>

    /**
     * The same request as postAttendance, but the result list is parsed as MarkAttendanceResponse.
     */
    @POST("v2/api/attendances/{collectionId}/{memberId}")
    suspend fun postMemberAttendance(
        @Path("collectionId") collectionId: String,
        @Path("memberId") memberId: String,
        @Body body: PostAttendanceData?
    ): ApiResult<List<MarkAttendanceResponse>>

    // ---------------- Vehicle Member API ----------------
    @GET("v2/api/vehicles/{collectionId}/members")
    suspend fun getVehicleMembers(
        @Path("collectionId") collectionId: String,
        @Query("date") date: String
    ): ApiResult<List<VehiclePresentationData>>

    /**
     * The attendance body is required here, unlike the nullable bodies of the member attendance
     * calls.
     */
    @POST("v2/api/vehicles/{collectionId}/attendances/{vehicleId}")
    suspend fun postVehicleAttendance(
        @Path("collectionId") collectionId: String,
        @Path("vehicleId") vehicleId: String,
        @Body attendance: VehicleAttendancePost
    ): ApiResult<List<Any>>

    @GET("v2/api/vehicles/{collectionId}/members/{vehicleId}")
    suspend fun getVehiclePresentation(
        @Path("collectionId") collectionId: String,
        @Path("vehicleId") vehicleId: String,
        @Query("date") date: String
    ): ApiResult<VehiclePresentationData>

    /**
     * Multipart counterpart to member creation: the optional image goes in file and the other
     * fields in the PartMap.
     */
    @Multipart
    @POST("v2/api/vehicles/{collectionId}/members/")
    suspend fun createVehicle(
        @Part file: MultipartBody.Part?,
        @Path("collectionId") collectionId: String,
        @PartMap data: HashMap<String?, RequestBody?>
    ): ApiResult<VehiclePostResponseData>

    /**
     * Multipart update on the same path that patchVehicle uses with a JSON body.
     */
    @Multipart
    @PATCH("v2/api/vehicles/{collectionId}/members/{vehicleId}")
    suspend fun updateVehicleMultipart(
        @Part file: MultipartBody.Part?,
        @Path("collectionId") collectionId: String,
        @Path("vehicleId") vehicleId: String,
        @PartMap data: HashMap<String?, RequestBody?>
    ): ApiResult<VehiclePostResponseData>

    @DELETE("v2/api/vehicles/{collectionId}/members/{vehicleId}")
    suspend fun deleteVehicle(
        @Path("collectionId") collectionId: String,
        @Path("vehicleId") vehicleId: String
    ): Response<Unit>

    /**
     * A null collectionId leaves the filter out, and the CSV is returned as the raw body.
     */
    @GET("v2/api/vehicles/export/csv")
    suspend fun exportVehiclesCsv(
        @Query("collectionId") collectionId: String?
    ): ResponseBody

    /**
     * JSON alternative to updateVehicleMultipart for changing fields without sending a file.
     */
    @PATCH("v2/api/vehicles/{collectionId}/members/{vehicleId}")
    suspend fun patchVehicle(
        @Path("collectionId") collectionId: String,
        @Path("vehicleId") vehicleId: String,
        @Body patchRequestData: VehiclePatchData
    ): ApiResult<VehiclePostResponseData>

    /** The plate on a camera image (text: the image in Base64; url: the camera's); 480: no plate found. */
    @POST("v2/api/vehicles/{collectionId}/search")
    suspend fun searchVehicle(@Path("collectionId") collectionId: String, @Body body: VehicleSearchPostData): ApiResult<VehicleSearchData>
}
