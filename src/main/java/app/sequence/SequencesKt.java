package app.sequence;

import C6.a_2;

import D6.n_2;

import java.util.Iterator;

abstract class SequencesKt  extends SequencesBase {
    // Wraps the iterator in a sequence that may be iterated only once.
    public static Sequence asSequence(final Iterator iterator) {
        n_2.e(iterator, "<this>");
        return SequencesKt.constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                // Always hands out the same iterator; constrainOnce limits the sequence to one
                // pass over it.
                return iterator;
            }
        });
    }

    public static Sequence constrainOnce(Sequence sequence) {
        n_2.e(sequence, "<this>");
        // Returns a sequence that is already constrained as it is, to avoid wrapping it twice.
        return sequence instanceof ConstrainedSequence ? sequence : new ConstrainedSequence(sequence);
    }

    public static Sequence generateSequence(final a_2 nextFunction) {
        n_2.e(nextFunction, "nextFunction");
        // The result is constrained to a single iteration. Each element comes from nextFunction
        // alone.
        return constrainOnce(new GeneratingSequence(nextFunction, previous -> nextValue(nextFunction, previous)));
    }

    // Ignores the previous element and asks nextFunction for the next one.
    private static final Object nextValue(a_2 nextFunction, Object it) {
        n_2.e(it, "it");
        return nextFunction.b();
    }
}
