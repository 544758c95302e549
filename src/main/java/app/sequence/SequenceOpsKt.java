/*
 * Provides static sequence helpers for joining elements into text, mapping lazily and collecting
 * into a list. joinToString$default fills omitted arguments from a bit mask and calls
 * joinToString. joinToString in turn fills a StringBuilder through joinTo. map only wraps the
 * sequence in a TransformingSequence, while toList drains a single iterator.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

abstract class SequenceOpsKt extends SequenceOpsBase {
    public static final String joinToString(final Sequence sequence, final CharSequence separator, final CharSequence prefix, final CharSequence postfix, final int limit, final CharSequence truncated,  final Function1 transform) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(separator, "separator");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        Intrinsics.checkNotNullParameter(postfix, "postfix");
        Intrinsics.checkNotNullParameter(truncated, "truncated");
        Appendable buffer = new StringBuilder();
        // StringBuilder implements Appendable, so joinTo appends straight into it and the text is
        // taken with toString afterwards.
        return joinTo(sequence, buffer, separator, prefix, postfix, limit, truncated, transform).toString();
    }

    // Bits of mask select which arguments fall back to their defaults.
    public static String joinToString$default(final Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object handler) {
        if ((mask & 1) != 0) {
            separator = ", ";
        }

        if ((mask & 2) != 0) {
            prefix = "";
        }

        if ((mask & 4) != 0) {
            postfix = "";
        }

        if ((mask & 8) != 0) {
            // A negative limit disables truncation, because both limit checks in joinTo require
            // limit >= 0.
            limit = -1;
        }

        if ((mask & 16) != 0) {
            truncated = "...";
        }

        if ((mask & 32) != 0) {
            // transform is passed to StringsKt.appendElement as null when defaulted.
            transform = null;
        }

        return joinToString(sequence, separator, prefix, postfix, limit, truncated, transform);
    }

    /** Appends string representation of each element in this sequence to the given [buffer] and returns it. */
    public static final Appendable joinTo(final Sequence sequence, final Appendable buffer, final CharSequence separator, final CharSequence prefix, final CharSequence postfix, final int limit, final CharSequence truncated, final Function1 transform) {
        try {
            Intrinsics.checkNotNullParameter(sequence, "<this>");
            Intrinsics.checkNotNullParameter(buffer, "buffer");
            Intrinsics.checkNotNullParameter(separator, "separator");
            Intrinsics.checkNotNullParameter(prefix, "prefix");
            Intrinsics.checkNotNullParameter(postfix, "postfix");
            Intrinsics.checkNotNullParameter(truncated, "truncated");
            buffer.append(prefix);
            int count = 0;
            final Iterator iterator = sequence.iterator();

            while (iterator.hasNext()) {
                final Object element = iterator.next();

                // The separator is appended before the limit check. Example: with limit 2,
                // separator ", " and elements a, b, c, the third pass appends ", " and then
                // breaks, giving "a, b, ..." once truncated is added.
                if (++count > 1) {
                    buffer.append(separator);
                }

                // With limit 0, the first element breaks out before any separator, so a non-empty
                // sequence yields prefix, truncated and postfix, and an empty one yields prefix
                // and postfix.
                if (limit >= 0) {
                    if (count > limit) {
                        break;
                    }
                }

                StringsKt.appendElement(buffer, element, transform);
            }

            if (limit >= 0) {
                // count can exceed limit only after the loop broke early, so truncated is appended
                // only when elements were dropped.
                if (count > limit) {
                    buffer.append(truncated);
                }
            }

            buffer.append(postfix);
            return buffer;
        } catch (Throwable thrown) {
            // sneakyThrow never returns, and the throw keyword tells the compiler this path ends.
            // A checked IOException from append therefore leaves unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a sequence containing the results of applying the given [transform] function
     * to each element in the original sequence.
     */
    public static Sequence map(final Sequence sequence, final Function1 transform) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");
        // Nothing is iterated here; transform runs only as the returned sequence is consumed.
        return new TransformingSequence(sequence, transform);
    }

    public static List toList(final Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Iterator iterator = sequence.iterator();
        // Empty and one-element inputs return CollectionsKt lists; only two or more elements build an
        // ArrayList.
        if (!iterator.hasNext()) {
            // The early returns keep allocation to the empty and singleton lists from
            // CollectionsKt.
            return CollectionsKt.emptyList();
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf(first);
        }
        // The ArrayList is built only once a second element is known to exist.
        ArrayList list = new ArrayList<>();
        list.add(first);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    // Rethrows checked exceptions from Appendable without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged
        // without a throws clause on callers.
        throw (T) thrown;
    }
}
