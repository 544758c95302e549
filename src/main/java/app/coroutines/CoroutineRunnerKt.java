package app.coroutines;

import C6.p_2;

import D6.C_2;

import N6.A_2;
import N6.F0_2;
import N6.V0_2;

import S6.K_2;
import S6.z_2;

import o6.o_2;

import s6.e_2;
import s6.i_2;

import u6.h_2;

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
    public static void  runSuspendBlock(p_2 block, Object receiver, e_2 completion) {
        e_2 continuation = h_2.a(completion);

        Object ret;
        try {
            i_2 context = continuation.getContext();
            // The previous value is saved so the finally block restores it even if the block
            // throws.
            Object oldValue = K_2.i(context, null);

            try {
                h_2.b(continuation);

                Object result;
                // Blocks of type u6.a_2 are invoked directly. Others go through t6.b_2.d.
                if (block instanceof u6.a_2) {
                    result = ((p_2) C_2.c(block, 2)).k(receiver, continuation);
                } else {
                    result = t6.b_2.d(block, receiver, continuation);
                }

                ret = result;
            } finally {
                K_2.f(context, oldValue);
            }
        } catch (Throwable exception) {
            o_2.a_2 companion = o_2.w;
            continuation.f(o_2.b(o6.p_2.a(exception)));
            return;
        }

        // On the suspension marker, the block resumes the continuation itself later. Otherwise the
        // result is delivered here, once.
        if (ret != t6.b_2.e()) {
            continuation.f(o_2.b(ret));
        }

    }

    /**
     * Runs the block directly with the scope as its continuation and completes the scope
     * with the result; returns the suspension marker when the block or the scope suspends.
     */
    public static Object executeAndAwait(z_2 scope, Object receiver, p_2 block) {
        Object ret;
        try {
            if (block instanceof u6.a_2) {
                ret = ((p_2) C_2.c(block, 2)).k(receiver, scope);
            } else {
                ret = t6.b_2.d(block, receiver, scope);
            }
        } catch (Throwable t) {
            // A thrown exception becomes a failure value, so the scope completes through i0 just
            // as with a normal result.
            ret = new A_2(t, false, 2, null);
        }

        if (ret == t6.b_2.e()) {
            return t6.b_2.e();
        } else {
            ret = scope.i0(ret);
            if (ret == F0_2.b) {
                return t6.b_2.e();
            } else if (ret instanceof A_2) {
                throw sneakyThrow(((A_2) ret).a);
            } else {
                return F0_2.h(ret);
            }
        }
    }

    /**
     * Like executeAndAwait, but when the scope ends with a cancellation raised for this
     * scope, the block's own result is returned (or its failure rethrown).
     */
    public static Object executeAndAwaitCancellable(z_2 scope, Object receiver, p_2 block) {
        Object ret;
        try {
            if (block instanceof u6.a_2) {
                ret = ((p_2) C_2.c(block, 2)).k(receiver, scope);
            } else {
                ret = t6.b_2.d(block, receiver, scope);
            }
        } catch (Throwable t) {
            ret = new A_2(t, false, 2, null);
        }

        if (ret == t6.b_2.e()) {
            return t6.b_2.e();
        } else {
            Object state = scope.i0(ret);
            if (state == F0_2.b) {
                return t6.b_2.e();
            } else if (state instanceof A_2) {
                Throwable cause = ((A_2) state).a;
                // Other causes, and V0_2 causes whose v is another scope, are rethrown. Only this
                // scope's own cancellation falls through to the block's result.
                if (!(cause instanceof V0_2) || ((V0_2) cause).v != scope) {
                    throw sneakyThrow(cause);
                }

                // ret is the block's own outcome, so a block failure rethrows that throwable
                // rather than the cancellation.
                if (ret instanceof A_2) {
                    throw sneakyThrow(((A_2) ret).a);
                } else {
                    return ret;
                }
            } else {
                return F0_2.h(state);
            }
        }
    }
}
