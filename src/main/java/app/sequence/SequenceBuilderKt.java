package app.sequence;

import C6.p_2;

import D6.n_2;

import java.util.Iterator;

abstract class SequenceBuilderKt {

    public static final Iterator buildIterator(p_2 block) {
        n_2.e(block, "block");
        SequenceBuilderIterator iterator = new SequenceBuilderIterator();
        // The iterator is passed as both arguments alongside block when its next step is set.
        iterator.setNextStep(t6.b_2.a(block, iterator, iterator));
        return iterator;
    }

    /**
     * Each iterator() call builds a new iterator from block, so the sequence can be iterated many
     * times.
     */
    public static Sequence buildSequence(final p_2 block) {
        n_2.e(block, "block");
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return SequenceBuilderKt.buildIterator(block);
            }
        };
    }
}
