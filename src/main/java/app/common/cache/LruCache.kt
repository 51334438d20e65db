package app.common.cache

import android.content.Context
import java.io.File

/**
 * A file cache in the app's cache folder, bounded by total size and by number of entries.
 */
class LruCache private constructor(val dir: File, val maxSize: Long, val maxCount: Int) {

    class LruCacheBuilder(private val context: Context) {
        private var maxSize = Long.MAX_VALUE
        private var maxCount = Int.MAX_VALUE

        fun setMaxSize(size: Long) = apply { maxSize = size }

        fun setMaxCount(count: Int) = apply { maxCount = count }

        fun build() = LruCache(File(context.cacheDir, "lru").apply { mkdirs() }, maxSize, maxCount)
    }
}
