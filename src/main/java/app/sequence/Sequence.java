/*
 * Declares a sequence as anything that can hand out an iterator.
 */
package app.sequence;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}
