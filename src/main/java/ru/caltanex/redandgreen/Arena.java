/*
 * Runs one red-light/green-light match. Players join a lobby, a 30-second countdown starts the
 * game, and two timers then drive it: a once-a-second clock that counts down and redraws sidebars,
 * and a self-rescheduling color task that cycles green, a half-second warning, and red. Membership
 * lives in three lists: everyone joined, UUIDs that reached the finish, and UUIDs being shot by
 * guards. A joined player in neither of the last two counts as alive. stopGame resets the state,
 * cancels both timers and sends everyone to the return point.
 */
package ru.caltanex.redandgreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.util.Vector;

public class Arena {
    private final RedAndGreenPlugin plugin;
    private final String name;
    private final List<Player> players = new ArrayList<>();
    /**
     * UUIDs of players who reached the finish; they stay in players but no longer count as alive.
     */
    private final List<UUID> winners = new ArrayList<>();
    /**
     * UUIDs of players the guards are shooting; executePlayer's repeating task keeps firing only
     * while the UUID stays here.
     */
    private final List<UUID> executing = new ArrayList<>();

    public enum GameState { WAITING, STARTING, PLAYING }
    /**
     * WARNING lasts 10 ticks between GREEN and RED; the sidebar shows it as red text, since only
     * GREEN maps to the green label.
     */
    public enum ColorState { GREEN, WARNING, RED }

    private GameState state = GameState.WAITING;
    private ColorState color = ColorState.GREEN;

    private Location spawnLoc, dz1, dz2, wz1, wz2;
    /**
     * Seconds left in the match, decremented once per gameTask run and shown on the sidebar.
     */
    private int timeLeft;
    /**
     * Both task handles are kept so stopGame can cancel them.
     */
    private BukkitRunnable gameTask;
    private BukkitRunnable colorTask;

    public Arena(RedAndGreenPlugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
        loadLocations();
    }

    /**
     * Each location is read from arenas.<name>.<key> in the arenas config; startGame and isInZone
     * both handle a null location.
     */
    private void loadLocations() {
        ConfigManager cm = plugin.getConfigManager();
        FileConfiguration cfg = cm.getArenasConfig();
        String path = "arenas." + name;
        this.spawnLoc = cm.getLocation(path + ".spawn", cfg);
        this.dz1 = cm.getLocation(path + ".deathzone.pos1", cfg);
        this.dz2 = cm.getLocation(path + ".deathzone.pos2", cfg);
        this.wz1 = cm.getLocation(path + ".winzone.pos1", cfg);
        this.wz2 = cm.getLocation(path + ".winzone.pos2", cfg);
    }

    /**
     * Joining works only before the match starts. The player is teleported to the given lobby, has
     * their inventory cleared and gets a named red bed in hotbar slot 8, the last one.
     */
    public void addPlayer(Player p, Location lobby) {
        if (state != GameState.WAITING && state != GameState.STARTING) {
            p.sendMessage("§cИгра уже идет!");
            return;
        }
        if (lobby == null) {
            p.sendMessage("§cТочка лобби не установлена!");
            return;
        }
        players.add(p);
        p.teleport(lobby);
        p.getInventory().clear();

        ItemStack bed = new ItemStack(Material.RED_BED);
        ItemMeta meta = bed.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§cВыйти (ПКМ)");
            bed.setItemMeta(meta);
        }
        p.getInventory().setItem(8, bed);

