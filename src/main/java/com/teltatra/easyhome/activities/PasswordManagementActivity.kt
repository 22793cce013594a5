/*
 * Lets the user set, change or remove the password and choose which menus it locks. The list shows
 * one entry per lockable menu from the configuration, with a "lock all" switch as its header.
 * Choices are kept in each entry's isWithinAuthGroup flag while the screen is open. onPause copies
 * those flags back into the configuration's menu items and saves it. onResume syncs the switch,
 * the adapter's locked state and the password controls with whether a password is stored. Removing
 * the password saves at once through Configuration.removePassword and clears every entry's flag.
 */
package com.teltatra.easyhome.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import app.analytics.LogEntry.LogEntryType
import app.analytics.LogManager
import app.homescreen.adapter.LockableMenuAdapter
import app.homescreen.adapter.PasswordProtectedMenu
import app.ui.ViewUtils.setVisible
import app.ui.toList
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.MenuItem
import de.norlania.lib.view.CheckableItemView
import de.norlania.lib.view.ThreeButtonDialog
import view.bindings.DualListItemBinding

/** Implements password management - change / remove a password and select what to lock */
class PasswordManagementActivity : AppCompatActivity() {

    /**
     * Built lazily on its first use, which is onCreate assigning it to the list; its entries are
     * the in-memory state that onPause writes back.
     */
    private val passwordProtectedMenusAdapter: LockableMenuAdapter by lazy { createMenusAdapter() }
    /**
     * List header whose checked state onResume sets to whether every entry is within the auth
     * group; it is disabled while no password exists.
     */
    private val lockAllOffcanvasMenusButton: CheckableItemView by lazy { createLockAllSwitch() }
    private lateinit var binding: DualListItemBinding

    /**
     * With reorder-to-front, an existing SetPasswordActivity in the task is brought forward
     * instead of a second one being stacked.
     */
    private fun openSetPassword(view: View) {
        val intent = Intent(this, SetPasswordActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    private fun showRemovePasswordDialog(view: View) {
        // removePassword is bound only to the second action, labelled OK.
        ThreeButtonDialog(
            this,
            getString(R.string.remove_password_question),
            getString(R.string.cancel),
            getString(R.string.ok),
            onSecondAction = { removePassword() }
        ).show()
    }

    private fun removePassword() {
        Configuration.removePassword(this)
        binding.secondItem.text = getString(R.string.set_password)
        binding.liftSecuringWithPassword.setVisible(false)
        lockAllOffcanvasMenusButton.isEnabled = false
        lockAllOffcanvasMenusButton.isChecked = false
        // Clearing every flag means the next onPause writes locked = false for each matched menu.
        passwordProtectedMenusAdapter.toList().filterNotNull().forEach { it.lockableOffcanvasMenuItem.isWithinAuthGroup = false }
        // Locking the adapter follows onResume's rule that with no password the adapter is locked.
        passwordProtectedMenusAdapter.setLocked(true)
        LogManager.logEvent(this, LogEntryType.PASSWORD_UNSET)
    }

    private fun createMenusAdapter() = LockableMenuAdapter(this).apply {
        addAll(collectLockableMenus())
    }

    /**
     * The PASSWORD menu type is excluded, and menus whose toLockableOffcanvasMenuItem returns null
     * are skipped. A type that appears in several sections gets one entry per occurrence, since
     * nothing removes duplicates.
     */
    private fun collectLockableMenus(): List<PasswordProtectedMenu> {
        val result = mutableListOf<PasswordProtectedMenu>()
        val configuration: Configuration = Configuration.getConfiguration(this)

        configuration.availableSections.orEmpty().flatMap { it.availableMenus.orEmpty().toList() }
            .filter { it.type != MenuItem.Type.PASSWORD }
            .forEach {
                val lockableItem = it.toLockableOffcanvasMenuItem(this, configuration)
                if (lockableItem != null) {
                    result.add(PasswordProtectedMenu(it.type, lockableItem))
                }
            }
        return result
    }

    private fun createLockAllSwitch(): CheckableItemView {
        return CheckableItemView(this).apply {
            setText(R.string.lock_all)
            setOnCheckedChangeListener {
                buttonView: CompoundButton?,
                isChecked: Boolean ->
                onLockAllChecked(
                    buttonView,
                    isChecked
                )
            }
        }
    }

    /**
     * The switch overwrites every entry's flag, so individual choices are replaced by its value,
     * and the same value goes to setLocked.
     */
    private fun onLockAllChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        passwordProtectedMenusAdapter.toList().filterNotNull().forEach { it.lockableOffcanvasMenuItem.isWithinAuthGroup = isChecked }
        passwordProtectedMenusAdapter.setLocked(isChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DualListItemBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.secondItem.setOnClickListener(this::openSetPassword)
        binding.liftSecuringWithPassword.setOnClickListener(this::showRemovePasswordDialog)
        binding.listView.adapter = passwordProtectedMenusAdapter
        binding.listView.addHeaderView(lockAllOffcanvasMenusButton)
    }

    /**
     * The whole configuration is saved once, after all entries have been applied.
     */
    override fun onPause() {
        super.onPause()
        val configuration: Configuration = Configuration.getConfiguration(this)
        passwordProtectedMenusAdapter
            .toList()
            .filterNotNull()
            .forEach { lockableEntry ->
                // stops at the first section that contains the entry's menu item
                for (section in configuration.availableSections.orEmpty()) {
                    val menuItem =
                        section.availableMenus.orEmpty().firstOrNull { it.type == lockableEntry.menuItemType }
                    if (menuItem != null) {
                        menuItem.locked = lockableEntry.lockableOffcanvasMenuItem.isWithinAuthGroup
                        break
                    } else {
                        // Only sections scanned before the match reach this branch. For an entry
                        // matched in section 3, sections 1 and 2 get their PASSWORD item's locked
                        // set to whether a password exists. A PASSWORD item in the matching
                        // section or later is not touched for that entry.
                        val passwordItem = section.availableMenus
                            .orEmpty()
                            .firstOrNull { it.type == MenuItem.Type.PASSWORD }
                        passwordItem?.locked = configuration.password != null
                    }
                }
            }
        Configuration.setConfiguration(this, configuration)
    }

    override fun onResume() {
        super.onResume()
        // all() is true for an empty list. Example: with a password and every entry flagged, the
        // switch is checked and setLocked(true). With a password and one entry unflagged,
        // setLocked(false). Without a password, setLocked(true) whatever the flags.
        val hasPassword = Configuration.getConfiguration(this).password != null
        val allLocked = passwordProtectedMenusAdapter.toList().filterNotNull().all { it.lockableOffcanvasMenuItem.isWithinAuthGroup }

        lockAllOffcanvasMenusButton.isChecked = allLocked
        passwordProtectedMenusAdapter.setLocked(allLocked || !hasPassword)

        binding.liftSecuringWithPassword.setVisible(hasPassword)
        lockAllOffcanvasMenusButton.isEnabled = hasPassword
        if (hasPassword) {
            binding.secondItem.text = getString(R.string.change_password)
        }
    }
}
