// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class Scoreboard {
    private final List<Objective> objectives = new ArrayList<>();

    /**
     * Repeated names are accepted; Bukkit throws IllegalArgumentException.
     */
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        Objective o = new Objective(displayName);
        objectives.add(o);
        return o;
    }

    /** The sidebar's title, then its lines, highest score first; empty when nothing is shown there. */
    public List<String> getSidebar() {
        List<String> lines = new ArrayList<>();
        for (Objective o : objectives) if (o.getDisplaySlot() == DisplaySlot.SIDEBAR) lines.addAll(o.getLines());
        return lines;
    }
}
