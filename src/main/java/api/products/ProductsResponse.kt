/*
 * Carries one products API reply: the status and error fields that ApiResponse requires, plus a
 * product list, and any of these may be null.
 */
package api.products

import product.Product
import api.ApiError
import api.core.ApiResponse
import api.ResponseMeta

data class ProductsResponse(
    override val meta: ResponseMeta?,
    override val code: Int,
    override val errorMessage: String?,
    override val errorDescription: String?,
    override val errors: List<ApiError>?,
    val products: List<Product>?
) : ApiResponse
