/*
 * Turns a suspending builder block into a pull iterator. setNextStep must supply the block's first
 * step before the first hasNext, because hasNext resumes whatever nextStep holds. Inside the
 * block, yieldValue and collectIterator store what it produced together with its continuation and
 * then suspend. hasNext keeps resuming until an element or a non-empty sub-iterator is ready, or
 * until resumeWith marks the block finished.
 */
package app.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Iterator of a built sequence: resumes the builder block up to its next yield for each element,
 * and is the block's completion, so the block's end ends the iteration.
 */
final class SequenceBuilderIterator extends SequenceCollector implements Iterator, Continuation {
    /**
     * NOT_READY and MANY_NOT_READY mean the block must run or the sub-iterator must be asked; the
     * two READY states hold an element; DONE means the block ended; FAILED is set while the block
     * runs.
     */
    private static final int NOT_READY = 0, MANY_NOT_READY = 1, MANY_READY = 2, READY = 3,
            DONE = 4, FAILED = 5;

    private int state = NOT_READY;
    private Object nextValue;
    private Iterator nextIterator;
    private Continuation nextStep;

    void setNextStep(Continuation nextStep) {
        this.nextStep = nextStep;
    }

    @Override
    public boolean hasNext() {
        while (true) {
            switch (state) {
                case NOT_READY:
                    break;
                case MANY_NOT_READY:
                    if (nextIterator.hasNext()) {
                        state = MANY_READY;
                        return true;
                    }
                    // An exhausted sub-iterator is dropped and the block is resumed for its next
                    // output.
                    nextIterator = null;
                    break;
                case DONE:
                    return false;
                case READY:
                case MANY_READY:
                    return true;
                default:
                    throw new IllegalStateException("Iterator has failed.");
            }
            // If the block throws, FAILED stays and every later call refuses. If it suspends or
            // ends normally, yieldValue, collectIterator or resumeWith has already moved state on
            // before the loop checks it again.
            state = FAILED;
            Continuation step = nextStep;
            // nextStep is cleared before resuming, so a continuation is never resumed twice.
            nextStep = null;
            step.resumeWith(Unit.INSTANCE);
        }
    }

    @Override
    public Object next() {
        switch (state) {
            case NOT_READY:
            case MANY_NOT_READY:
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Once hasNext has reached a READY state, the recursive call takes the matching
                // branch below.
                return next();
            case MANY_READY:
                state = MANY_NOT_READY;
                return nextIterator.next();
            case READY:
                state = NOT_READY;
                Object result = nextValue;
                // nextValue is cleared so the iterator stops referring to an element it has
                // already handed out.
                nextValue = null;
                return result;
            case DONE:
                throw new NoSuchElementException();
            default:
                throw new IllegalStateException("Iterator has failed.");
        }
    }

    @Override
    public Object yieldValue(Object value, Continuation continuation) {
        nextValue = value;
        state = READY;
        nextStep = continuation;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public Object collectIterator(Iterator iterator, Continuation continuation) {
        // An empty iterator returns Unit without suspending, so the block carries straight on and
        // hasNext never waits on a sub-iterator with nothing in it.
        if (!iterator.hasNext()) {
            return Unit.INSTANCE;
        }
        nextIterator = iterator;
        state = MANY_NOT_READY;
        nextStep = continuation;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public void resumeWith(Object result) {
        // A failed result rethrows its exception out of the hasNext that resumed the block, which
        // leaves state at FAILED.
        ResultKt.throwOnFailure(result);
        state = DONE;
    }

    @Override
    public CoroutineContext getContext() {
        // With no dispatcher in the context, the block runs on the caller's thread, inside
        // hasNext.
        return EmptyCoroutineContext.INSTANCE;
    }
}
