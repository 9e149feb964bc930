/*
 * Wires the Facebook connect module into the app lifecycle. At creation it sets the Facebook
 * application id and may start the SDK. When the UI starts it refreshes a stored token in the
 * background. It offers one intake step until a seen flag is stored, and it passes access-token
 * data received under one key on to UserManager.
 */
package com.briterio.facebookconnect

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.facebookconnect.view.FacebookIntakeFragment
import com.briterio.intake.IntakeStep
import com.facebook.FacebookSdk
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Main class for the module. Initializes the Facebook SDK, refreshes the stored token and handles the module's data.
 */
class Module : IModule {
    override fun onCreate(context: Context) {
        super.onCreate(context)

        // Init module
        val app = CoreApp.from(context)
        // The id is set before the possible sdkInitialize call below, so the SDK already has it if
        // it starts here.
        FacebookSdk.setApplicationId(app.facebookAppId)

        // Initialize the FacebookSdk as soon as a running process other than the app's main one is found
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The break means the SDK is initialized at most once, even if several non-main processes
        // are listed; if only the main process is listed, no initialization happens here.
        for (processInfo in manager.runningAppProcesses) {
            if (!TextUtils.equals(processInfo.processName, context.packageName)) {
                FacebookSdk.sdkInitialize(context)
                break
            }
        }


    }


    override fun onCreateWithUi(context: Context) {
        super.onCreateWithUi(context)

        // Try to refresh the token
        val userManager = DataProviders.from(context).get(UserManager::class.java)!!
        val token = userManager.token
        // A refresh is attempted only when a stored token exists. It is subscribed and observed on
        // the io scheduler, so it never blocks the UI thread; errors are only printed, and values
        // and completion are ignored.
        if (token.exists()) {
            userManager.refreshTokenObservable()
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Subscriber<Any>() {
                        override fun onError(e: Throwable) {
                            (e as java.lang.Throwable).printStackTrace()
                        }

                        override fun onCompleted() {

                        }

                        override fun onNext(o: Any) {
                        }
                    })
        }
    }

    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        // Offered until its login or skip button stored the seen flag
        if (!getModuleSharedPrefs(context).getBoolean(PREF_SEEN_INTAKE, false)) return listOf(IntakeStep(150, false, true, FacebookIntakeFragment::class.java))
        // Once the flag is true, the module adds no step of its own and defers to the base list.
        return super.getIntakeSteps(context)
    }

    /**
     * Each cast below throws if its entry is missing or has another type, so callers must supply
     * all four keys with these exact types (expiresAt as a Long).
     */
    override fun handleData(context: Context, key: String?, data: Map<String, Any>) {
        when (key) {
            "beatswitchsendaccesstoken" -> {
                // Transmit the current access token to BeatSwitch
                val platform = data["platform"] as String
                val token = data["accessToken"] as String
                val expiresAt = data["expiresAt"] as Long
                val refreshToken = data["refreshToken"] as String
                // The token is sent only when all three strings are non-empty and expiresAt is not
                // -1; otherwise the data is silently dropped.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(platform)
                        && expiresAt != -1L && !TextUtils.isEmpty(refreshToken)) {
                    val userManager = DataProviders.from(context).get(UserManager::class.java)!!
                    userManager.sendAccessTokenToBeatswitch(context, token, expiresAt, platform, refreshToken)
                }
            }
        }

        // Reached for every key, including after the token was sent, so base handling always runs
        // too.
        super.handleData(context, key, data)
    }

    /**
     * PREF_SEEN_INTAKE is the key in the module's shared prefs that getIntakeSteps reads,
     * defaulting to false.
     */
    companion object {
        // Shared prefs
        const val PREF_SEEN_INTAKE = "Intake.Seen"
    }

}
