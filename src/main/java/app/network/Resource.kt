package app.network

import com.google.gson.annotations.SerializedName

/**
 * The server's reply envelope.
 */
data class ApiResult<T>(
    @SerializedName("message") val message: String?,
    @SerializedName("statusCode") val statusCode: String?,
    @SerializedName("data") val data: T?
)

/**
 * The outcome of one API call, as the screens observe it.
 */
sealed class Resource<out T> {
    data class ResourceSuccess<out T>(val data: T) : Resource<T>()
    sealed class ResourceError : Resource<Nothing>() {
        /** The server answered with an error status. */
        data class ApiResultMessage(val code: Int, val message: String) : ResourceError()
        /** No answer: the connection or the reply failed. */
        data class ApiResultError(val message: String) : ResourceError()
    }
    object ApiResultIdle : Resource<Nothing>()
    object ResourceLoading : Resource<Nothing>()
}

/**
 * A loaded list and its failure, as the repositories hold them.
 */
sealed class Resource2<out T> {
    data class SuccessState<out T>(val result: T) : Resource2<T>()
    data class ErrorState(val throwable: Throwable) : Resource2<Nothing>()
}
