/*
 * A successful result carrying the user data Bundle.
 */
package model

import android.os.Bundle

data class AppSuccess(val userData: Bundle)
