// Stands in for the system's shortcut service behind LauncherApps, for the launcher's pinned
// shortcuts. Robolectric's ShadowLauncherApps keeps shortcut rows but answers no query for pinned
// shortcuts alone, cannot start a shortcut, and nothing builds the system's pin request. Here the
// pin request of pinRequestIntent pins its shortcut into ShadowLauncherApps' rows when the launcher
// accepts it, shortcut queries are answered from those rows, and startShortcut starts the
// shortcut's intent.
package stubs

import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLauncherApps

@Implements(LauncherApps::class)
class PinnedShortcutsLauncherApps : ShadowLauncherApps() {

    /**
     * Ignores the given query: every dynamic and pinned row for the user is returned, whereas
     * LauncherApps filters by the query's package, ids, activity and flags.
     */
    @Implementation
    override fun getShortcuts(query: LauncherApps.ShortcutQuery, user: UserHandle): List<ShortcutInfo>? =
        super.getShortcuts(
            LauncherApps.ShortcutQuery().setQueryFlags(
                LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
            ), user
        )

    /**
     * Ignores sourceBounds and startActivityOptions, which LauncherApps passes on to the started
     * activity.
     */
    @Implementation
    override fun startShortcut(shortcut: ShortcutInfo, sourceBounds: Rect?, startActivityOptions: Bundle?) {
        RuntimeEnvironment.getApplication().startActivity(Intent(shortcut.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        /** The intent the system sends to the launcher's pin confirmation; accepting it pins [shortcut]. */
        fun pinRequestIntent(shortcut: ShortcutInfo): Intent {
            val inner = Class.forName("android.content.pm.IPinItemRequest")
            val request = Proxy.newProxyInstance(inner.classLoader, arrayOf(inner)) { proxy, method, args ->
                when (method.name) {
                    "accept" -> true.also {
                        val launcherApps = RuntimeEnvironment.getApplication().getSystemService(LauncherApps::class.java)
                        Shadow.extract<ShadowLauncherApps>(launcherApps).addDynamicShortcut(shortcut)
                    }
                    "isValid" -> true
                    "getShortcutInfo" -> shortcut
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args?.get(0)
                    "toString" -> "PinItemRequest(${shortcut.id})"
                    else -> null
                }
            }
            val pinItemRequest = LauncherApps.PinItemRequest::class.java
                .getDeclaredConstructor(inner, Int::class.javaPrimitiveType)
                .apply { isAccessible = true }
                .newInstance(request, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT)
            return Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, pinItemRequest)
        }
    }
}
