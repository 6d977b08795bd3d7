package app.network

import com.google.gson.Gson
import com.google.gson.JsonParser
import retrofit2.HttpException

object ApiCall {
    val gson = Gson()

    /** The API of the client that ApiClientFactory built last. */
    fun service(): ApiService = ApiClientFactory.retrofit.create(ApiService::class.java)
    // Other spellings of service() and call() that callers use.
    fun getService() = service()
    fun getApi() = service()
    fun apiService() = service()

    /**
     * Runs one request. An error status gives ApiResultMessage with its code, carrying the
     * server's own message when readErrorBody is set; any other failure gives ApiResultError with
     * errorMessage.
     */
    suspend fun <T> call(errorMessage: String, readErrorBody: Boolean = false, block: suspend () -> T): Resource<T> =
        try {
            Resource.ResourceSuccess(block())
        } catch (e: HttpException) {
            val serverMessage = if (readErrorBody) e.response()?.errorBody()?.string()?.let {
                runCatching { JsonParser.parseString(it).asJsonObject.get("message").asString }.getOrNull()
            } else null
            Resource.ResourceError.ApiResultMessage(e.code(), serverMessage ?: e.message())
        } catch (e: Exception) {
            Resource.ResourceError.ApiResultError(errorMessage)
        }

    suspend fun <T> safeApiCall(errorMessage: String, readErrorBody: Boolean = false, block: suspend () -> T) = call(errorMessage, readErrorBody, block)
    suspend fun <T> execute(errorMessage: String, readErrorBody: Boolean = false, block: suspend () -> T) = call(errorMessage, readErrorBody, block)
}
