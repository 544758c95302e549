/*
 * Tests SequenceBase. A generator sequence is mapped lazily and joined with a limit, and it can
 * then be iterated only once. A builder sequence yields the values of a nested iterator and starts
 * again on every new iterator.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class SequenceTest {

    @Test
    public void generatedSequenceIsMappedAndJoinedOnce() {
        int[] counter = {0};
        // The generator returns 1 to 4 and then null, which ends the sequence.
        Sequence numbers = SequenceBase.generateSequence(() -> ++counter[0] <= 4 ? counter[0] : null);
        Sequence squares = SequenceBase.map(numbers, n -> (Integer) n * (Integer) n);

        // A limit of 2 keeps two squares, 1 and 4, and adds the "..." truncation marker inside the
        // prefix and postfix.
        assertEquals("[1; 4; ...]",
                SequenceBase.joinToString(squares, "; ", "[", "]", 2, "...", null));
        // The generator sequence has already been iterated by the join, so a second pass throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> SequenceBase.toList(squares));
    }

    @Test
    public void builtSequenceYieldsItsValuesOnEveryPass() {
        // The block calls collect on its scope with a sequence over "a" and "b", passing its own
        // continuation on to it.
        Function2 block = (scope, continuation) -> ((SequenceCollector) scope).collect(
                SequenceBase.asSequence(Arrays.asList("a", "b").iterator()),
                (Continuation) continuation);
        Sequence built = SequenceBase.buildSequence(block);

        assertEquals(Arrays.asList("a", "b"), SequenceBase.toList(built));
        // A new iterator restarts the block, so it yields "a" again.
        Iterator again = built.iterator();
        assertEquals("a", again.next());
    }
}
