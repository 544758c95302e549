/*
 * Tests three ways of running a suspend block and checks each hands the block's return value back.
 * runSuspendBlock and startCoroutine report through the completion continuation. executeAndAwait
 * on a ScopeCoroutine returns the value directly. The completion stores whatever result it
 * receives in delivered. Each assertion reads that field straight after the call, because these
 * blocks finish synchronously.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.ScopeCoroutine;
import org.junit.Test;

public class CoroutineStartTest {
    private Object delivered;

    private final Continuation completion = new Continuation() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            delivered = result;
        }
    };

    /**
     * The block ignores its continuation and returns a plain value, so it completes without
     * suspending.
     */
    private final Function2 greet = (receiver, continuation) -> "hello " + receiver;

    @Test
    public void blockResultIsDeliveredToTheCompletion() {
        CoroutineRunnerKt.runSuspendBlock(greet, "undispatched", completion);
        assertEquals("hello undispatched", delivered);

        CoroutineStartKt.startCoroutine(greet, "intercepted", completion);
        assertEquals("hello intercepted", delivered);

        ScopeCoroutine scope = new ScopeCoroutine(EmptyCoroutineContext.INSTANCE, completion);
        // Unlike the other two calls, executeAndAwait returns the block's value to the caller
        // instead of going through completion.
        assertEquals("hello scope", CoroutineRunnerKt.executeAndAwait(scope, "scope", greet));
    }

    @Test
    public void blockFailureIsDeliveredNotThrown() {
        Function2 failing = (receiver, continuation) -> {
            throw new IllegalStateException("boom");
        };
        // The thrown exception reaches completion as a failure result rather than escaping this
        // call. ResultKt.throwOnFailure rethrows it.
        CoroutineRunnerKt.runSuspendBlock(failing, null, completion);
        assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(delivered));
    }
}
