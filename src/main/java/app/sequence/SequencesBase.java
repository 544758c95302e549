package app.sequence;

/** Next part of the sequence helpers chain: the built-sequence helpers of SequenceBuilderKt. */
abstract class SequencesBase extends SequenceBuilderKt {
}
