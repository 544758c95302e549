package app.sequence;

/** Next part of the sequence helpers chain: the helpers of SequencesKt. */
abstract class SequenceOpsBase extends SequencesKt {
}
