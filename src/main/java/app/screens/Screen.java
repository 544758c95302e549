/*
 * Names the screens reported in analytics events; only the task list exists.
 */
package app.screens;

/** The screens named in analytics events. */
public enum Screen {
    TASK_LIST
}
