// Stand-in for the Minecraft server (not the real one): it loads the plugin from plugin.yml, and
// typed console lines act as players and pass time. README.md lists the lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("Console", message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private JavaPlugin plugin;

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        // Each new Server replaces the one Bukkit holds, which lets every test build its own;
        // Bukkit's setServer throws once a server is already set.
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        new Server(new File("plugins"), out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Enables the plugin, acts on each line until "stop" or the end of input, then disables it. */
    public void run(BufferedReader in) throws IOException {
        enable();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        plugin.onDisable();
    }

    @SuppressWarnings("unchecked")
    private void enable() throws IOException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + description.get("main"), e);
        }
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(this, new File(pluginsFolder, name), logger(name), commands.keySet());
        plugin.onEnable();
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { print(name, r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    private void handle(String line) {
        String[] w = line.trim().split("\\s+");
        Player p = w.length > 1 ? players.get(w[1]) : null;
        switch (w[0]) {
            case "join" -> {
                players.put(w[1], new Player(this, w[1], w.length > 2 && w[2].equals("op"), new Location(getWorld("world"), 0, 64, 0, 0, 0)));
                print(w[1], "joined the game");
            }
            case "rag" -> dispatch(console, line.trim());
            case "wait" -> { for (long i = Long.parseLong(w[1]); i > 0; i--) scheduler.tick(); }
            case "move" -> {
                Location from = p.getLocation();
                Location to = new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        w.length > 5 ? Float.parseFloat(w[5]) : from.getYaw(), w.length > 6 ? Float.parseFloat(w[6]) : from.getPitch());
                PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
                pluginManager.callEvent(e);
                if (!e.isCancelled()) p.moveTo(to);
            }
            case "hit" -> hurt(players.get(w[2]), new EntityDamageByEntityEvent(p, players.get(w[2]), 1));
            case "click" -> pluginManager.callEvent(new PlayerInteractEvent(p, w[2].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR,
                    p.getInventory().getItem(w.length > 3 ? Integer.parseInt(w[3]) : 0)));
            case "break", "place" -> {
                Event e = w[0].equals("break") ? new BlockBreakEvent(p) : new BlockPlaceEvent(p);
                pluginManager.callEvent(e);
                print(p.getName(), w[0] + (e.isCancelled() ? " cancelled" : " done"));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(p));
                p.setOnline(false);
                players.remove(p.getName());
                print(p.getName(), "left the game");
            }
            case "board" -> { for (String s : p.getScoreboard().getSidebar()) print(p.getName(), "board: " + s); }
            case "tab" -> tab(p, line.stripLeading().split(" ", 3)[2]);
            default -> {
                Player typing = players.get(w[0]);
                if (typing == null || !w[1].startsWith("/")) throw new IllegalArgumentException("Unknown line: " + line);
                String message = line.trim().substring(w[0].length()).trim();
                PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(typing, message);
                pluginManager.callEvent(e);
                if (!e.isCancelled()) dispatch(typing, message.substring(1));
            }
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split("\\s+");
        PluginCommand command = plugin.getCommand(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        try {
            // The result of execute is dropped here, while Bukkit's PluginCommand sends the
            // command's usage message when the executor returns false.
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            print("Server", "Unhandled exception executing command '" + commandLine + "'");
            e.printStackTrace(out);
        }
    }

    /** Completes "/label args...": the label alone is completed by the server, the arguments by the command. */
    private void tab(Player p, String text) {
        String[] parts = text.substring(1).split(" ", -1);
        PluginCommand command = plugin.getCommand(parts[0].toLowerCase());
        if (command == null) return;
        print(p.getName(), "tab: " + (parts.length == 1 ? "[" + parts[0] + "]"
                : command.tabComplete(p, parts[0], Arrays.copyOfRange(parts, 1, parts.length))));
    }

    /** Fires the damage event and takes the health unless it is cancelled. */
    public void hurt(Player p, EntityDamageEvent e) {
        pluginManager.callEvent(e);
        if (!e.isCancelled()) p.setHealth(p.getHealth() - e.getFinalDamage());
    }

    void print(String who, String text) { out.println("[" + who + "] " + text.replaceAll("§.", "")); }

    public void show(Player p, String text) { print(p.getName(), text); }

    /** Worlds are made on first use. */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, n -> new World(this, n)); }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
}
