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
import res.ColorPalette
import res.ComponentAttrs
import ui.withStyledAttributes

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
        context.withStyledAttributes(attributeSet, ComponentAttrs.OffcanvasMenu) { }
        // Both headerLayout and titleText close the drawer, because applyIconAndTheme shows
        // exactly one of them.
        val closeableElements = listOf(binding.titleText, binding.secondIcon, binding.divider, binding.headerLayout)
        closeableElements.forEach { view ->
            view.setOnClickListener { closeDrawer(view) }
        }

        binding.offcanvasMenuItemsContainer.adapter = ItemAdapter(context)
        // A recycled row may still hold focus. Focus is cleared, and for an EditText the soft
        // keyboard is hidden, before the view is reused.
        binding.offcanvasMenuItemsContainer.setRecyclerListener { clearFocusAndHideKeyboard(it) }

        // updateItems always leaves this list empty.
        binding.offcanvasMenuDisabledItemsContainer.adapter = ItemAdapter(context)
    }

    private fun closeDrawer(view: View) {
        // If the parent is not a DrawerLayout, the tap does nothing.
        val drawerLayout = parent as? DrawerLayout
        drawerLayout?.d(Gravity.END)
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
        val secondaryItems = mutableListOf<OffcanvasMenuItem>()

        secondaryItems += newItems

        updateAdapterItems(binding.offcanvasMenuItemsContainer, secondaryItems)
        updateAdapterItems(binding.offcanvasMenuDisabledItemsContainer, emptyList())
    }

    /**
     * Whether the logo part has an image.
     */
    fun hasImage() = binding.iconView.getDrawable() != null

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
        val primaryColor = ColorPalette.dark
        val secondaryColor = ColorPalette.light
        val hasImage = drawable != null
        // Exactly one of the header and the title text is visible.
        binding.headerLayout.visibility = if (hasImage) View.VISIBLE else View.GONE
        binding.titleText.visibility = if (!hasImage) View.VISIBLE else View.GONE
        if (drawable != null) {
            binding.iconView.setImageDrawable(drawable)
            // A dark background gives a light second icon, and a light background gives a dark
            // one.
            binding.contentLayout.setBackgroundResource(if (darkBackground) primaryColor else secondaryColor)
            binding.secondIcon.setColorFilter(
                ContextCompat.getColor(
                    context,
                    if (darkBackground) secondaryColor else primaryColor
                )
            )
        } else {
            // With no image, 0 removes the background, and the second icon is always tinted with
            // the light colour.
            binding.contentLayout.setBackgroundResource(0)
            binding.secondIcon.setColorFilter(
                ContextCompat.getColor(
                    context,
                    secondaryColor
                )
            )
        }
    }
}
