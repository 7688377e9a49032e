/*
 * Carries an app's package name and application id, as AppInfoProvider returns them.
 */
package appinfo

data class AppInfoDto(val packageName: String, val applicationId: String)
