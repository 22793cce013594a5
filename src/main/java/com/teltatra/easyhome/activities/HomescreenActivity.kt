/*
 * Runs the home screen. onResume reloads the cards in the background behind a splash and rebuilds
 * the offcanvas menu from the stored configuration. Menu taps either run an action or, for locked
 * items when a password exists, rebuild the menu with a password field under that item.
 * checkPassword then reruns updateMenu and the action. onStart and onStop bracket the widget
 * host's listening, and loading the default configuration saves it before reloading cards and
 * menu.
 */
package com.teltatra.easyhome.activities

import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import app.analytics.LogEntry.LogEntryType
import app.analytics.LogManager
import app.homescreen.HomescreenListItem
import app.homescreen.adapter.HomescreenAdapter
import app.items.DeviceNumber
import app.items.OffcanvasMenuItem
import app.items.PasswordTextField
import app.items.WarningMessage
import app.text.runSuspendThen
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.Branding
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.ConfigurationBroadcastReceiver
import com.teltatra.easyhome.configuration.MenuItem
import com.teltatra.easyhome.configuration.Shortcut
import view.bindings.DrawerSplashBinding

/**
 * The launcher's main screen: the configured apps, widgets and pinned shortcuts as cards, and the
 * offcanvas menu with the configured sections at the end.
 */
class HomescreenActivity : AppCompatActivity() {

    private lateinit var binding: DrawerSplashBinding
    private lateinit var adapter: HomescreenAdapter
    /**
     * This is the theme's window background, captured before onResume may replace it, so turning
     * the wallpaper off can restore it.
     */
    private var themeBackground: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DrawerSplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        themeBackground = window.decorView.background
        // The adapter must exist before onStart, because onStart starts its widget host.
        adapter = HomescreenAdapter(this, ::onItemClick)
        binding.backgroundList.adapter = adapter
        binding.endImage.setOnClickListener { binding.drawerLayout.openDrawer(Gravity.END) }

