/*
 * Parses /rag and offers tab completion for it. join, leave and help are open to everyone, and
 * every other subcommand needs rag.admin. Admin input is tried first as a global setting (reload,
 * create, setlobby, setreturn), then as /rag <arena> <action> when the first argument names an
 * arena. Setters write the player's location or a number into the arenas config and save it at
 * once. Spawn and zone corners are also pushed into the live Arena, while time and colortime are
 * only written to the config. Any input that matches nothing ends in the help text.
 */
package ru.caltanex.redandgreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public record RagCommand(RedAndGreenPlugin plugin) implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) { sendHelp(sender); return true; }
        // The subcommand is lowercased, so JOIN and join behave the same.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "help" -> { sendHelp(sender); return true; }
            case "join" -> {
                // Console senders get no reply for join or leave.
                if (!(sender instanceof Player p)) return true;
                if (args.length < 2) { sendHelp(sender); return true; }
                Arena arena = plugin.getArenaManager().getArena(args[1]);
                if (arena == null) { p.sendMessage(plugin.getConfigManager().getMsg("arena-not-found").replace("%arena%", args[1])); return true; }
                // The lobby point is the top-level lobby key written by setlobby.
                arena.addPlayer(p, plugin.getConfigManager().getLocation("lobby", plugin.getConfigManager().getArenasConfig()));
                return true;
            }
            case "leave" -> {
                if (!(sender instanceof Player p)) return true;
                Arena arena = plugin.getArenaManager().getArena(p);
                if (arena != null) { arena.removePlayer(p); p.sendMessage(plugin.getConfigManager().getMsg("left-arena")); }
                else p.sendMessage(plugin.getConfigManager().getMsg("not-in-game"));
                return true;
            }
        }

        // Everything below needs rag.admin, so a player without it gets the no-permission message
        // even for a mistyped subcommand.
        if (!sender.hasPermission("rag.admin")) { sender.sendMessage(plugin.getConfigManager().getMsg("no-permission")); return true; }

        if (sub.equals("reload")) {
            // Config files are reloaded before the arenas are loaded again.
            plugin.getConfigManager().reloadConfigs();
            plugin.getArenaManager().loadArenas();
            sender.sendMessage("§aПлагин перезагружен.");
            return true;
        }
        if (sub.equals("create")) {
            if (args.length < 2) { sendHelp(sender); return true; }
            plugin.getArenaManager().createArena(args[1]);
            sender.sendMessage(plugin.getConfigManager().getMsg("arena-created").replace("%arena%", args[1]));
            return true;
        }
        // From the console, setlobby and setreturn fail the Player test and fall through to the
        // arena lookup below. They end in help unless an arena carries that name.
        if (sub.equals("setlobby") && sender instanceof Player p) {
            plugin.getConfigManager().setLocation("lobby", p.getLocation(), plugin.getConfigManager().getArenasConfig());
            plugin.getConfigManager().saveArenas();
            p.sendMessage("§aТочка лобби установлена.");
            return true;
        }
        if (sub.equals("setreturn") && sender instanceof Player p) {
            plugin.getConfigManager().setLocation("return", p.getLocation(), plugin.getConfigManager().getArenasConfig());
            plugin.getConfigManager().saveArenas();
            p.sendMessage("§aТочка возврата установлена.");
            return true;
        }

        // The lowercased first argument is looked up as an arena name. An arena named like one of
        // the subcommands handled above is never reached here.
        Arena targetArena = plugin.getArenaManager().getArena(sub);
        if (targetArena != null && args.length >= 2) {
            String action = args[1].toLowerCase();

            // The Player cases use guards, so the console and any action or argument count they
            // reject fall into default. If default matches nothing either, control leaves the
            // switch and reaches the help at the end.
            switch (sender) {
                case Player p when action.equals("setspawn") -> {
                    plugin.getConfigManager().setLocation("arenas." + targetArena.getName() + ".spawn", p.getLocation(), plugin.getConfigManager().getArenasConfig());
                    plugin.getConfigManager().saveArenas();
                    targetArena.setSpawnLoc(p.getLocation());
                    p.sendMessage(plugin.getConfigManager().getMsg("point-set").replace("%point%", "spawn").replace("%arena%", targetArena.getName()));
                    return true;
                }
                // Exactly three arguments are required. The typed position becomes part of the
                // config key, while in memory pos1 sets the first corner and any other word sets
                // the second.
                case Player p when action.equals("setdeathzone") && args.length == 3 -> {
                    String pos = args[2].toLowerCase();
                    plugin.getConfigManager().setLocation("arenas." + targetArena.getName() + ".deathzone." + pos, p.getLocation(), plugin.getConfigManager().getArenasConfig());
                    plugin.getConfigManager().saveArenas();
                    if (pos.equals("pos1")) targetArena.setDz1(p.getLocation()); else targetArena.setDz2(p.getLocation());
                    p.sendMessage(plugin.getConfigManager().getMsg("deathzone-set").replace("%arena%", targetArena.getName()));
                    return true;
                }
                case Player p when action.equals("setwinzone") && args.length == 3 -> {
                    String pos = args[2].toLowerCase();
                    plugin.getConfigManager().setLocation("arenas." + targetArena.getName() + ".winzone." + pos, p.getLocation(), plugin.getConfigManager().getArenasConfig());
                    plugin.getConfigManager().saveArenas();
                    if (pos.equals("pos1")) targetArena.setWz1(p.getLocation()); else targetArena.setWz2(p.getLocation());
                    p.sendMessage(plugin.getConfigManager().getMsg("winzone-set").replace("%arena%", targetArena.getName()));
                    return true;
                }
                default -> {
                    if (action.equals("time") && args.length == 3) {
                        // A non-numeric value shows help and saves nothing, and any integer is
                        // accepted. For example, /rag a time 120 stores 120 under the time key of
                        // arena a.
                        try { plugin.getConfigManager().getArenasConfig().set("arenas." + targetArena.getName() + ".time", Integer.parseInt(args[2])); } catch (NumberFormatException ex) { sendHelp(sender); return true; }
                        plugin.getConfigManager().saveArenas();
                        sender.sendMessage("§aВремя установлено."); return true;
                    }
                    if (action.equals("colortime") && args.length == 4) {
                        // The type word is not checked; tab completion offers only min and max,
                        // but any word becomes the key. The value is taken from the fourth
                        // argument.
                        String type = args[2].toLowerCase();
                        try { plugin.getConfigManager().getArenasConfig().set("arenas." + targetArena.getName() + ".colortime." + type, Integer.parseInt(args[3])); } catch (NumberFormatException ex) { sendHelp(sender); return true; }
                        plugin.getConfigManager().saveArenas();
                        sender.sendMessage("§aЦветовой таймер обновлен."); return true;
                    }
                }
            }
        }
        sendHelp(sender);
        return true;
    }

    private void sendHelp(CommandSender s) {
        s.sendMessage("§6=== Справка по командам ===");
        s.sendMessage("§e/rag join [арена] §7- войти в игру");
        s.sendMessage("§e/rag leave §7- покинуть игру");
        // Admin lines are shown only to senders with rag.admin.
        if (s.hasPermission("rag.admin")) {
            s.sendMessage("§c/rag create [арена] §7- создать арену");
            s.sendMessage("§c/rag setlobby §7- точка лобби");
            s.sendMessage("§c/rag setreturn §7- точка возврата");
            s.sendMessage("§c/rag [арена] setspawn §7- спавн арены");
            s.sendMessage("§c/rag [арена] setdeathzone pos1/pos2");
            s.sendMessage("§c/rag [арена] setwinzone pos1/pos2");
            s.sendMessage("§c/rag [арена] time [сек]");
            s.sendMessage("§c/rag [арена] colortime min/max [сек]");
            s.sendMessage("§c/rag reload");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Candidates depend on how many arguments are typed, and the second and third positions
        // are offered only to admins.
        List<String> list = new ArrayList<>();
        if (args.length == 1) {
            list.addAll(Arrays.asList("join", "leave", "help"));
            if(sender.hasPermission("rag.admin")) { list.addAll(Arrays.asList("create", "setlobby", "setreturn", "reload")); list.addAll(plugin.getArenaManager().getArenas().keySet()); }
        } else if (args.length == 2 && sender.hasPermission("rag.admin")) {
            if(plugin.getArenaManager().getArena(args[0]) != null) list.addAll(Arrays.asList("setspawn", "setdeathzone", "setwinzone", "time", "colortime"));
        } else if (args.length == 3 && sender.hasPermission("rag.admin")) {
            // args[1] is compared case-sensitively here, so SetWinZone gets no position
            // suggestions.
            if(args[1].equals("setdeathzone") || args[1].equals("setwinzone")) list.addAll(Arrays.asList("pos1", "pos2"));
            if(args[1].equals("colortime")) list.addAll(Arrays.asList("min", "max"));
        }

        List<String> result = new ArrayList<>();
        // Candidates are kept by a case-insensitive prefix match on the last argument, and an
        // empty last argument keeps them all. For example, an admin typing se gets setlobby and
        // setreturn, plus any arena name starting with se.
        for (String s : list) if (s.toLowerCase().startsWith(args[args.length - 1].toLowerCase())) result.add(s);
        return result;
    }
}
