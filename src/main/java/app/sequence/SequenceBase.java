/*
 * Public abstract type that inherits the static helpers of SequenceOpsKt.
 */
package app.sequence;

public abstract class SequenceBase  extends SequenceOpsKt {
}
