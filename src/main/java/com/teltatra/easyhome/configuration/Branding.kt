/*
 * Maps the branding XML element, which holds a logo URL and a dark-background flag, and keeps the
 * logo as a local file. The companion downloads the logo with Glide and writes it as a PNG into
 * the app's files directory under one fixed name. Later it decodes that same file into a drawable.
 * A download must have completed before retrieval can find a stored logo.
 */
package com.teltatra.easyhome.configuration

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileOutputStream
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name="branding",strict=false)
data class Branding (
        @field:Element(name="logo-url")
        var logoUrl:String = "",
        @field:Element(name="dark-background", required=false)
        var darkBackground:Boolean=true

) {
    companion object {
        private const val LOGO_FILE = "logo.png"
        /**
         * onFinished runs only after the bitmap has been stored, because only onResourceReady is
         * overridden; a failed load never calls it.
         */
        fun loadBrandingFromURL(context: Context, configuration: Configuration, onFinished: (() -> Unit)?=null) {
            val logoUrl = configuration.branding?.logoUrl
            Glide.with(context)
                .asBitmap()
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .load(logoUrl)
                .into(object : SimpleTarget<Bitmap>() {

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        storeLogo(context, resource)

                        onFinished?.invoke()
                    }
                })
        }

        /**
         * Returns null only when the configuration has no branding element; otherwise it decodes
         * whatever is stored in the logo file.
         */
        fun retrieveLogoAsDrawable(context: Context, configuration: Configuration) : Drawable? {
            if (configuration.branding != null) {
                val file = File(context.filesDir, LOGO_FILE)
                return BitmapDrawable(context.resources, BitmapFactory.decodeFile(file.absolutePath))
            } else return null
        }

        fun storeLogo(context: Context, bitmap: Bitmap) {
            // use closes the stream even if compress throws. PNG is lossless, so the quality value
            // of 100 has no effect.
            FileOutputStream(File(context.filesDir, LOGO_FILE)).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
        }
    }
}
