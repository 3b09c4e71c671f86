// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Objective {
    private final String displayName;
    private final Map<String, Score> scores = new LinkedHashMap<>();
    private DisplaySlot slot;

    Objective(String displayName) { this.displayName = displayName; }

    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public Score getScore(String entry) { return scores.computeIfAbsent(entry, k -> new Score()); }

    List<String> getLines() {
        List<String> lines = new ArrayList<>(List.of(displayName));
        scores.entrySet().stream().sorted((a, b) -> b.getValue().getScore() - a.getValue().getScore())
                .forEach(e -> lines.add(e.getKey()));
        return lines;
    }
}
