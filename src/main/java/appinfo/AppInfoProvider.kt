/*
 * Converts to an AppInfoDto; the result may be null.
 */
package appinfo

interface AppInfoProvider {
    fun toAppInfoDto(): AppInfoDto?
}
