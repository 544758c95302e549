/*
 * Label for an ad slot that does not change once built; the factory stamps each one with the
 * current time, so ids of the same slot differ when they are made in different milliseconds.
 */
package placement;

/**
 * Where an interstitial would appear (a level, a result or a restart of a game), for frequency
 * control and logging.
 */
public class AdPlacement {
    private final String type;
    private final String gameId;
    private final long timestampMillis;

    public AdPlacement(String type, String gameId, long timestampMillis) {
        this.type = type;
        this.gameId = gameId;
        this.timestampMillis = timestampMillis;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        // Example: type level_2, game quiz and time 1000 give level_2@quiz#1000.
        return type + "@" + gameId + "#" + timestampMillis;
    }

    public static class AdPlacementFactory {
        public static AdPlacement createPlacement(String gameId, String placementId, int gameIndex) {
            // A null placementId drops that part: game index 3 gives level_3, and placement id
            // boss gives level_boss_3.
            String type = placementId != null ? "level_" + placementId + "_" + gameIndex : "level_" + gameIndex;
            return new AdPlacement(type, gameId, System.currentTimeMillis());
        }

        public static AdPlacement createResultPlacement(String gameId, int gameIndex) {
            return new AdPlacement("result_" + gameIndex, gameId, System.currentTimeMillis());
        }
    }
}
