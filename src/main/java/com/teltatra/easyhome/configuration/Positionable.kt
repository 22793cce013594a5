/*
 * Lets a type expose an integer position through one read-only property.
 */
package com.teltatra.easyhome.configuration

interface Positionable {
    val position:Int
}
