package app.items

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.teltatra.easyhome.R
import androidx.core.view.isVisible
import de.norlania.lib.view.FormEditText

/**
 * Ein [BaseAdapter] um die [Item]s anzuzeigen. Erstellt je nach Typ des Items eine
 * passende View.
 */
class ItemAdapter(private val context: Context) : BaseAdapter() {
    /**
     * Edits show up only after notifyDataSetChanged, which also deletes every item whose
     * isVisible() is false.
     */
    val items = mutableListOf<OffcanvasMenuItem>()

    /**
     * Hier wird die View aus den Items erstellt. Dabei wird geschaut, von welchem Typ das [Item]
     * ist und entsprechend bzw. passend eine View erstellt.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Throws IndexOutOfBoundsException when position is outside items.
        val item = getItem(position)

        // Wurde vorher schon eine View des gleichen Typs gebaut? Dann wird diese wiederverwendet
        var view = convertView
        // The tag holds the item's KClass, so a recycled view of another layout is discarded and
        // re-inflated; a null convertView also ends up null here.
        if (convertView?.tag != item::class) view = null

        // Each branch inflates only when view is null, then rebinds every field because reused
        // views keep the old content.
        when (item) {
            is DeviceNumber -> {
                // Wenn es noch keine View gibt, wird eine erstellt
                if (view == null) {
                    // attachToRoot is false because the list attaches the row itself; parent only
                    // supplies the layout params.
                    view = LayoutInflater.from(context).inflate(R.layout.li_device_number, parent, false)
                }

                // Konfiguriere Gerätenummernfeld
                view?.findViewById<TextView>(R.id.tvLiDeviceNumber)?.text =
                    String.format(
                        context.getString(R.string.offcanvas_device_number), item.deviceNumber
                    )
            }
            is WarningMessage -> {
                // Erstelle Warning, wenn nicht schon vorhanden
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.li_warning, parent, false)
                }

                // Konfiguriere Warning
                view?.findViewById<TextView>(R.id.tvLiWarningText)?.text = item.warningText
                // Set on every bind so a recycled row calls this item's handler, not the previous
                // one's.
                view?.setOnClickListener { item.onClick?.invoke() }
            }
            is Button -> {
                // View erstellen, falls nötig
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.li_button, parent, false)
                }

                // Schloss-Bild
                val lockImageView = view?.findViewById<ImageView>(R.id.ivButtonLiLockImage)

                // Text des Buttons
                val buttonTextView = view?.findViewById<TextView>(R.id.tvButtonLiText)

                // Konfiguriere Button
                buttonTextView?.apply {
                    // Text setzen
                    text = item.title

                    // Event, was bei Klick passieren soll
                    setOnTouchListener { _, event ->
                        when (event.action) {
                            // Wenn Taste gedrückt wurde
                            MotionEvent.ACTION_DOWN -> {
                                // Schalte Pressed an
                                isPressed = true
                                // The lock image mirrors the text's pressed state so both
                                // highlight together.
                                lockImageView?.isPressed = true
                            }
                            // Wenn Taste losgelassen wurde
                            MotionEvent.ACTION_UP -> {
                                // Schalte Pressed aus
                                isPressed = false
                                lockImageView?.isPressed = false
                                // Führe OnClick aus
                                item.onClick()
                            }
                            // Bei abbruch schalte Pressed aus
                            MotionEvent.ACTION_CANCEL -> {
                                // Cancel only clears the pressed state; onClick is not called.
                                isPressed = false
                                lockImageView?.isPressed = false
                            }
                        }
                        // Consuming every event means normal click handling never runs; onClick
                        // fires only from ACTION_UP above.
                        true
                    }
                }

                // Wenn der Button Locked ist, zeige ein Schloss an, sonst keins
                if (item.isWithinAuthGroup) {
                    // Both branches set visibility because a recycled row may still show an
                    // earlier item's lock.
                    lockImageView?.isVisible = true
                    lockImageView?.setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_locked
                        )
                    )
                } else {
                    lockImageView?.isVisible = false
                }
            }
            is PasswordTextField -> {
                // Erstelle passwortfeld
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.li_password_field, parent, false)
                }

                // Konfiguriere Passwortfeld
                view?.findViewById<FormEditText>(R.id.etLiPassword)?.apply {
                    // Setze Placeholder
                    hint = item.hint

                    // Register listener für Updates, before the value is set, so a recycled
                    // row's old listener never receives this item's value
                    setOnTextChangedListener(PasswordTextListener(item))

                    // Setze Wert, falls vorhanden
                    setText(item.password)

                    // Verstecke Passwort
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    applyInputType()

                    // (Optionaler) Listener, der auf Bestätigung reagiert
                    if (item.onEditorActionListener != null) {
                        setOnEditorActionListener(item.onEditorActionListener)
                    }
                }
            }
            // Untertitel
            is Subheadline -> {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.li_subheadline, parent, false)
                }

                view?.findViewById<TextView>(R.id.tvLiSubheadline)?.text = item.title
            }
            is ListItem -> {
                // Initialisiere View
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.li_list_item, parent, false)
                }

                // Setze Button-Listener
                view.findViewById<View>(R.id.buttonListItem).setOnClickListener {
                    item.onClick()
                }

                // Lade Icon aus den Drawables
                view.findViewById<ImageView>(R.id.ivLiIcon).setImageDrawable(
                    AppCompatResources.getDrawable(view.context, item.drawableResourceId)
                )

                // Konfiguriere Titel
                view.findViewById<TextView>(R.id.tvLiTitle).text = item.title

                // Lock-Bild nur anzeigen, wenn gesperrt
                val lockView = view.findViewById<View>(R.id.ivLiLockImage)
                // Assigned in both states so a recycled row never keeps the previous item's lock.
                lockView.isVisible = item.isWithinAuthGroup
            }
        }

        // Konfiguriere View als View des Items
        view?.tag = item::class

        // Gebe View zurück
        return view
    }

    /**
     * Gebe das Item an der Position zurück.
     */
    override fun getItem(position: Int) = items[position]

    /**
     * Gebe Positionen der Item zurück
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Gebe die Anzahl der Items zurück
     */
    override fun getCount() = items.size

    /**
     * Mache ein Update der Liste. Entferne erst die Elemente, die nicht sichtbar sein
     * sollen, und zeige dann die übrigen an.
     */
    override fun notifyDataSetChanged() {
        // Entferne unsichtbare Items
        items.removeAll { !it.isVisible() }

        // Benachrichtige übergeordnete Klasse
        super.notifyDataSetChanged()
    }

    /**
     * Jedes Passwortfeld hat einen eignen Listener, empfängt den Text und gibt diesen an
     * das jeweilige Item weiter.
     */
    class PasswordTextListener(private val item: OffcanvasMenuItem) : FormEditText.OnTextChangedListener {
        /**
         * Must only be built with a PasswordTextField; any other Item throws ClassCastException on
         * the first text change.
         */
        override fun onTextChanged(text: String) {
            (item as PasswordTextField).password = text
        }
    }
}
