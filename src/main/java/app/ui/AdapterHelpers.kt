/*
 * Small helpers: one copies an adapter's items into a list, and one scopes a TypedArray to a
 * lambda.
 */
package app.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ArrayAdapter

/**
 * Copies the items in adapter order into a new list. An empty adapter gives an empty list.
 */
fun <T> ArrayAdapter<T>.toList(): MutableList<T?> {
    return mutableListOf<T?>().also {
        for (i in 0 until this.count) {
            // getItem is nullable, so the list holds T?.
            it.add(this.getItem(i))
        }
    }
}

/**
 * Default style attribute and resource are both 0, so only attrs and the theme supply values.
 */
fun withStyledAttributes(context: Context, attrs: AttributeSet?, styleableAttrs: IntArray, typedArrayLambda: TypedArray.() -> Unit) {
    // The TypedArray is recycled after the lambda, so it must not be kept beyond it.
    context.theme.obtainStyledAttributes(attrs, styleableAttrs, 0, 0).also {
        typedArrayLambda(it)
        it.recycle()
    }
}
