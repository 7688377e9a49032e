/*
 * Lets Java call the factory statically, and returns the built logging as a PaylibLoggingApi.
 */
package welritec.logging

import api.PaylibLoggingApi

object WelritecLoggingFactory {

    @JvmStatic
    fun createLogging(
        welritecLoggingDependencies: WelritecLoggingDependencies
    ): PaylibLoggingApi {
        return WelritecLogging.Factory.create(welritecLoggingDependencies)
    }
}
