/*
 * Extends the api package's response interface with an optional list of errors.
 */
package api.core

import api.ApiError

interface ApiResponse : api.ApiResponse {
    val errors: List<ApiError>?
}
