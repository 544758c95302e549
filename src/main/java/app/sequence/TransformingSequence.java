/*
 * Maps a sequence lazily. Each iterator call opens a new iterator on the source and applies
 * transformer to each element as next returns it. The static getters give the local iterator class
 * access to both fields. The iterator rejects removal.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class TransformingSequence implements Sequence {
    private final Function1 transformer;

    private final Sequence sequence;

    public TransformingSequence(final Sequence sequence, final Function1 transformer) {
        super();
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = sequence;
        this.transformer = transformer;
    }

    public static final Sequence getSequence(final TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final Function1 getTransformer(final TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator iterator() {
        // KMappedMarker marks the iterator as read-only when it is seen from Kotlin.
        final class TransformingIterator implements Iterator, KMappedMarker {
            /**
             * A fresh source iterator is opened for each TransformingIterator, so this sequence
             * can be iterated as often as its source.
             */
            private final Iterator iterator = getSequence(TransformingSequence.this).iterator();

            @Override
            public boolean hasNext() {
                return this.iterator.hasNext();
            }

            @Override
            public Object next() {
                // transformer runs exactly once per next call, and hasNext never invokes it.
                return getTransformer(TransformingSequence.this).invoke(this.iterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new TransformingIterator();
    }
}
