package app.sequence;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class  SequenceCollector {
    public final Object collect(Sequence sequence, final Continuation completion) {
        final Object result = this.collectIterator(sequence.iterator(), completion);
        // The collector's result is returned only when it is the suspension marker; any other
        // result becomes Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public abstract Object collectIterator(Iterator iterator, final Continuation completion);

    public abstract Object yieldValue(Object value, Continuation continuation);
}
