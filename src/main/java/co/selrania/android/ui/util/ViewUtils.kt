package co.selrania.android.ui.util

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import co.selrania.android.application.util.getSupportDrawable

    /**
     * Iterator that provides all views in group
     * Example usage:
     * `for (view in viewNavigation) {
     * anyFunctionToUse(view)
     * }`
     */
    operator fun ViewGroup.iterator(): Iterator<View> = (0 until childCount).map { getChildAt(it) }.iterator()

    /**
     * Returns the children of this view group as a [List].
     */
    fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

    /**
     * Adds click listener to a view
     *
     * @param onClick
     * **Is invoked when the view is clicked**
     * *Never null*
     */
    fun View.onClick(onClick: (view: View) -> Unit) {
        setOnClickListener(onClick)
    }

    /**
     * Adds long click listener to a view
     *
     * @param onLongClick
     * **Is invoked when the view is long clicked**
     * *Never null*
     */
    fun View.onLongClick(onLongClick: (view: View) -> Boolean) {
        setOnLongClickListener(onLongClick)
    }

    /**
     * Adds onCheckedChange listener to a view
     *
     * @param onChange
     * **Is invoked when the checked state is changed**
     * *Never null*
     */
    inline fun CompoundButton.onCheckedChange(crossinline onChange: (boolean: Boolean) -> Unit) {
        setOnCheckedChangeListener { _, boolean -> onChange(boolean) }
    }

    /**
     * Runs a function when the view is laid out.
     *
     * This method will run method when a view is laid out.
     * For views that are not measured yet, that is after it measures itself; for views
     * already measured, immediately.
     *
     * @param afterLayout
     * A function that will run after a layout occurs.
     * *Never null*
     */
    inline fun <T : View> T.afterLayout(crossinline afterLayout: T.() -> Unit) {
        // Zero in both dimensions is taken to mean not yet measured; a view laid out at 0x0
        // therefore waits for the next layout or draw pass.
        if (measuredWidth == 0 && measuredHeight == 0) {
            // Shared by both listeners so whichever fires first runs the action and the other
            // skips it.
            var hasMethodBeenCalled = false
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed before running so a draw triggered by the action cannot call it
                    // again.
                    viewTreeObserver.removeOnPreDrawListener(this)
                    if (!hasMethodBeenCalled) {
                        hasMethodBeenCalled = true
                        afterLayout(this@afterLayout)
                    }
                    // Returning true lets the current draw pass continue.
                    return true
                }
            })
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The method was renamed at API 16; older versions only have
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        @Suppress("DEPRECATION")
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        @Suppress("DEPRECATION")
                        viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                    if (!hasMethodBeenCalled) {
                        hasMethodBeenCalled = true
                        afterLayout(this@afterLayout)
                    }
                }
            })
        } else {
            // Already measured, so the action runs synchronously on the caller's thread.
            afterLayout(this)
        }
    }

    /**
     * Changes width programmatically
     *
     * @param newWidth
     * **New width of the view.**
     * *Never null*
     */
    fun View.setWidth(newWidth: Int) {
        // With no layout params yet the assignment is skipped; reassigning calls requestLayout so
        // the new size applies.
        layoutParams = layoutParams?.apply {
            width = newWidth
        }
    }

    /**
     * Changes height programmatically
     *
     * @param newHeight
     * **New height of the view.**
     * *Never null*
     */
    fun View.setHeight(newHeight: Int) {
        layoutParams = layoutParams?.apply {
            height = newHeight
        }
    }

    /**
     * Changes margins in view
     * Example usage:
     * `button.setMargin(16, null, null, 4)`
     *
     * @param left
     * **Left margin**
     * @param top
     * **Top margin**
     * @param right
     * **Right margin**
     * @param bottom
     * **Bottom margin**
     *
     */
    fun View.setMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // A null argument keeps the current margin; views whose params are not
            // MarginLayoutParams are left unchanged.
            this.leftMargin = left ?: this.leftMargin
            topMargin = top ?: topMargin
            rightMargin = right ?: rightMargin
            bottomMargin = bottom ?: bottomMargin
        }
        // Reassigning the same params triggers requestLayout so the edited margins take effect.
        layoutParams = layoutParams
    }

    /**
     * Changes padding in view
     * Example usage:
     * `button.setPaddingK(left = 16, bottom = 4)`
     *
     * @param left
     * **Left padding**
     * @param top
     * **Top padding**
     * @param right
     * **Right padding**
     * @param bottom
     * **Bottom padding**
     *
     */
    fun View.setPaddingK(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) {
        // Defaults are read at call time, so omitted sides keep their current padding.
        setPadding(left, top, right, bottom)
    }

    /**
     * Returns parent of the view
     */
    fun View.getParentView(): ViewGroup? = parent as? ViewGroup

    /**
     * The context overload is deprecated from API 23, where the single-argument form replaces it.
     */
    @Suppress("DEPRECATION")
    fun TextView.setSupportTextAppearance(@StyleRes styleRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextAppearance(styleRes)
        } else {
            setTextAppearance(context, styleRes)
        }
    }

    /**
     * Set TextView compound drawables (start, top, end and/or bottom);
     * a value of 0 keeps the current drawable.
     */
    fun TextView.setDrawable(@DrawableRes left: Int = 0, @DrawableRes top: Int = 0, @DrawableRes right: Int = 0, @DrawableRes bottom: Int = 0) {
        // Indexes follow the array order start (left), top, end (right), bottom. Drawables set as
        // absolute left and right have no start and end, so they are mapped by the layout direction.
        val compoundDrawables = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val relative = compoundDrawablesRelative
            val absolute = compoundDrawables
            when {
                relative[0] != null || relative[2] != null -> relative
                layoutDirection == View.LAYOUT_DIRECTION_RTL -> arrayOf(absolute[2], absolute[1], absolute[0], absolute[3])
                else -> absolute
            }
        } else compoundDrawables
        val dLeft = if (left != 0) context.getSupportDrawable(left) else compoundDrawables[0]
        val dTop = if (top != 0) context.getSupportDrawable(top) else compoundDrawables[1]
        val dRight = if (right != 0) context.getSupportDrawable(right) else compoundDrawables[2]
        val dBottom = if (bottom != 0) context.getSupportDrawable(bottom) else compoundDrawables[3]

        // From API 17 the relative setter is used, so left and right become start and end and swap
        // in right-to-left layouts; the existing drawables kept here were read as start and end
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(dLeft, dTop, dRight, dBottom)
        } else {
            setCompoundDrawablesWithIntrinsicBounds(dLeft, dTop, dRight, dBottom)
        }
    }

    /**
     * Inline `use()` for a `TypedArray.recycle()`
     */
    inline fun TypedArray.use(call: TypedArray.() -> Unit) {
        // recycle is skipped if call throws, so the array is then not returned to the pool.
        call(this)
        recycle()
    }

    /**
     * Obtain a `TypedArray` for the given AttributeSet; does nothing if the set is null.
     *
     * @param set
     * The set of attributes
     *
     * @param attrs
     * The attributes to retrieve
     *
     * @param defStyleRes
     * Style resource of the default attributes
     *
     * @param call
     * Function run on the obtained TypedArray before it is recycled
     */
    inline fun View.useStyledAttributes(
            set: AttributeSet?,
            @StyleableRes attrs: IntArray,
            @StyleRes defStyleRes: Int = 0,
            call: TypedArray.() -> Unit) {
        set?.run {
            // defStyleAttr is fixed at 0, so only defStyleRes supplies defaults; a null set skips
            // call entirely.
            context.theme.obtainStyledAttributes(this, attrs, 0, defStyleRes).use(call)
        }
    }

    fun View.getActivity(): Activity? {
        var context = this.context
        // Unwraps wrappers such as themed contexts until an Activity or a non-wrapper is reached;
        // the latter yields null.
        while (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }
        return context as? Activity
    }
