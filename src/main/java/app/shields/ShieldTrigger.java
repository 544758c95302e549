/*
 * Two causes of a mistake-shield prompt: a wrong answer or a timeout.
 */
package app.shields;

/** What brought up a mistake-shield prompt. */
public enum ShieldTrigger {
    WRONG_ANSWER,
    TIMEOUT
}
