/*
 * Contract for items that expose a score, a description and a two-state readiness enum.
 */
package model;

public interface Item {
    int getScore();
    String getDescription();

    enum ReadyState {NOT_READY, READY}
}
