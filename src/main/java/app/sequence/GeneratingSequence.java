/*
 * Makes a lazy sequence from a seed function and a step function. Each iterator() call starts
 * afresh, calling the seed once and then the step on the element last produced, and it stops at
 * the first null either returns.
 */
package app.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Elements start with getInitialValue and go on with getNextValue of the previous element, until
 * either gives null.
 */
final class GeneratingSequence implements Sequence {
    private final Function0 getInitialValue;
    private final Function1 getNextValue;

    GeneratingSequence(Function0 getInitialValue, Function1 getNextValue) {
        this.getInitialValue = getInitialValue;
        this.getNextValue = getNextValue;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private Object nextItem;
            // -2: nothing computed yet, -1: next unknown, 0: done, 1: nextItem ready
            private int nextState = -2;

            private void calcNext() {
                // Example: the seed gives 1 and the step adds 1 up to 3, then gives null; the
                // iterator yields 1, 2, 3, and then hasNext is false. The step reads the previous
                // element, which is still in nextItem.
                nextItem = nextState == -2 ? getInitialValue.invoke() : getNextValue.invoke(nextItem);
                nextState = nextItem == null ? 0 : 1;
            }

            @Override
            public boolean hasNext() {
                // hasNext computes only in states -2 and -1, so calling it repeatedly while an
                // item is ready or the sequence is done does no extra work.
                if (nextState < 0) {
                    calcNext();
                }
                return nextState == 1;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // The state is set to -1 rather than -2, so the next hasNext runs the step on the
                // item just returned instead of calling the seed again.
                nextState = -1;
                return nextItem;
            }
        };
    }
}
