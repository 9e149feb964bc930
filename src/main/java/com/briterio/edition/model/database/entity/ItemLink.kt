/*
 * ItemLink describes a tappable link that is stored as a text column. link_type selects one of
 * four action kinds, and the other fields hold that kind's target. getActionType maps the raw
 * string to the enum. getIntent only builds an Intent for the caller to start, while executeAction
 * starts the target itself: a Custom Tab or browser, the in-app web view, in-app navigation, or
 * another app. The nested Serializer converts the object to and from JSON with the Gson instance
 * from Api.
 */
package com.briterio.edition.model.database.entity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.orm.serializer.core.SerializableTextFieldType
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.tabs.MainActivity
import com.briterio.webview.view.WebviewActivity
import com.briterio.webview.view.WebviewFragment
import kotlin.jvm.JvmField

/**
 * Only link_type must be passed to the constructor, and every field may be null; which target
 * field is read depends on the action type, for example internal_url for internal_link and url for
 * link and browser_link.
 */
data class ItemLink(@JvmField var link_type: String?, @JvmField var url: String? = null, @JvmField var internal_url: String? = null, @JvmField var android_app_url: String? = null, @JvmField var android_app_id: String? = null, @JvmField var android_app_fallback_url: String? = null) {
    enum class ActionType {
        Link,
        BrowserLink,
        ExternalApp,
        InternalLink
    }

    /**
     * The match is exact and case-sensitive, so "browser_link" gives BrowserLink, but
     * "Browser_Link", any other string or null gives null, which both getIntent and executeAction
     * treat as nothing to do.
     */
    fun getActionType(): ActionType? {
        return when (link_type) {
            "link" -> ActionType.Link
            "browser_link" -> ActionType.BrowserLink
            "external_app" -> ActionType.ExternalApp
            "internal_link" -> ActionType.InternalLink
            else -> null
        }
    }

    /**
     * External apps are not handled here, so ExternalApp returns null just like an unknown type;
     * Link always targets WebviewActivity, whatever the services host mode.
     */
    fun getIntent(context: Context): Intent? {
        return when (getActionType()) {
            ItemLink.ActionType.BrowserLink -> {
                getOpenInBrowserIntent(context)
            }
            ItemLink.ActionType.InternalLink -> {
                val uri = Uri.parse(internal_url)
                Intent(Intent.ACTION_VIEW, uri)
            }
            ItemLink.ActionType.Link -> {
                val uri = Uri.parse(url)
                val intent = Intent(context, WebviewActivity::class.java)
                intent.data = uri
                intent
            }
            else -> null
        }
    }

    /**
     * The title parameter will only be taken into account in case of internal link
     * When the user is redirected to another part of the application, we want to keep the title, instead of falling back to the default title for this section
     */
    fun executeAction(context: Context, title: String? = null) {
        // Any exception thrown while resolving or launching is logged, so a bad link never crashes
        // the caller.
        try {
            when (getActionType()) {
               ActionType.BrowserLink -> openInBrowser(context)
               ActionType.InternalLink -> {
                   var uri = Uri.parse(internal_url)
                   title?.let {
                       uri = uri.buildUpon()
                           .appendQueryParameter("nav_title", title)
                           .build()
                   }

                   // Internal targets go through the application's own open method instead of
                   // being started as an Intent.
                   CoreApp.from(context).open(context, uri)
               }

               ActionType.Link -> {
                   // Under the HUAWEI_HMS host mode a plain link opens in the browser; in every
                   // other mode it opens in the in-app web view.
                   when (MSCore.getServicesHostMode()) {
                       MSHostMode.HUAWEI_HMS -> {
                           openInBrowser(context)
                       }
                       else -> {
                           //open in our in app webview
                           openInWebView(context)
                       }
                   }
               }
               // The steps run in order, each only if the ones before did not launch: a deep link
               // restricted to the app's package, the same deep link with no package, the app's
               // launch intent or its store page, and finally the fallback URL.
               ActionType.ExternalApp -> {
                   var intent: Intent? = null
                   var launched = false

                   // First try to open the deep link
                   if (android_app_url != null && android_app_id != null) {
                       val deepLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(android_app_url))
                       // setPackage makes only the named app able to resolve the deep link, so
                       // another app that handles the same URL is not picked.
                       deepLinkIntent.setPackage(android_app_id)
                       try {
                           context.startActivity(deepLinkIntent)
                           launched = true
                       } catch (e: Exception) {
                           ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                       }

                   }

                   // This second try drops the package, so any installed handler of the deep link
                   // may open it.
                   if (!launched && android_app_url != null) {
                       val deepLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(android_app_url))
                       try {
                           context.startActivity(deepLinkIntent)
                           launched = true
                       } catch (e: Exception) {
                           ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                       }

                   }
                   if (!launched && android_app_id != null) {
                       //try launching the app directly
                       //or opening the play store
                       intent = context.packageManager.getLaunchIntentForPackage(android_app_id!!)

                       // getLaunchIntentForPackage returns null when the app is not installed or
                       // has no launcher activity; the market URI then opens its store listing
                       // instead.
                       if (intent == null) {
                           intent = Intent(Intent.ACTION_VIEW)
                           intent.data   = Uri.parse("market://details?id=" + android_app_id)
                       }
                   }
                   if (!launched) {
                       // intent is still null here only when android_app_id is null, so the
                       // fallback URL is used only when no app id is set.
                       if (intent == null) {
                           intent = Intent(Intent.ACTION_VIEW)
                           intent.data = Uri.parse(android_app_fallback_url)
                       }
                       // Last attempt, if it fails, we cannot do anything.
                       try {
                           context.startActivity(intent)
                       } catch (e: Exception) {
                           ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                       }

                   }
               }
               // An unrecognised link_type does nothing.
               null -> {}
           }
        } catch (e: Exception) {
            ServiceProvider.get(CrashLoggingService::class.java).logException(e)
        }
    }

    private fun openInWebView(context: Context) {
        val webviewFragment = WebviewFragment()
        val bundle = Bundle()
        bundle.putString("WebviewFragment.URL", url)
        webviewFragment.arguments = bundle

        // Launch in a main activity
        if (context is MainActivity) {
            context.open(webviewFragment, Uri.parse(url))
            // Launch in a standalone activity
        } else {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        }
    }

    private fun openInBrowser(context: Context) {
        // Under HUAWEI_HMS a plain ACTION_VIEW intent is used; in other modes a Custom Tab is
        // opened, with the toolbar in the brand colour and the page title shown.
        if (MSCore.getServicesHostMode() == MSHostMode.HUAWEI_HMS) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(browserIntent)
        } else {
            val builder = CustomTabsIntent.Builder()

            val color = ContextCompat.getColor(context, R.color.main_brand_color)

            builder.setToolbarColor(color)
            builder.setShowTitle(true)

            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(context, Uri.parse(url))
        }
    }

    private fun getOpenInBrowserIntent(context: Context): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        return intent
    }

    /**
     * Lets the ORM store an ItemLink as one JSON text field.
     */
    class Serializer: SerializableTextFieldType<ItemLink>() {
        /**
         * Only the exact ItemLink class is accepted.
         */
        override fun canSerialize(clazz: Class<*>?)
                = ItemLink::class.java ==  clazz

        override fun deserialize(value: String?) : ItemLink? {
            val gson = Api.getGson()
            return gson.fromJson(value, ItemLink::class.java)
        }

        override fun serialize(obj: Any?): String? {
            val gson = Api.getGson()
            // A value that is not an ItemLink is cast to null before it reaches Gson.
            return gson.toJson(obj as? ItemLink)
        }
    }
}
