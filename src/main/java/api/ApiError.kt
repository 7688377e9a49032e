/*
 * An empty error type, the element type of api.core.ApiResponse's errors.
 */
package api

class ApiError