        broadcast("§e" + p.getName() + " присоединился (" + players.size() + ")");
    }

    /**
     * Drops the player from all three lists, gives them a blank scoreboard and teleports them to
     * the return location if one is configured; eliminatePlayer relies on this too.
     */
    public void removePlayer(Player p) {
        players.remove(p);
        winners.remove(p.getUniqueId());
        executing.remove(p.getUniqueId());
        p.getInventory().clear();

        ScoreboardManager sm = Bukkit.getScoreboardManager();
        p.setScoreboard(sm.getNewScoreboard());

        Location ret = plugin.getConfigManager().getLocation("return", plugin.getConfigManager().getArenasConfig());
        if (ret != null) p.teleport(ret);

        // Leaving mid-match can empty the alive set; without this check the timers would keep
        // running with nobody left to end the game. Once time is up, the match also waits until
        // the guards are done with everyone being shot.
        if (state == GameState.PLAYING && getAlivePlayersCount() == 0 && (timeLeft > 0 || executing.isEmpty())) {
            stopGame(false);
        }
    }

    /**
     * Only a call made in WAITING starts a countdown, and switching to STARTING keeps
     * ArenaManager's poll from starting a second one. The task runs every 20 ticks, first at tick
     * 0.
     */
    public void startLobbyCountdown() {
        if (state != GameState.WAITING) return;
        state = GameState.STARTING;
        broadcast("§aИгра начнется через 30 секунд!");

        new BukkitRunnable() {
            int countdown = 30;
            @Override
            public void run() {
                // The player count is rechecked each second against min-players (default 2);
                // dropping back to WAITING lets the poll start a fresh countdown later.
                if (players.size() < plugin.getConfig().getInt("min-players", 2)) {
                    state = GameState.WAITING;
                    broadcast("§cНедостаточно игроков, отсчет отменен.");
                    this.cancel();
                    return;
                }
                // countdown begins at 30 and drops after each run, so lines print for 5 down to 1
                // and startGame fires on the 31st run, about 30 seconds after the call.
                if (countdown == 0) {
                    startGame();
                    this.cancel();
                    return;
                }
                if (countdown <= 5) broadcast("§eСтарт через " + countdown + "...");
                countdown--;
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    private void startGame() {
        // Without a spawn point the arena goes back to WAITING with players still in the lobby, so
        // the poll may start the countdown again.
        if (spawnLoc == null) {
            broadcast("§cТочка спавна не установлена, игра отменена!");
            state = GameState.WAITING;
            return;
        }

        state = GameState.PLAYING;
        color = ColorState.GREEN;
        // Clearing both lists makes every joined player alive again.
        winners.clear();
        executing.clear();

        // A per-arena arenas.<name>.time overrides the global default-time, which itself defaults
        // to 60 seconds.
        timeLeft = plugin.getConfigManager().getArenasConfig().getInt("arenas." + name + ".time", plugin.getConfig().getInt("default-time", 60));

        for (Player p : players) {
            p.getInventory().clear();
            p.teleport(spawnLoc);
            p.sendTitle("§aИГРА НАЧАЛАСЬ", "§fЗеленый свет - беги!", 10, 40, 10);
        }

        startGameTimer();
        scheduleNextColor();
    }

    /**
     * Runs every 20 ticks. While time remains it redraws and then decrements, so the first sidebar
     * shows the full time, for example 60. At zero, each run sends remaining alive players to
     * executePlayer and stops the match only once nobody is alive or being shot; until stopGame
     * cancels it, the task keeps firing.
     */
    private void startGameTimer() {
        gameTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (timeLeft <= 0) {
                    for (Player p : players) {
                        if (!winners.contains(p.getUniqueId()) && !executing.contains(p.getUniqueId())) {
                            executePlayer(p, "Время вышло!");
                        }
                    }
                    if (getAlivePlayersCount() == 0 && executing.isEmpty()) stopGame(false);
                    return;
                }
                updateScoreboards();
                timeLeft--;
            }
        };
        gameTask.runTaskTimer(plugin, 0, 20);
    }

    /**
     * Each call builds a new scoreboard per player. Scores 4 to 0 order the lines top to bottom,
     * and the "§1" entry holds only a color code, so it shows as an empty spacer line.
     */
    private void updateScoreboards() {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        String colorText = (color == ColorState.GREEN) ? "§aЗЕЛЕНЫЙ" : "§cКРАСНЫЙ";
        for (Player p : players) {
            Scoreboard board = manager.getNewScoreboard();
            Objective obj = board.registerNewObjective("rag", "dummy", "§e§lRedAndGreen");
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);
            obj.getScore("§1").setScore(4);
            obj.getScore("§fАрена: §e" + name).setScore(3);
            obj.getScore("§fЖивых: §b" + getAlivePlayersCount()).setScore(2);
            obj.getScore("§fЦвет: " + colorText).setScore(1);
            obj.getScore("§fОсталось: §a" + timeLeft + "с").setScore(0);
            p.setScoreboard(board);
        }
    }

    /**
     * Every color switch calls this again, so the cycle continues until the state leaves PLAYING.
     */
    private void scheduleNextColor() {
        if (state != GameState.PLAYING) return;

        int min = plugin.getConfigManager().getArenasConfig().getInt("arenas." + name + ".colortime.min", plugin.getConfig().getInt("color-min", 5));
        int max = plugin.getConfigManager().getArenasConfig().getInt("arenas." + name + ".colortime.max", plugin.getConfig().getInt("color-max", 15));
        // Picks a whole-second delay in [min, max]. With the defaults 5 and 15, Math.random() * 11
        // floors to 0..10, giving 5..15 seconds.
        int delay = min + (int)(Math.random() * (max - min + 1));

        colorTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (state != GameState.PLAYING) return;

                // From GREEN the light goes to WARNING and, 10 ticks later, to RED if the match is
                // still on; from any other color it returns to GREEN. The RED step does not redraw
                // the sidebar, because WARNING already shows as red.
                if (color == ColorState.GREEN) {
                    color = ColorState.WARNING;
                    for (Player p : players) p.sendTitle("§cВНИМАНИЕ", "§fСейчас будет красный!", 0, 20, 0);
                    updateScoreboards();

                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (state == GameState.PLAYING) {
                            color = ColorState.RED;
                            for (Player p : players) p.sendTitle("§4КРАСНЫЙ СВЕТ", "§fЗамри!", 0, 40, 10);
                        }
                    }, 10);
                } else {
                    color = ColorState.GREEN;
                    for (Player p : players) p.sendTitle("§aЗЕЛЕНЫЙ СВЕТ", "§fМожно бежать!", 5, 40, 10);
                    updateScoreboards();
                }
                scheduleNextColor();
            }
        };
        // The 20L makes the seconds-to-ticks product a long, as the scheduler expects.
        colorTask.runTaskLater(plugin, delay * 20L);
    }

    /**
     * Players already being shot or already finished are ignored, so volleys never stack. Every 10
     * ticks, while the player is online, still listed and the match is PLAYING, a roll above
     * miss-chance (default 0.3, so a 70% hit rate) drops an arrow from 3 blocks up and deals 6
     * damage. A miss spawns an arrow up to 1.5 blocks off with spread 10 and plays a shot sound.
     * The task cancels itself once any condition fails, for example after removePlayer or stopGame
     * clears the UUID.
     */
    public void executePlayer(Player p, String reason) {
        if (executing.contains(p.getUniqueId()) || winners.contains(p.getUniqueId())) return;
        executing.add(p.getUniqueId());
        p.sendMessage("§c" + reason + " В вас стреляют охранники!");

        new BukkitRunnable() {
            @Override
            public void run() {
                if (p.isOnline() && executing.contains(p.getUniqueId()) && state == GameState.PLAYING) {
                    double missChance = plugin.getConfig().getDouble("miss-chance", 0.3);
                    if (Math.random() > missChance) {
                        p.getWorld().spawnArrow(p.getLocation().add(0, 3, 0), new Vector(0, -1, 0), 2.0f, 0.0f);
                        p.damage(6.0);
                    } else {
                        p.getWorld().spawnArrow(p.getLocation().add(Math.random()*3-1.5, 3, Math.random()*3-1.5), new Vector(0, -1, 0), 2.0f, 10.0f);
                        p.playSound(p.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1f);
                    }
                } else {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 10);
    }

    /**
     * Because removePlayer runs first, the title arrives after the teleport and the broadcast no
     * longer reaches the eliminated player.
     */
    public void eliminatePlayer(Player p) {
        removePlayer(p);
        p.sendTitle("§cВЫ ПРОИГРАЛИ", "§fВас ликвидировали", 10, 60, 10);
        broadcast("§c" + p.getName() + " был ликвидирован!");
    }

    /**
     * Duplicate finishes are ignored, so the title and broadcast happen once per player.
     */
    public void setWinner(Player p) {
        if (winners.contains(p.getUniqueId())) return;
        winners.add(p.getUniqueId());
        p.sendTitle("§6ПОБЕДА!", "§fВы дошли до финиша!", 10, 60, 10);
        broadcast("§a" + p.getName() + " добрался до финиша!");

        // Fires when no alive player remains (everyone has finished or is being shot).
        if (getAlivePlayersCount() == 0) {
            stopGame(false);
        }
    }

    /**
     * force only suppresses the end message. Setting WAITING first makes pending color, warning
     * and execution tasks see a non-PLAYING state and stop.
     */
    public void stopGame(boolean force) {
        state = GameState.WAITING;
        color = ColorState.GREEN;
        if (gameTask != null) gameTask.cancel();
        if (colorTask != null) colorTask.cancel();

        List<Player> toRemove = new ArrayList<>(players);
        for (Player p : toRemove) {
            p.getInventory().clear();
            ScoreboardManager sm = Bukkit.getScoreboardManager();
            p.setScoreboard(sm.getNewScoreboard());
            Location ret = plugin.getConfigManager().getLocation("return", plugin.getConfigManager().getArenasConfig());
            if (ret != null) p.teleport(ret);
            if (!force) p.sendMessage("§eМатч завершен!");
        }
        players.clear();
        winners.clear();
        executing.clear();
    }

    /**
     * An axis-aligned box spans the two corners in either order, and loc must be in pos1's world.
     * For example, corners at y 64 and 66 accept y from 62 to 69.
     */
    public boolean isInZone(Location loc, Location pos1, Location pos2) {
        if (pos1 == null || pos2 == null || loc == null) return false;
        if (!loc.getWorld().equals(pos1.getWorld())) return false;

        double minX = Math.min(pos1.getX(), pos2.getX());
        double maxX = Math.max(pos1.getX(), pos2.getX());
        double minZ = Math.min(pos1.getZ(), pos2.getZ());
        double maxZ = Math.max(pos1.getZ(), pos2.getZ());
        // Vertical bounds are widened: 2 blocks below and 3 above the marked corners
        double minY = Math.min(pos1.getY(), pos2.getY()) - 2;
        double maxY = Math.max(pos1.getY(), pos2.getY()) + 3;

        return loc.getX() >= minX && loc.getX() <= maxX &&
                loc.getY() >= minY && loc.getY() <= maxY &&
                loc.getZ() >= minZ && loc.getZ() <= maxZ;
    }

    /**
     * Alive means joined, not finished and not being shot.
     */
    private int getAlivePlayersCount() {
        return (int) players.stream().filter(p -> !winners.contains(p.getUniqueId()) && !executing.contains(p.getUniqueId())).count();
    }

    private void broadcast(String msg) {
        for (Player p : players) p.sendMessage(msg);
    }

    public String getName() { return name; }
    public GameState getState() { return state; }
    public ColorState getColor() { return color; }
    /**
     * Returns the live list, so callers see joins and leaves at once.
     */
    public List<Player> getPlayers() { return players; }
    public boolean isWinner(Player p) { return winners.contains(p.getUniqueId()); }
    public boolean isExecuting(Player p) { return executing.contains(p.getUniqueId()); }
    public Location getDz1() { return dz1; }
    public Location getDz2() { return dz2; }
    public Location getWz1() { return wz1; }
    public Location getWz2() { return wz2; }

    public void setSpawnLoc(Location l) { this.spawnLoc = l; }
    public void setDz1(Location l) { this.dz1 = l; }
    public void setDz2(Location l) { this.dz2 = l; }
    public void setWz1(Location l) { this.wz1 = l; }
    public void setWz2(Location l) { this.wz2 = l; }
}