        Configuration.initializeConfigurationIfNecessary(this)
        // The broadcast is sent on every creation, whether or not initialization follows.
        ConfigurationBroadcastReceiver.sendNorlaniaSendRequestBroadcast(this)
        if (Configuration.getShouldPerformInitialization(this)) {
            // On a first start, the management screen opens on top of this one with
            // EXTRA_FIRST_STARTUP set to true.
            startActivity(
                Intent(this, HomescreenListManagementActivity::class.java).putExtra("EXTRA_FIRST_STARTUP", true)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Widgets receive updates only between onStart and onStop, while the screen is visible.
        adapter.appWidgetHost.startListening()
    }

    override fun onStop() {
        adapter.appWidgetHost.stopListening()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        LogManager.logEvent(this, LogEntryType.EASYHOME_USED)
        LogManager.logEvent(this, LogEntryType.EASYHOME_SET_AS_DEFAULT_LAUNCHER)
        // All three events are logged on every resume.
        LogManager.logEvent(this, LogEntryType.EASYHOME_REMOVED_AS_DEFAULT_LAUNCHER)
        // The wallpaper shows only through a transparent window background.
        if (Configuration.getShowUserWallpaper(this)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
            window.setBackgroundDrawable(themeBackground)
        }
        // Cards and menu are rebuilt on every resume, so changes made in other screens show on
        // return.
        loadItems()
        updateMenu()
    }

    /** Reads the cards off the main thread while the splash shows; null (apps unreadable) shows its error. */
    private fun loadItems(onAppIsNotInstalled: ((Int, Int) -> Unit)? = null) {
        binding.splashscreen.isVisible = true
        binding.splashscreen.showLoading()
        // items is written on the IO thread and read on the main thread only after that work has
        // finished.
        var items: List<HomescreenListItem>? = null
        {
            items = Configuration.getAppsAndWidgetsAndShortcuts(this, onAppIsNotInstalled = onAppIsNotInstalled)
        }.runSuspendThen {
            items?.let {
                adapter.clear()
                // The adapter is cleared before adding, so a reload replaces the cards instead of
                // duplicating them.
                adapter.addAll(it)
                binding.splashscreen.isVisible = false
            } ?: binding.splashscreen.showError()
        }
    }

    private fun onItemClick(item: HomescreenListItem) {
        when (item) {
            is HomescreenListItem.AppItem -> startActivity(
                Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(item.packageName, item.activityName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            is HomescreenListItem.ShortcutItem -> Shortcut.getShortcutInfo(this, item.shortcutInfoId)?.let {
                // A shortcut whose info cannot be found does nothing, and widget taps are ignored.
                getSystemService(LauncherApps::class.java).startShortcut(it, null, null)
            }
            is HomescreenListItem.WidgetItem -> Unit
        }
    }

    /** Fills the menu from the configuration; [passwordFor] asks for the password below that item. */
    private fun updateMenu(passwordFor: MenuItem? = null, warning: String? = null) {
        val configuration = Configuration.getConfiguration(this)
        val items = mutableListOf<OffcanvasMenuItem>()
        configuration.availableSections?.forEach { section ->
            section.toOffcanvasSubheadline(this)?.let { items += it }
            section.availableMenus?.forEach { menuItem ->
                menuItem.toLockableOffcanvasMenuItem(this, configuration) {
                    // A locked item asks for the password only when one is configured; otherwise
                    // its action runs directly.
                    if (configuration.password != null && menuItem.locked) {
                        // Opening the password field means rebuilding the whole menu with that
                        // item as passwordFor.
                        updateMenu(passwordFor = menuItem)
                    } else {
                        runMenuAction(menuItem, configuration)
                    }
                }?.let { items += it }
                if (menuItem == passwordFor) {
                    // lateinit lets the editor listener refer to the field it belongs to, since
                    // the field is created with that listener.
                    lateinit var passwordField: PasswordTextField
                    // The listener returns true only for the DONE action, so other editor actions
                    // get their default handling.
                    passwordField = PasswordTextField(getString(R.string.global_password), onEditorActionListener = { _, actionId, _ ->
                        (actionId == EditorInfo.IME_ACTION_DONE).also { done ->
                            if (done) checkPassword(passwordField.password, menuItem, configuration)
                        }
                    })
                    items += passwordField
                    // The warning appears only together with the password field, directly below
                    // it.
                    warning?.let { items += WarningMessage(it) }
                }
            }
        }
        // showGNU is a nullable Boolean, so both null and false leave the device number out.
        if (configuration.showGNU == true) {
            Configuration.getDeviceGNU(this)?.let { items += DeviceNumber(it) }
        }
        binding.menu.offcanvasMenuItems = items
        // Without branding, the menu uses the dark-background theme.
        binding.menu.applyIconAndTheme(
            Branding.retrieveLogoAsDrawable(this, configuration),
            configuration.branding?.darkBackground ?: true
        )
    }

    private fun checkPassword(password: String, menuItem: MenuItem, configuration: Configuration) {
        // Either the configured password or the master password unlocks the item. For example,
        // with a master password set, it works even after the configured password changes.
        if (password == configuration.password || password == configuration.masterPassword) {
            LogManager.logEvent(this, LogEntryType.PASSWORD_WAS_CORRECT)
            // The menu is rebuilt without the field before the action starts, so the field is gone
            // when the user returns.
            updateMenu()
            runMenuAction(menuItem, configuration)
        } else {
            LogManager.logEvent(this, LogEntryType.PASSWORD_WAS_WRONG)
            // A wrong entry keeps the field under the same item and adds the warning message.
            updateMenu(passwordFor = menuItem, warning = getString(R.string.wrong_password))
        }
    }

    private fun runMenuAction(menuItem: MenuItem, configuration: Configuration) {
        when (menuItem.type) {
            MenuItem.Type.QUICK_SETTINGS -> startActivity(Intent(this, QuickSettingsActivity::class.java))
            MenuItem.Type.MANAGE_APP_LIST -> startActivity(Intent(this, HomescreenListManagementActivity::class.java))
            MenuItem.Type.ALTERNATIVE_HOME -> startActivity(Intent(this, AlternativeHomescreenActivity::class.java))
            MenuItem.Type.PASSWORD -> startActivity(Intent(this, PasswordManagementActivity::class.java))
            MenuItem.Type.ABOUT -> startActivity(Intent(this, AboutEasyHomeActivity::class.java))
            MenuItem.Type.LOGFILE -> startActivity(Intent(this, LogActivity::class.java))
            MenuItem.Type.WALLPAPER -> {
                // The flag is set before the chooser opens, so the next onResume makes the window
                // transparent and the chosen wallpaper shows.
                Configuration.setShowUserWallpaper(this, true)
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), getString(R.string.offcanvas_menu_item_title_wallpaper)))
            }
            MenuItem.Type.SYSTEM_SETTINGS -> {
                LogManager.logEvent(this, LogEntryType.SYSTEM_SETTINGS_OPENED)
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
            // With no alternative launcher configured, nothing is logged or started.
            MenuItem.Type.ALTERNATIVE_HOME_BUTTON -> configuration.alternativeLauncher?.let { launcher ->
                LogManager.logEvent(this, LogEntryType.ALTERNATIVE_HOMESCREEN_LAUNCHED, launcher.launcherLabel)
                startActivity(
                    Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME)
                        .setClassName(launcher.packageName, launcher.activityName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            MenuItem.Type.DEFAULT_CONFIG -> loadDefaultConfiguration()
            MenuItem.Type.NONE -> Unit
        }
    }

    private fun loadDefaultConfiguration() {
        Configuration.loadDefaultConfigurationFromServer(this, { configuration ->
            runOnUiThread {
                Configuration.setConfiguration(this, configuration)
                Configuration.setWasTheDefaultConfigurationLoadedAlready(this, true)
                if (configuration.branding != null) {
                    // The branding loads separately and rebuilds the menu again when it arrives.
                    Branding.loadBrandingFromURL(this, configuration) { updateMenu() }
                }
                LogManager.logEvent(this, LogEntryType.DEFAULT_CONFIGURATION_LOADED)
                loadItems { configured, missing ->
                    LogManager.logEvent(this, LogEntryType.DEFAULT_CONFIGURATION_APPS_NOT_INSTALLED, "$missing", "$configured")
                }
                updateMenu()
            }
        }, {
            // Failure only logs an event; the current configuration and screen stay as they are.
            runOnUiThread {
                LogManager.logEvent(this, LogEntryType.DEFAULT_CONFIGURATION_COULD_NOT_BE_LOADED)
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so Back never leaves the home screen; it only closes an open end
        // drawer.
        if (binding.drawerLayout.isDrawerOpen(Gravity.END)) {
            binding.drawerLayout.closeDrawer(Gravity.END)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for request code 0 reloads the cards.
        if (requestCode == 0) {
            loadItems()
        }
    }
}
