/*
 * Maps a forwarding target XML element: a required phone number with an optional contact name.
 */
package com.teltatra.easyhome.configuration

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name="call-forwarding-target",strict=false)
data class CallForwardingTarget(
        @field:Element(name = "contact-name",required = false)
        var contactName: String? = null,
        @field:Element(name="phone-number")
        var phoneNumber: String = ""
) {
        /**
         * For example, name "Home" and number "123" give "Home (123)"; a null name gives "123".
         */
        override fun toString(): String {
                return contactName?.let {
                        "$it ($phoneNumber)"
                } ?: phoneNumber
        }
}
