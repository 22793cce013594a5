package de.norlania.lib.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.ui.binding.ListScreenBinding
import app.items.ItemAdapter
import app.items.OffcanvasMenuItem
import androidx.core.content.withStyledAttributes
import com.teltatra.easyhome.R

/**
 * Custom view for case on which need to show offcanvas menu.
 * It is used in drawer layout.
 * Contains image with logo part, close elements and two lists.
 */
class OffcanvasMenu(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    /**
     * The getter returns this list as last assigned, not the adapter contents.
     */
    private var menuItems: List<OffcanvasMenuItem> = emptyList()
    private val binding: ListScreenBinding = ListScreenBinding.inflate(LayoutInflater.from(context), this, true)

    var offcanvasMenuItems: List<OffcanvasMenuItem>
        get() = menuItems
        set(newItems) {
            menuItems = newItems
            updateItems(newItems)
        }

    init {
        context.withStyledAttributes(attributeSet, R.styleable.OffcanvasMenu) { }
        // Both contentContainer and itemsTitle close the drawer, because applyIconAndTheme shows
        // exactly one of them.
        val closeableElements = listOf(binding.itemsTitle, binding.secondListHeaderIcon, binding.divider6, binding.contentContainer)
        closeableElements.forEach { view ->
            view.setOnClickListener { closeDrawer(view) }
        }

        binding.firstListView.adapter = ItemAdapter(context)
        // A recycled row may still hold focus. Focus is cleared, and for an EditText the soft
        // keyboard is hidden, before the view is reused.
        binding.firstListView.setRecyclerListener { clearFocusAndHideKeyboard(it) }

        // updateItems always leaves this list empty.
        binding.secondListView.adapter = ItemAdapter(context)
    }

    private fun closeDrawer(view: View) {
        // If the parent is not a DrawerLayout, the tap does nothing.
        val drawerLayout = parent as? DrawerLayout
        drawerLayout?.closeDrawer(Gravity.END)
    }

    private fun clearFocusAndHideKeyboard(view: View) {
        if (view.hasFocus()) {
            view.clearFocus()
            if (view is EditText) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * Replaces the adapter's items in place and redraws the whole list. It does nothing unless the
     * adapter is an ItemAdapter.
     */
    private fun updateAdapterItems(
        fullHeightListView: FullHeightListView,
        newItems: List<OffcanvasMenuItem>
    ) {
        val adapter = fullHeightListView.adapter as? ItemAdapter
        if (adapter != null) {
            val items = adapter.items
            // Cleared first so entries from the previous call don't remain.
            items.clear()
            items += newItems
            adapter.notifyDataSetChanged()
        }
    }

    private fun updateItems(newItems: List<OffcanvasMenuItem>) {
        // Every item goes to the main list.
        val mainItems = mutableListOf<OffcanvasMenuItem>()

        mainItems += newItems

        updateAdapterItems(binding.firstListView, mainItems)
        updateAdapterItems(binding.secondListView, emptyList())
    }

    /**
     * Whether the logo part has an image.
     */
    fun hasImage() = binding.firstListHeaderIcon.getDrawable() != null

    /**
     * Sets image to logo image part and set colour style to offcanvas drawer.
     * If set image to drawer, logo part will be visible and close text will be invisible.
     * If set drawable is null, logo part will be invisible and close text became visible.
     * Menu colour change is depended on passed image style.
     * @param drawable Image drawer
     * @param darkBackground Colour style of image, uses for compose correct ui.
     */
    fun applyIconAndTheme(drawable: Drawable?, darkBackground: Boolean) {
        // These ids are used both as background resources and with ContextCompat.getColor, so they
        // must be colour resources.
        val primaryColor = R.color.dark
        val secondaryColor = R.color.light
        val hasImage = drawable != null
        // Exactly one of the header and the title text is visible.
        binding.contentContainer.visibility = if (hasImage) View.VISIBLE else View.GONE
        binding.itemsTitle.visibility = if (!hasImage) View.VISIBLE else View.GONE
        if (drawable != null) {
            binding.firstListHeaderIcon.setImageDrawable(drawable)
            // A dark background gives a light second icon, and a light background gives a dark
            // one.
            binding.listContainer.setBackgroundResource(if (darkBackground) primaryColor else secondaryColor)
            binding.secondListHeaderIcon.setColorFilter(
                ContextCompat.getColor(
                    context,
                    if (darkBackground) secondaryColor else primaryColor
                )
            )
        } else {
            // With no image, 0 removes the background, and the second icon is always tinted with
            // the light colour.
            binding.firstListHeaderIcon.setImageDrawable(null)
            binding.listContainer.setBackgroundResource(0)
            binding.secondListHeaderIcon.setColorFilter(
                ContextCompat.getColor(
                    context,
                    secondaryColor
                )
            )
        }
    }
}
