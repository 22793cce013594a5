/*
 * Loads typefaces for font requests, either in the background or blocking with a time limit, and
 * keeps each built typeface in a shared cache keyed by request id and style. Both entry points
 * check the cache first. They hand every outcome, cached or freshly built, to the supplied
 * ResourceCallbackWrapper as a TypefaceResult. fetchTypeface does the actual work: it queries the
 * font provider, maps its status and per-font codes to a result code, and builds the typeface. The
 * async path runs fetchTypeface on an executor and merges concurrent requests for one key through
 * pendingRequests, so only the first caller starts a fetch and every waiter gets its result.
 */
package font.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;

import collection.ArrayMap;
import collection.MemoryCache;
import font.provider.FontsContract.FontFamilyResult;
import font.provider.FontsContract.FontInfo;
import util.pool.ResultCallback;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

abstract class FontLoader {
    /**
     * Shared default pool for background fetches. Per FontTaskRunner.createThreadPool, it runs
     * tasks on a single thread at priority 10, and that thread ends after 10000 ms idle.
     */
    private static final ExecutorService executor =
            FontTaskRunner.createThreadPool("fonts-androidx", 10, 10000);

    /**
     * Held only for short reads and writes of pendingRequests; no callback is invoked while it is
     * held.
     */
    static final Object lock = new Object();
    // Guarded by lock
    static final ArrayMap<String, ArrayList<ResultCallback<TypefaceResult>>> pendingRequests =
            new ArrayMap<>();

    static final MemoryCache<String, Typeface> cache = new MemoryCache<String, Typeface>(16);

    /**
     * Outcome of one fetch: code 0 carries a typeface and any other code carries null. Negative
     * codes come from fetchTypeface's own failures; positive ones come from an empty font list (1)
     * or from a font's own result code.
     */
    static final class TypefaceResult {
        final int resultCode;
        final Typeface typeface;

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        TypefaceResult(int resultCode) {
            typeface = null;
            this.resultCode = resultCode;
        }

        boolean isSuccess() {
            return resultCode == 0;
        }
    }

    /**
     * Keys both the cache and pendingRequests, so request id X with style 2 becomes "X-2"; the
     * same request with another style is a separate entry.
     */
    private static String buildCacheKey(FontRequest request, int style) {
        return request.getId() + "-" + style;
    }

    /**
     * Runs on whichever thread calls it and may block on the provider query. Codes: -1 when the
     * provider package is not found, -2 for query status 1, -3 for any other non-zero status, a
     * negative per-font code or a null build, 1 for a null or empty font list, and a font's
     * positive code as is. Only a successful build is cached, so failures are retried on the next
     * call.
     */
    static TypefaceResult fetchTypeface(String cacheKey, Context context,
                                        FontRequest request, int style) {
        Typeface typeface = cache.get(cacheKey);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }

        FontFamilyResult result;
        try {
            result = FontsQuery.query(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceResult(-1);
        }
        if (result.getStatusCode() != 0) {
            if (result.getStatusCode() != 1) {
                return new TypefaceResult(-3);
            }
            return new TypefaceResult(-2);
        }
        FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            return new TypefaceResult(1);
        }
        // Any font with a non-zero code fails the whole family, and the first such font decides
        // the result: codes [0, 3, -1] give 3.
        for (FontInfo font : fonts) {
            int resultCode = font.getResultCode();
            if (resultCode != 0) {
                if (resultCode < 0) {
                    return new TypefaceResult(-3);
                }
                return new TypefaceResult(resultCode);
            }
        }
        Typeface newTypeface = TypefaceCompat.createFromFontInfo(context, null, fonts, style);
        if (newTypeface != null) {
            cache.put(cacheKey, newTypeface);
            return new TypefaceResult(newTypeface);
        }
        return new TypefaceResult(-3);
    }

    static Typeface getTypefaceAsync(final Context context, final FontRequest request,
                                     final int style, Executor executor,
                                     final ResourceCallbackWrapper callback) {
        final String id = buildCacheKey(request, style);
        Typeface typeface = cache.get(id);
        if (typeface != null) {
            callback.onResult(new TypefaceResult(typeface));
            return typeface;
        }

        // Wraps the caller's callback so that a null result, which CallbackRunnable delivers when
        // its task throws, reaches the caller as code -3.
        ResultCallback<TypefaceResult> reply
                = new ResultCallback<TypefaceResult>() {
            @Override
            public void onResult(TypefaceResult result) {
                if (result == null) {
                    result = new TypefaceResult(-3);
                }

                callback.onResult(result);
            }
        };
        // Only the first caller for a key registers a new list and goes on to queue a fetch. Later
        // callers with the same key join that list and return null without queuing work.
        synchronized (lock) {
            ArrayList<ResultCallback<TypefaceResult>> pending = pendingRequests.get(id);
            if (pending != null) {
                pending.add(reply);
                return null;
            }
            pending = new ArrayList<>();
            pending.add(reply);
            pendingRequests.put(id, pending);
        }

        Callable<TypefaceResult> fetcher = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                try {
                    return fetchTypeface(id, context, request, style);
                } catch (Throwable t) {
                    return new TypefaceResult(-3);
                }
            }
        };

        ResultCallback<TypefaceResult> sendResult =
                new ResultCallback<TypefaceResult>() {
                    @Override
                    public void onResult(TypefaceResult result) {
                        // Hand the result to every callback waiting on the same request.
                        ArrayList<ResultCallback<TypefaceResult>> replies;
                        // The list is removed under the lock before any callback runs. A request
                        // arriving afterwards therefore starts a fresh fetch instead of joining a
                        // list that has already been answered.
                        synchronized (lock) {
                            replies = pendingRequests.get(id);
                            if (replies == null) {
                                return;
                            }
                            pendingRequests.remove(id);
                        }

                        for (int i = 0; i < replies.size(); i++) {
                            replies.get(i).onResult(result);
                        }
                    }
                };
        // A null executor argument selects the shared pool. The result comes back through the
        // handler that runOnExecutor obtains, not on the worker thread.
        FontTaskRunner.runOnExecutor(executor == null ? FontLoader.executor : executor,
                fetcher, sendResult);
        return null;
    }

    /**
     * Blocking variant. It neither consults nor joins pendingRequests, so concurrent calls for one
     * key each run their own fetch.
     */
    static Typeface getTypefaceSync(final Context context, FontRequest request,
                                    final ResourceCallbackWrapper callback,
                                    final int style, int timeoutMs) {
        final String id = buildCacheKey(request, style);
        Typeface typeface = cache.get(id);
        if (typeface != null) {
            callback.onResult(new TypefaceResult(typeface));
            return typeface;
        }

        // A timeout of -1 runs the fetch on the calling thread with no time limit and no executor.
        if (timeoutMs == -1) {
            TypefaceResult result = fetchTypeface(id, context, request, style);
            callback.onResult(result);
            return result.typeface;
        }

        Callable<TypefaceResult> fetcher = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return fetchTypeface(id, context, request, style);
            }
        };

        // Uses the shared single-thread pool, so the wait includes any background fetches queued
        // ahead of this one. An exception thrown by fetchTypeface comes back wrapped in a
        // RuntimeException and is not caught here.
        try {
            TypefaceResult typefaceResult = FontTaskRunner.submitAndWait(executor,
                    fetcher, timeoutMs);
            callback.onResult(typefaceResult);
            return typefaceResult.typeface;
        } catch (InterruptedException e) {
            callback.onResult(new TypefaceResult(-3));
            return null;
        }
    }

}
