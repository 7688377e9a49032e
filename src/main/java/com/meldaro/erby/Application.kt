/*
 * Custom application class that only defers startup to BaseApplication.
 */
package com.meldaro.erby

import wd.BaseApplication

class Application : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
    }
}
