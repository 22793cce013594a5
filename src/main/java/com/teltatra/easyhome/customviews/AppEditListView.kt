/*
 * An edit-list view that adds nothing to BaseEditListView except JvmOverloads constructors for
 * inflation from XML.
 */
package com.teltatra.easyhome.customviews

import android.content.Context
import android.util.AttributeSet
import de.norlania.lib.view.BaseEditListView

class AppEditListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseEditListView(context, attrs, defStyleAttr)
