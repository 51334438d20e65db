/*
 * Returns one-element iterators over hard-coded Android coroutine providers, created anew on each
 * call, and reports construction failures as a ServiceLoader would.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.android.AndroidDispatcherFactory;

// Hands out fixed service implementations in place of a ServiceLoader lookup.
public final class CoroutineServiceLoader {

    public static Iterator loadExceptionHandlers() {
        try {
            // Yields exactly one handler; the backing list is fixed-size, so remove fails.
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            // Any Throwable, linkage errors included, becomes a ServiceConfigurationError that
            // carries the original cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadDispatcherFactories() {
        try {
            // Same pattern, yielding one new dispatcher factory.
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
