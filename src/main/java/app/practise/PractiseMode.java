/*
 * Lists the session kinds; PractiseModel.getMode yields only Practise or NoOfCorrect.
 */
package app.practise;

/** The kind of practice session: how it ends and what a miss costs. */
public enum PractiseMode {
    Practise,
    NoOfCorrect,
    LastQuestions,
    LastTime,
    NoOfMax,
    MaximumPoints,
    MaxScore,
    CountDown
}
