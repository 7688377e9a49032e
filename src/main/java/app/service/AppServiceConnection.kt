/*
 * Registers the application id with a bound service over its AIDL interface, then passes the
 * outcome to the two callbacks. A user-data Bundle goes to onSuccess. A service error code, a
 * failed register call and a disconnect all go to onError as an AppError.
 */
package app.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import model.AppSuccess
import aidl.IAppService
import aidl.IAppServiceCallback
import errors.AppError
import errors.CancelledError

class AppServiceConnection(
    private val applicationId: String,
    private val onSuccess: (AppSuccess) -> Unit,
    private val onError: (AppError) -> Unit,
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // Any exception while getting the interface or calling register is reported as an AppError
        // carrying the exception message, or an empty string if it has none.
        try {
            IAppService.Stub.asInterface(binder).register(
                applicationId,
                object : IAppServiceCallback.Stub() {
                    override fun onSuccess(userData: Bundle) {
                        this@AppServiceConnection.onSuccess(AppSuccess(userData))
                    }

                    override fun onError(code: Int, description: String?) {
                        this@AppServiceConnection.onError(createError(code, description))
                    }
                }
            )
        } catch (e: Exception) {
            onError(AppError(e.message.orEmpty()))
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        onError(AppError("onServiceDisconnected"))
    }

    /**
     * Code 1001 becomes a CancelledError and the description is dropped. Any other code becomes an
     * AppError built from the description, using an empty string when the description is null.
     */
    private fun createError(code: Int, description: String?): AppError = when (code) {
        ERROR_CODE_CANCELLED -> CancelledError()
        else -> AppError(description.orEmpty())
    }

    private companion object {
        // Error code reported by the service when the user cancelled
        private const val ERROR_CODE_CANCELLED = 1001
    }
}
