package font.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.TypefaceCompat;

import util.pool.Preconditions;

/**
 * Public entry points for font-provider requests; the typeface work is delegated to FontLoader.
 */
public abstract class FontsContract {
    public static abstract class FontRequestCallback {
        public FontRequestCallback() {
        }

        public abstract void onTypefaceRequestFailed(int reason);

        public abstract void onTypefaceRetrieved(Typeface typeface);
    }

    /**
     * statusCode 0 is success; FontLoader reports 1 as -2 and any other non-zero value as -3.
     * fonts may be null, and FontLoader treats that like an empty array.
     */
    public static class FontFamilyResult {
        private final int statusCode;
        private final FontInfo[] fonts;

        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public FontInfo[] getFonts() {
            return this.fonts;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        static FontFamilyResult create(int fontResultStatus, FontInfo[] fonts) {
            return new FontFamilyResult(fontResultStatus, fonts);
        }
    }

    /**
     * resultCode 0 marks a usable font; FontLoader passes positive codes through and turns
     * negative ones into -3.
     */
    public static class FontInfo {
        private final Uri uri;
        private final int ttcIndex;
        private final int weight;
        private final boolean italic;
        private final int resultCode;

        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            this.uri = (Uri) Preconditions.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        public Uri getUri() {
            return this.uri;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }

        public int getResultCode() {
            return this.resultCode;
        }

        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }
    }


    /**
     * Builds a Typeface from an array of {@link FontInfo} where each item represents a single font
     * file and the style attributes.
     *
     * @param context           A {@link Context} that will be used to fetch the font binders
     * @param cancellationSignal A signal to cancel the operation in progress, or null if none.
     * @param fonts             the font files in the typeface
     * @return {@link Typeface} created from the given fonts, or null
     */
    public static Typeface buildTypeface(Context context, CancellationSignal cancellationSignal,
                                         FontInfo[] fonts) {
        // Always uses style 0, and the result does not go into FontLoader's cache.
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, fonts, 0);
    }

    /**
     * Fetch font files that match a request
     *
     * @param context            Context from the caller's application.
     * @param cancellationSignal A signal to cancel the operation in progress, or null if none.
     * @param request            A {@link FontRequest}
     * @return Result family.
     */
    public static FontFamilyResult fetchFonts(@NonNull Context context,
                                              @Nullable CancellationSignal cancellationSignal,
                                              @NonNull FontRequest request)
            throws PackageManager.NameNotFoundException {
        // NameNotFoundException reaches the caller here, whereas FontLoader's own path turns it
        // into -1.
        return FontsQuery.query(context, request, cancellationSignal);
    }

    /**
     * Requests a typeface; a blocking fetch waits up to the timeout, otherwise the typeface is
     * loaded in the background and delivered through the callback.
     */
    public static Typeface getFontTypeface(@NonNull final Context context,
                                           @NonNull final FontRequest request, final int style,
                                           boolean isBlockingFetch,
                                           int timeout,
                                           @NonNull final Handler handler,
                                           @NonNull final FontRequestCallback cb
    ) {
        ResourceCallbackWrapper callback = new ResourceCallbackWrapper(cb, handler);
        // A blocking fetch waits up to timeout, and -1 means no limit on the calling thread. The
        // non-blocking path returns a typeface only on a cache hit and null otherwise. On a hit,
        // both paths also invoke the callback.
        if (isBlockingFetch) {
            return FontLoader.getTypefaceSync(context, request, callback, style, timeout);
        } else {
            // A null executor selects FontLoader's own pool.
            return FontLoader.getTypefaceAsync(context, request, style, null, callback);
        }
    }
}
