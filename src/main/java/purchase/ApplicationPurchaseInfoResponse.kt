package purchase

import api.ApiError
import api.ApiResponse
import api.ResponseMeta
import billing.PurchaseInfo

/**
 * Response with the purchase info of an application.
 */
data class ApplicationPurchaseInfoResponse(
    override val meta: ResponseMeta?,

    override val code: Int,

    override val errorMessage: String?,

    override val errorDescription: String?,

    val errors: List<ApiError>?,

    val purchase: PurchaseInfo?
) : ApiResponse
