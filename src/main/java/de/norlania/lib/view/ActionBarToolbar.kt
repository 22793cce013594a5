/*
 * Replaces the toolbar's built-in title with an inflated header that holds a title, a subtitle and
 * a menu panel. When the context is an AppCompatActivity, the toolbar also becomes that activity's
 * support action bar, and a click on the header's latestPanel calls the activity's onBackPressed.
 * The title and subtitle setters write to the header's text views, not to the Toolbar's own title.
 * A TitleLayout value decides which of the two text views are visible, and setting a subtitle
 * moves TITLE_ONLY to TITLE_SUBTITLE. Initial values come from the ActionBarToolbar styled
 * attributes and are applied in the constructor.
 */
package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ui.binding.HeaderPanelBinding
import com.teltatra.easyhome.R
import app.ui.ViewUtils

class ActionBarToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Decides title and subtitle visibility, and the titleLayout attribute stores its ordinal.
     */
    enum class TitleLayout {
        TITLE_ONLY, TITLE_SUBTITLE, SUBTITLE_TITLE
    }

    private val binding: HeaderPanelBinding
    private var titleLayout = TitleLayout.TITLE_ONLY

    init {
        val inflater = LayoutInflater.from(context)
        binding = HeaderPanelBinding.inflate(inflater, this, true)

        // The action bar setup and back handling happen only when the context is itself an
        // AppCompatActivity; any other context skips both.
        if (context is AppCompatActivity) {
            context.setSupportActionBar(this)
            // Hides the built-in title so that only the inflated header text shows.
            context.supportActionBar?.setDisplayShowTitleEnabled(false)
            binding.latestPanel.setOnClickListener { view -> onBackClicked(context, view) }
        }

        // Load attributes
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.ActionBarToolbar, 0, 0
        )

        val titleLayout = a.getInt(R.styleable.ActionBarToolbar_titleLayout, 0)
        // The attribute is used as an ordinal, so 0 is TITLE_ONLY, 1 is TITLE_SUBTITLE and 2 is
        // SUBTITLE_TITLE; a value outside 0..2 throws an index exception.
        setTitleLayout(TitleLayout.values()[titleLayout])

        val title = a.getString(R.styleable.ActionBarToolbar_title)
        setTitle(title ?: "")

        // Applied after the layout, so a subtitle given with the default layout 0 ends as
        // TITLE_SUBTITLE through setSubtitle.
        if (a.hasValue(R.styleable.ActionBarToolbar_subtitle)) {
            val subtitle = a.getString(R.styleable.ActionBarToolbar_subtitle)
            setSubtitle(subtitle)
        }

        val hideMenu = a.getBoolean(
            R.styleable.ActionBarToolbar_menuHidden, false
        )
        setMenuHidden(hideMenu)

        a.recycle()
    }

    override fun setSubtitle(resId: Int) {
        setSubtitle(context.getString(resId))
    }

    override fun setTitle(resId: Int) {
        setTitle(context.getString(resId))
    }

    /**
     * Any call, even with null, moves TITLE_ONLY to TITLE_SUBTITLE and so shows the subtitle view;
     * other layouts stay unchanged.
     */
    override fun setSubtitle(subtitle: CharSequence?) {
        binding?.headerSubtitle?.text = subtitle
        if (titleLayout == TitleLayout.TITLE_ONLY){
            setTitleLayout(TitleLayout.TITLE_SUBTITLE)
        }
    }

    override fun setTitle(title: CharSequence?) {
        binding?.headerTitle?.text = title
    }

    /**
     * The cast holds because this listener is registered only when the context is an
     * AppCompatActivity.
     */
    private fun onBackClicked(context: Context, v: View) {
        (context as AppCompatActivity).onBackPressed()
    }

    /**
     * Returns the header's text, so it reflects setTitle calls on this class rather than the
     * Toolbar's internal title.
     */
    override fun getTitle(): CharSequence? {
        return binding.headerTitle.text
    }

    fun setMenuHidden(hidden: Boolean) {
        ViewUtils.setVisible(binding.infoPanel, !hidden)
    }

    fun setTitleLayout(titleLayout: TitleLayout) {
        this.titleLayout = titleLayout
        when (titleLayout) {
            TitleLayout.TITLE_ONLY -> {
                ViewUtils.setVisible(binding.headerTitle, true)
                ViewUtils.setVisible(binding.headerSubtitle, false)
            }
            TitleLayout.TITLE_SUBTITLE -> {
                ViewUtils.setVisible(binding.headerTitle, true)
                ViewUtils.setVisible(binding.headerSubtitle, true)
            }
            TitleLayout.SUBTITLE_TITLE -> {
                ViewUtils.setVisible(binding.headerTitle, true)
                ViewUtils.setVisible(binding.headerSubtitle, true)
            }
        }
    }
}
