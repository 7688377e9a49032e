/*
 * Builds the component only through its builder. The builder's build throws IllegalStateException
 * when dependencies was never called.
 */
package welritec.logging

/**
 * The logging component, built from its dependencies.
 */
class WelritecLoggingComponent private constructor(
    val dependencies: WelritecLoggingDependencies
) : WelritecLogging {

    class Builder {
        private var dependencies: WelritecLoggingDependencies? = null

        fun dependencies(dependencies: WelritecLoggingDependencies): Builder = apply {
            this.dependencies = dependencies
        }

        /**
         * If dependencies is called more than once before build, the last value wins.
         */
        fun build(): WelritecLogging = WelritecLoggingComponent(checkNotNull(dependencies) { "dependencies not set" })
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
