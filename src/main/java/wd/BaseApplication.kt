/*
 * An Application subclass that adds nothing and is open for apps to extend.
 */
package wd

import android.app.Application

open class BaseApplication : Application()
