/*
 * A list row bound to one TabbarItem: it shows the title, an icon from a bundled drawable or a
 * remote URL, and runs the item's action on tap while reporting it to analytics. onFinishInflate
 * tints the icon once, and bind runs for each item shown.
 */
package com.briterio.base.tabs.more

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.getDrawable
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.util.getActivity
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.R
import com.briterio.base.analytics.Analytics
import com.briterio.base.tabs.TabbarItem
import com.briterio.base.util.StyleUtil
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt

class MoreListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), IBindableView<TabbarItem> {

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Tint comes from the background attribute of the menu_listitem_more style, defaulting to
        // white, and covers bundled and remote icons alike.
        val color = StyleUtil.getColorFromStyle(context, R.style.menu_listitem_more, android.R.attr.background, Color.WHITE)
        findViewById<ImageView>(R.id.imgIcon).setColorFilter(color)
    }

    override fun bind(model: TabbarItem) {
        findViewById<NoveTextView>(R.id.txtTitle).text = model.title

        // Set drawable icon if name specified
        if (model.iconName != null) {
            // The drawable is looked up by name, e.g. iconName "home" resolves "ico_menu_home".
            findViewById<ImageView>(R.id.imgIcon).setImageDrawable(context.getDrawable("ico_menu_${model.iconName}"))
        }

        // Set default padding
        findViewById<ImageView>(R.id.imgIcon).setPadding(0, 0, 0, 0)

        // Get URL and load with picasso if provided
        val url = model.iconUrl?.getUrl(ScreenUtils.dp2px(context, 40F).toInt())
        // Rows can be rebound, so padding is reset to zero first; a remote icon, requested at 40dp
        // in pixels, then gets 14dp on each side.
        if (url != null) {
            // Add padding
            ScreenUtils.dp2px(context, 14F).roundToInt().let { padding ->
                findViewById<ImageView>(R.id.imgIcon).setPadding(padding, padding, padding, padding)
            }

            Picasso.with(context).load(url).into(findViewById<ImageView>(R.id.imgIcon))
        }

        // Listeners
        setOnClickListener {
            // Prefers the hosting activity as context, falling back to the view's own context when
            // none is found.
            model.executeAction(this.getActivity() as Context? ?: context)

            Analytics.getAnalytics().trackMenuMoreItemSelected(model.id.toString(), model.title)
        }
    }

}
