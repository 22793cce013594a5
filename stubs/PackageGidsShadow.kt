// Stands in for the system package manager's PackageManager.getPackageGids(packageName), which
// Robolectric answers with an empty array for any name, installed or not. This answers from the
// packages installed in Robolectric's package manager: their gids, or NameNotFoundException.
package stubs

import android.app.ApplicationPackageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

@Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
class PackageGidsShadow : ShadowApplicationPackageManager() {
    @Implementation
    override fun getPackageGids(packageName: String): IntArray = getPackageInfo(packageName, 0)!!.gids ?: IntArray(0)
}
