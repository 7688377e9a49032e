/*
 * Holds an app's package name and application id as a value type.
 */
package appdata

data class AppInfoData(val packageName: String, val applicationId: String)
