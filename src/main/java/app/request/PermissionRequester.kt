package app.request

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/** Asks the user for runtime permissions and emits one [Result] per permission asked. */
class PermissionRequester(private val activity: FragmentActivity) {
    class Result(val name: String, val granted: Boolean)

    fun requestEach(vararg permissions: String): Observable<Result> = Observable.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permissions#" + System.nanoTime(), ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher.unregister()
            permissions.forEach { emitter.onNext(Result(it, grants[it] == true)) }
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }

    /** Asks for all [permissions] at once and emits one [Result], granted only when each one is. */
    fun requestEachCombined(vararg permissions: String): Observable<Result> = requestEach(*permissions)
        .reduce { a, b -> Result(a.name + ", " + b.name, a.granted && b.granted) }.toObservable()
}
