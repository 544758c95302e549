package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.TimeoutCancellationException;

import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

public abstract class CoroutineRunnerKt {

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }



    /**
     * Failures are never thrown to the caller. Any throwable, including one from restoring the
     * context, is delivered to the continuation.
     */
    public static void  runSuspendBlock(Function2 block, Object receiver, Continuation completion) {
        Continuation continuation = DebugProbesKt.probeCoroutineCreated(completion);

        Object ret;
        try {
            CoroutineContext context = continuation.getContext();
            // The previous value is saved so the finally block restores it even if the block
            // throws.
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);

            try {
                DebugProbesKt.probeCoroutineResumed(continuation);

                Object result;
                // Blocks of type BaseContinuationImpl are invoked directly. Others go through
                // IntrinsicsKt.wrapWithContinuationImpl.
                if (block instanceof BaseContinuationImpl) {
                    result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, continuation);
                } else {
                    result = IntrinsicsKt.wrapWithContinuationImpl(block, receiver, continuation);
                }

                ret = result;
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable exception) {
            continuation.resumeWith(ResultKt.createFailure(exception));
            return;
        }

        // On the suspension marker, the block resumes the continuation itself later. Otherwise the
        // result is delivered here, once.
        if (ret != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            continuation.resumeWith(ret);
        }

    }

    /**
     * Runs the block directly with the scope as its continuation and completes the scope
     * with the result; returns the suspension marker when the block or the scope suspends.
     */
    public static Object executeAndAwait(ScopeCoroutine scope, Object receiver, Function2 block) {
        Object ret;
        try {
            if (block instanceof BaseContinuationImpl) {
                ret = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
            } else {
                ret = IntrinsicsKt.wrapWithContinuationImpl(block, receiver, scope);
            }
        } catch (Throwable t) {
            // A thrown exception becomes a failure value, so the scope completes through makeCompletingOnce just
            // as with a normal result.
            ret = new CompletedExceptionally(t, false);
        }

        if (ret == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        } else {
            ret = scope.makeCompletingOnce$kotlinx_coroutines_core(ret);
            if (ret == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            } else if (ret instanceof CompletedExceptionally) {
                throw sneakyThrow(((CompletedExceptionally) ret).cause);
            } else {
                return JobSupportKt.unboxState(ret);
            }
        }
    }

    /**
     * Like executeAndAwait, but when the scope ends with a cancellation raised for this
     * scope, the block's own result is returned (or its failure rethrown).
     */
    public static Object executeAndAwaitCancellable(ScopeCoroutine scope, Object receiver, Function2 block) {
        Object ret;
        try {
            if (block instanceof BaseContinuationImpl) {
                ret = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
            } else {
                ret = IntrinsicsKt.wrapWithContinuationImpl(block, receiver, scope);
            }
        } catch (Throwable t) {
            ret = new CompletedExceptionally(t, false);
        }

        if (ret == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        } else {
            Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(ret);
            if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            } else if (state instanceof CompletedExceptionally) {
                Throwable cause = ((CompletedExceptionally) state).cause;
                // Other causes, and timeout causes whose coroutine is another scope, are rethrown. Only this
                // scope's own cancellation falls through to the block's result.
                if (!(cause instanceof TimeoutCancellationException) || ((TimeoutCancellationException) cause).coroutine != scope) {
                    throw sneakyThrow(cause);
                }

                // ret is the block's own outcome, so a block failure rethrows that throwable
                // rather than the cancellation.
                if (ret instanceof CompletedExceptionally) {
                    throw sneakyThrow(((CompletedExceptionally) ret).cause);
                } else {
                    return ret;
                }
            } else {
                return JobSupportKt.unboxState(state);
            }
        }
    }
}
