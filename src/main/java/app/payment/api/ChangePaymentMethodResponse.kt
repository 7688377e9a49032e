/*
 * Response for changing a payment method: ApiResponse's meta, code and error texts, plus an
 * optional error list and payload.
 */
package app.payment.api

import api.ApiError
import api.ApiResponse
import api.ResponseMeta
import payment.ChangePaymentMethodPayload

data class ChangePaymentMethodResponse(
    override val meta: ResponseMeta?,
    override val code: Int,
    override val errorMessage: String?,
    override val errorDescription: String?,
    val errors: List<ApiError>?,
    val payload: ChangePaymentMethodPayload?
) : ApiResponse
