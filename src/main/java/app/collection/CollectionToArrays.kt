package app.collection

import java.util.Arrays
import java.util.Objects

@JvmField
val EMPTY_ARRAY = arrayOf<Any?>()

fun toObjectArray(src: Collection<*>): Array<Any?> {
    val srcLen = src.size
    if (srcLen == 0)
        return EMPTY_ARRAY

    // The reported size is only a first guess. If the collection changes meanwhile, the iterator
    // decides how many elements are copied.
    val itr = src.iterator()
    if (!itr.hasNext())
        return EMPTY_ARRAY

    var i = 0
    var res = arrayOfNulls<Any>(srcLen)
    while (true) {
        res[i++] = itr.next()
        if (i >= res.size) {
            if (!itr.hasNext())
                return res

            // Grow by about half.
            var newCapacity = i * 3 + 1 ushr 1
            // Example: i = 10 gives (31 ushr 1) = 15.
            if (newCapacity <= i) {
                // Not actually growing; must have been overflow.
                if (i < Int.MAX_VALUE - 2)
                    newCapacity = Int.MAX_VALUE - 2
                else
                    throw OutOfMemoryError()
            }
            res = Arrays.copyOf(res, newCapacity)
        } else if (!itr.hasNext())
            // Trims to the number of elements actually read.
            return Arrays.copyOf(res, i)
    }
}

fun fillObjectArray(src: Collection<*>, dst: Array<Any?>): Array<Any?> {
    Objects.requireNonNull(dst)
    val srcLen = src.size
    if (srcLen == 0) {
        // Always null-terminate if possible.
        if (dst.isNotEmpty())
            dst[0] = null
        return dst
    }

    val itr = src.iterator()
    if (!itr.hasNext()) {
        // Always null-terminate if possible.
        if (dst.size > 0)
            dst[0] = null
        return dst
    }

    var i = 0
    // When dst is large enough, it is filled in place and returned.
    var r = if (srcLen <= dst.size) {
        dst
    } else {
        // Allocate a new array of the same component type, sized to the collection.
        java.lang.reflect.Array.newInstance(dst.javaClass.componentType, srcLen)
                as Array<Any?>
    }
    while (true) {
        // Throws ArrayStoreException if an element does not fit the component type of dst.
        r[i++] = itr.next()
        if (i >= r.size) {
            if (!itr.hasNext())
                return r

            // Grow by about half.
            var newCapacity = i * 3 + 1 ushr 1
            if (newCapacity <= i) {
                // Not actually growing; must have been overflow.
                if (i < Int.MAX_VALUE - 2)
                    newCapacity = Int.MAX_VALUE - 2
                else
                    throw OutOfMemoryError()
            }
            r = Arrays.copyOf(r, newCapacity)
        } else if (!itr.hasNext()) {
            // Only a caller-supplied array gets the null marker after the last element. An array
            // allocated here is trimmed instead.
            if (r === dst) {
                // Null-terminate if possible.
                dst[i] = null
                return dst
            }
            // Shrink array to final size.
            return Arrays.copyOf(r, i)
        }
    }
}
