/*
 * A logging API type whose companion builds each instance through the component builder from the
 * given dependencies.
 */
package welritec.logging

import api.PaylibLoggingApi

interface WelritecLogging : PaylibLoggingApi {

    companion object Factory {

        fun create(
            deps: WelritecLoggingDependencies
        ): WelritecLogging {
            return WelritecLoggingComponent.builder()
                .dependencies(deps)
                .build()
        }

    }
}
