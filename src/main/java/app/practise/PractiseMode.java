package app.practise;

/** The rules a session runs by: what ends it and what a miss costs. */
public enum PractiseMode {
    Practise, NoOfCorrect, LastQuestions, LastTime, NoOfMax, MaximumPoints, MaxScore, CountDown
}
