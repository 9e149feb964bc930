/*
 * Maps the feed host to a new FeedFragment whose arguments are the caller's options bundle, which
 * may be null; every other host goes to the interface's default open.
 */
package com.briterio.feed

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.feed.presentation.FeedFragment

/**
 * Opens the news feed for the "feed" host; the options become the fragment arguments.
 */
class Module : IModule {
    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if (HOST_FEED == uri.host) {
            return FeedFragment().apply { arguments = options }
        }
        return super.open(context, uri, options)
    }

    companion object {
        const val HOST_FEED = "feed"
    }
}
