package app.sequence;

import java.util.Iterator;

import o6.v_2;

public abstract class  SequenceCollector {
    public final Object collect(Sequence sequence, final s6.e_2 completion) {
        final Object result = this.collectIterator(sequence.iterator(), completion);
        // The collector's result is returned only when it equals t6.b_2.e(); any other result
        // becomes v_2.a.
        return result == t6.b_2.e() ? result : v_2.a;
    }

    public abstract Object collectIterator(Iterator iterator, final s6.e_2 completion);

    public abstract Object yieldValue(Object value, s6.e_2 continuation);
}
