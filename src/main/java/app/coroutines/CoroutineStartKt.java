package app.coroutines;

import S6.i_2;
import o6.o_2;
import o6.p_2;
import o6.v_2;
import s6.e_2;

/**
 * Starts a coroutine through its intercepted continuation; a failure while starting
 * is passed to the completion continuation and then rethrown.
 */

public abstract class CoroutineStartKt {

    /**
     * The completion receives the failure first, then the same throwable is rethrown, so both the
     * completion and the caller see it.
     */
    private static void resumeWithException(e_2 completion, Throwable exception) {
        try {
            o_2.a_2 companion = o_2.w;
            completion.f(o_2.b(p_2.a(exception)));
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A throwable from creating, intercepting or resuming the continuation goes to
     * resumeWithException.
     */
    public static void startCoroutine(C6.p_2 block, Object receiver, e_2 completion) {

        try {
            e_2 created = t6.b_2.a(block, receiver, completion);
            e_2 intercepted = t6.b_2.c(created);
            o_2.a_2 companion = o_2.w;
            i_2.b(intercepted, o_2.b(v_2.a));
        } catch(Throwable failedException) {
            resumeWithException(completion, failedException);
        }
    }

    /** Resumes the intercepted form of an already created continuation. */
    public static void startCoroutineFromBlock(e_2 block, e_2 completion) {
        try {
            e_2 intercepted = t6.b_2.c(block);
            o_2.a_2 companion = o_2.w;
            i_2.b(intercepted, o_2.b(v_2.a));
        } catch(Throwable failedException) {
            resumeWithException(completion, failedException);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
