/*
 * Carries the result of a buy request, with standard API fields, errors and optional app data, and
 * exposes that data as an AppInfoDto.
 */
package purchase

import appinfo.AppInfoDto
import appinfo.AppInfoProvider
import appdata.AppInfoData
import api.ApiError
import api.ApiResponse
import api.ResponseMeta

/**
 * Response to an application buy request.
 */
data class BuyApplicationResponse(
    override val meta: ResponseMeta?,

    override val code: Int,

    override val errorMessage: String?,

    override val errorDescription: String?,

    val errors: List<ApiError>?,

    val appInfo: AppInfoData?
) : ApiResponse, AppInfoProvider {

    /**
     * Yields null when no app data came back.
     */
    override fun toAppInfoDto(): AppInfoDto? =
            appInfo?.let { AppInfoDto(it.packageName, it.applicationId) }
}
