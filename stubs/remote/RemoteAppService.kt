// Stand-in for the remote app's service that AppServiceConnection binds (another app's
// sign-in-like service, which can't be had here). Its binder answers register through the
// callback with what a run or test sets: a user-data Bundle, or an error code and description.
package remote

import aidl.IAppService
import aidl.IAppServiceCallback
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

class RemoteAppService : Service() {

    override fun onBind(intent: Intent?): IBinder = object : IAppService.Stub() {
        override fun register(applicationId: String?, callback: IAppServiceCallback) {
            val data = userData
            if (data != null) callback.onSuccess(data) else callback.onError(errorCode, errorDescription)
        }
    }

    companion object {
        var userData: Bundle? = null
        var errorCode = 0
        var errorDescription: String? = null
    }
}
