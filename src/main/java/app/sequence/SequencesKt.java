/*
 * Makes single-use sequences. asSequence wraps an existing iterator, and generateSequence draws
 * each value from a no-argument function. Both results pass through constrainOnce, which wraps a
 * sequence in a ConstrainedSequence.
 */
package app.sequence;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

abstract class SequencesKt  extends SequencesBase {
    // Wraps the iterator in a sequence that may be iterated only once.
    public static Sequence asSequence(final Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return SequencesKt.constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    public static Sequence constrainOnce(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already constrained is returned as it is, so repeated calls do not
        // stack wrappers.
        return sequence instanceof ConstrainedSequence ? sequence : new ConstrainedSequence(sequence);
    }

    public static Sequence generateSequence(final Function0 nextFunction) {
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
        // The lambda hands each previous element to nextValue and uses its result as the next
        // element.
        return constrainOnce(new GeneratingSequence(nextFunction, previous -> nextValue(nextFunction, previous)));
    }

    // Ignores the previous element and asks nextFunction for the next one.
    private static final Object nextValue(Function0 nextFunction, Object it) {
        // A null previous element fails this check with an exception before nextFunction is
        // called.
        Intrinsics.checkNotNullParameter(it, "it");
        return nextFunction.invoke();
    }
}
