/*
 * Wraps an EditText in a FrameLayout so forms can set its hint, input type and text through one
 * view. The constructor adds the EditText, copies the hint and input type from the XML attributes,
 * applies the input type, and attaches a single TextWatcher. That watcher forwards the finished
 * text of every edit to whichever listener is stored at that moment. The input type lives in its
 * own property and reaches the EditText only through applyInputType.
 */
package de.norlania.lib.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.withStyledAttributes
import com.teltatra.easyhome.R

/**
 * A form text field around an inner EditText. The input type is kept here and handed to the
 * EditText by applyInputType.
 */
class FormEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface OnTextChangedListener {
        fun onTextChanged(text: String)
    }

    val editText: EditText = EditText(context)

    private var onTextChangedListener: OnTextChangedListener? = null

    /**
     * Assigning this stores the value only; the EditText sees it on the next applyInputType call,
     * so change it first and apply it after.
     */
    var inputType: Int = InputType.TYPE_CLASS_TEXT

    var hint: String?
        get() = editText.hint?.toString()
        set(value) {
            editText.hint = value
        }

    val text: String
        get() = editText.text.toString()

    init {
        // The EditText must be added before the attributes are read, because the hint setter
        // writes straight into it.
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        context.withStyledAttributes(attrs, R.styleable.FormEditText) {
            hint = getString(R.styleable.FormEditText_android_hint)
            // The current value is the default, so a layout without android:inputType keeps
            // TYPE_CLASS_TEXT.
            inputType = getInt(R.styleable.FormEditText_android_inputType, inputType)
        }
        applyInputType()
        // One watcher hands every change to the listener set last.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is reported as an empty string, so listeners never receive null.
                onTextChangedListener?.onTextChanged(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    fun setText(text: String) {
        editText.setText(text)
    }

    fun applyInputType() {
        editText.inputType = inputType
    }

    fun setOnTextChangedListener(listener: OnTextChangedListener?) {
        onTextChangedListener = listener
    }

    /**
     * Lets Kotlin callers pass a lambda; it is wrapped and replaces any listener set before.
     */
    fun setOnTextChangedListener(listener: (String) -> Unit) {
        setOnTextChangedListener(OnTextChangedListener(listener))
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        editText.setOnEditorActionListener(listener)
    }
}
