package app.items

import android.widget.TextView

/**
 * Ein [Item], das über eine [FormEditText] verfügt, um ein Passwort anzunehmen.
 */
data class PasswordTextField(
    val hint: String,
    var password: String = "",
    val onEditorActionListener: TextView.OnEditorActionListener? = null,
    private var visible: Boolean = true
) : OffcanvasMenuItem {
    /**
     * password is overwritten by ItemAdapter.PasswordTextListener on each text change while the
     * user types.
     */
    override fun isVisible() = visible
}
