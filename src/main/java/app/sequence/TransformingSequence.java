package app.sequence;

import C6.l_2;

import D6.n_2;

import E6.a_2;

import java.util.Iterator;

/**
 * A lazy view: transformer is applied on each next(), once per element per pass, and results are
 * not cached.
 */
public final class TransformingSequence implements Sequence {
    private final l_2 transformer;

    private final Sequence sequence;

    public TransformingSequence(final Sequence sequence, final l_2 transformer) {
        super();
        n_2.e(sequence, "sequence");
        n_2.e(transformer, "transformer");
        this.sequence = sequence;
        this.transformer = transformer;
    }

    /**
     * These static accessors give the local iterator class access to the private fields.
     */
    public static final Sequence getSequence(final TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final l_2 getTransformer(final TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator iterator() {
        final class TransformingIterator implements Iterator, a_2 {
            /**
             * Every iterator() call starts a new pass over the source, so a once-only source
             * allows only one pass here too.
             */
            private final Iterator iterator = getSequence(TransformingSequence.this).iterator();

            @Override
            public boolean hasNext() {
                return this.iterator.hasNext();
            }

            @Override
            public Object next() {
                return getTransformer(TransformingSequence.this).i(this.iterator.next());
            }

            @Override
            public void remove() {
                // Removal is never supported, even when the source iterator allows it.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new TransformingIterator();
    }
}
