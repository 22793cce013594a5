/*
 * Maps an alternative launcher (package, activity and label) to XML and saves it into, or clears
 * it from, the stored Configuration by changing the configuration in place and then writing it
 * back.
 */
package com.teltatra.easyhome.configuration

import android.content.Context
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * With strict set to false, unknown XML content is ignored when reading, and the defaults on every
 * property give Kotlin a no-argument constructor.
 */
@Root(name = "alternative-launcher", strict = false)
data class AlternativeLauncher(
        @field:Element(name = "package-name")
        var packageName: String = "",

        @field:Element(name = "activity-name")
        var activityName: String = "",

        @field:Element(name = "launcher-label")
        var launcherLabel: String = ""
    ) {
    companion object {
        /**
         * Without a configuration argument, the stored one is loaded.
         */
        fun storeAlternativeLauncher(context: Context, alternativeLauncher: AlternativeLauncher,
                                     configuration: Configuration = Configuration.getConfiguration(context)) {
            configuration.alternativeLauncher = alternativeLauncher
            Configuration.setConfiguration(context, configuration)
        }

        fun removeAlternativeLauncher(context: Context, configuration: Configuration = Configuration.getConfiguration(context)) {
            // Setting null removes the launcher entry before the save.
            configuration.alternativeLauncher = null
            Configuration.setConfiguration(context, configuration)
        }
    }
}
