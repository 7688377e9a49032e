/*
 * Binds an AppServiceConnection to a RemoteAppService hosted by Robolectric and checks what
 * reaches its callbacks. The remote service's answer is set through its static fields before each
 * bind. The success and error callbacks both append to one list, so each test reads outcomes in
 * bind order.
 */
package app.service

import aidl.IAppService
import aidl.IAppServiceCallback
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import errors.AppError
import errors.CancelledError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.RemoteAppService

@RunWith(RobolectricTestRunner::class)
class AppServiceConnectionTest {

    private val app = RuntimeEnvironment.getApplication()
    private val remote = ComponentName("com.example.remote", RemoteAppService::class.java.name)
    private val results = mutableListOf<Any>()
    /**
     * Both callbacks feed the same list, so an entry's index shows which bind produced it.
     */
    private val connection = AppServiceConnection("app-id", { results += it }, { results += it })

    /** The caller binds; the host connects it to [binder], by default the remote service's. */
    private fun bind(binder: IBinder = Robolectric.setupService(RemoteAppService::class.java).onBind(null)) {
        // Tells Robolectric which binder to deliver when something binds to the remote component.
        shadowOf(app).setComponentNameAndServiceForBindService(remote, binder)
        app.bindService(Intent().setComponent(remote), connection, Context.BIND_AUTO_CREATE)
        // Connection callbacks are posted to the main looper, so idling runs onServiceConnected
        // and the register round trip before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The remote fields are static, so they keep their values across binds within a test.
     */
    private fun remoteAnswers(userData: Bundle?, code: Int = 0, description: String? = null) {
        RemoteAppService.userData = userData
        RemoteAppService.errorCode = code
        RemoteAppService.errorDescription = description
    }

    @Test
    fun registerThroughTheBoundServiceGivesTheUserData() {
        val userData = Bundle().apply { putString("user", "ada") }
        remoteAnswers(userData)
        bind()
        assertSame(userData, (results.single() as model.AppSuccess).userData)
    }

    @Test
    fun errorsOfTheServiceAndTheConnectionBecomeAppErrors() {
        // Code 1001 becomes a CancelledError, while code 7 below becomes a plain AppError whose
        // message is the description.
        remoteAnswers(null, 1001, "user cancelled")
        bind()
        remoteAnswers(null, 7, "not signed in")
        bind()
        // Calling onServiceDisconnected directly yields an AppError whose message is the method's
        // name.
        connection.onServiceDisconnected(remote)
        // A stub whose register throws shows that a failed remote call is reported with the
        // exception's message.
        bind(object : IAppService.Stub() {
            override fun register(applicationId: String?, callback: IAppServiceCallback?) = throw IllegalStateException("no account")
        })
        assertTrue(results[0] is CancelledError)
        assertEquals(listOf(AppError::class.java, "not signed in"), listOf(results[1].javaClass, (results[1] as AppError).message))
        // The two entries after the service's own errors are the disconnect error and the thrown
        // no account message, in that order.
        assertEquals(listOf("onServiceDisconnected", "no account"), results.drop(2).map { (it as AppError).message })
    }
}
