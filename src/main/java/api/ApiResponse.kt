/*
 * The fields an API response exposes: metadata, a numeric code and optional error texts.
 */
package api

interface ApiResponse {
    val meta: ResponseMeta?
    val code: Int
    val errorMessage: String?
    val errorDescription: String?
}
