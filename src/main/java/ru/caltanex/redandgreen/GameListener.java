/*
 * Enforces the red/green light rules through Bukkit events for players who are in an arena. Each
 * handler first asks the ArenaManager for the player's arena and does nothing if there is none.
 * Game state such as GameState, ColorState, winner and executing status and the zone corners is
 * only read here. Outcomes go back to the Arena through setWinner, executePlayer, eliminatePlayer
 * and removePlayer. Arena players also cannot edit blocks or, unless config allows it, run other
 * commands.
 */
package ru.caltanex.redandgreen;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.Vector;

public record GameListener(RedAndGreenPlugin plugin) implements Listener {

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        Arena arena = plugin.getArenaManager().getArena(p);
        // Winners and players already being executed are skipped, so nobody is executed twice or
        // punished after winning.
        if (arena == null || arena.getState() != Arena.GameState.PLAYING || arena.isWinner(p) || arena.isExecuting(p)) return;

        Location from = e.getFrom();
        Location to = e.getTo();

        // The win zone is checked before the movement rule, so reaching it wins even under red
        // light.
        if (arena.isInZone(to, arena.getWz1(), arena.getWz2())) {
            arena.setWinner(p);
            return;
        }

        // A squared distance above 0.001 means the body moved more than about 0.03 blocks. Turning
        // the head alone gives 0, so looking around is allowed. Falling and jumping still count.
        if (from.distanceSquared(to) > 0.001) {
            if (arena.getColor() == Arena.ColorState.RED && arena.isInZone(to, arena.getDz1(), arena.getDz2())) {
                arena.executePlayer(p, "Движение на красный свет!");
            }
        }
    }

    /**
     * Only attacks where both sides are players are handled. The arena is taken from the attacker;
     * hits on a player outside it, a winner or someone being shot are cancelled.
     */
    @EventHandler
    public void onPvP(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player victim) || !(e.getDamager() instanceof Player attacker)) return;
        Arena arena = plugin.getArenaManager().getArena(attacker);

        if (arena == null || arena.getState() != Arena.GameState.PLAYING) return;
        if (!plugin.getConfig().getBoolean("pvp-enabled", true) || arena.isWinner(attacker) || arena.isExecuting(attacker)
                || !arena.getPlayers().contains(victim) || arena.isWinner(victim) || arena.isExecuting(victim)) {
            e.setCancelled(true);
            return;
        }
        // Y is zeroed so only horizontal facing matters. Looking straight up or down leaves a zero
        // vector, which is not normalized and makes the dot product 0.
        Vector attackerDir = attacker.getLocation().getDirection().setY(0);
        if (attackerDir.lengthSquared() > 0) attackerDir.normalize();

        Vector victimDir = victim.getLocation().getDirection().setY(0);
        if (victimDir.lengthSquared() > 0) victimDir.normalize();

        // A dot product above 0.5 means the two facings differ by less than 60 degrees, so the
        // attacker hits from behind. For example, an attacker facing (1,0,0) and a victim facing
        // (0.8,0,0.6) give 0.8, a backstab. A victim facing (0,0,1) gives 0, an ordinary hit.
        boolean isBackstab = attackerDir.dot(victimDir) > 0.5;

        // Under red, any hit executes the victim rather than the attacker. Under green, a hit that
        // is not a backstab stays ordinary damage, which onDamage turns into elimination if it
        // would kill.
        if (arena.getColor() == Arena.ColorState.RED) {
            e.setCancelled(true);
            arena.executePlayer(victim, "По вам попали на красный свет!");
        } else if (isBackstab) {
            e.setCancelled(true);
            arena.setWinner(attacker);
            arena.executePlayer(victim, "Вас ликвидировали со спины!");
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        Arena arena = plugin.getArenaManager().getArena(p);
        if (arena == null) return;

        // Using a red bed leaves the arena in any game state.
        if (e.getItem() != null && e.getItem().getType() == Material.RED_BED) {
            arena.removePlayer(p);
            p.sendMessage(plugin.getConfigManager().getMsg("left-arena"));
            e.setCancelled(true);
            return;
        }

        if (arena.getState() == Arena.GameState.PLAYING && !arena.isWinner(p) && !arena.isExecuting(p)) {
            if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                if (arena.getColor() == Arena.ColorState.RED) {
                    arena.executePlayer(p, "Удар в пустоту на красный свет!");
                }
            }
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        if (e.getEntity() instanceof Player p) {
            Arena arena = plugin.getArenaManager().getArena(p);
            if (arena != null && arena.getState() == Arena.GameState.PLAYING) {
                // Lethal damage is cancelled and health reset to 20, so the player does not die
                // and the arena eliminates them instead. Damage outside PLAYING passes through
                // unchanged.
                if (e.getFinalDamage() >= p.getHealth()) {
                    e.setCancelled(true);
                    p.setHealth(20.0);
                    arena.eliminatePlayer(p);
                }
            }
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Arena arena = plugin.getArenaManager().getArena(e.getPlayer());
        // commands-enabled defaults to false. The test is a lowercase prefix match, so /RAG LEAVE
        // also passes.
        if (arena != null && !plugin.getConfig().getBoolean("commands-enabled", false)) {
            String cmd = e.getMessage().toLowerCase();
            if (!cmd.startsWith("/rag leave") && !cmd.startsWith("/rag help")) {
                e.setCancelled(true);
                e.getPlayer().sendMessage("§cКоманды отключены во время игры!");
            }
        }
    }

    /**
     * Block breaking and placing are cancelled in every game state.
     */
    @EventHandler public void onBreak(BlockBreakEvent e) { if(plugin.getArenaManager().getArena(e.getPlayer())!=null) e.setCancelled(true); }

    @EventHandler public void onPlace(BlockPlaceEvent e) { if(plugin.getArenaManager().getArena(e.getPlayer())!=null) e.setCancelled(true); }

    @EventHandler public void onQuit(PlayerQuitEvent e) { Arena a = plugin.getArenaManager().getArena(e.getPlayer()); if(a!=null) a.removePlayer(e.getPlayer()); }
}
