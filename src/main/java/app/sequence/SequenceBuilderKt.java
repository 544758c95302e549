/*
 * Builds lazy sequences from a two-argument coroutine block. Each iterator is a
 * SequenceBuilderIterator whose next step is a coroutine that has been created but not started.
 */
package app.sequence;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.Iterator;

abstract class SequenceBuilderKt {

    public static final Iterator buildIterator(Function2 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        SequenceBuilderIterator iterator = new SequenceBuilderIterator();
        // The same iterator is passed as both the block's receiver and its completion, and the
        // coroutine is only stored here.
        iterator.setNextStep(IntrinsicsKt.createCoroutineUnintercepted(block, iterator, iterator));
        return iterator;
    }

    public static Sequence buildSequence(final Function2 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        return new Sequence() {
            @Override
            public Iterator iterator() {
                // Each call builds a new iterator, so every pass over the sequence reruns block
                // from its start.
                return SequenceBuilderKt.buildIterator(block);
            }
        };
    }
}
