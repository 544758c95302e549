/*
 * Both entry points get a continuation, wrap it through intercepted so it runs on the context's
 * dispatcher, and start it by resuming once with Unit through resumeCancellableWith. Any throwable
 * from that setup goes to resumeWithException, which passes it to the completion and then rethrows
 * it to the caller.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

/**
 * Starts a coroutine through its intercepted continuation; a failure while starting
 * is passed to the completion continuation and then rethrown.
 */

public abstract class CoroutineStartKt {

    /**
     * The throw inside the try is caught by its own catch and passed to sneakyThrow, so a checked
     * Throwable escapes without a throws clause. If resumeWith itself throws, that exception is
     * rethrown instead of the original one.
     */
    private static void resumeWithException(Continuation completion, Throwable exception) {
        try {
            completion.resumeWith(ResultKt.createFailure(exception));
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * createCoroutineUnintercepted only builds the continuation for block with its receiver;
     * nothing runs until the Unit resume below.
     */
    public static void startCoroutine(Function2 block, Object receiver, Continuation completion) {

        try {
            Continuation created = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
            Continuation intercepted = IntrinsicsKt.intercepted(created);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch(Throwable failedException) {
            resumeWithException(completion, failedException);
        }
    }

    /** Resumes the intercepted form of an already created continuation. */
    public static void startCoroutineFromBlock(Continuation block, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(block);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch(Throwable failedException) {
            resumeWithException(completion, failedException);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original object is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
