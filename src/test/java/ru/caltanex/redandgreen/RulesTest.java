/*
 * Checks the finer rules behind each job by playing short scripts from Play and searching the
 * output: how far zones reach, which hits count as from behind, what the red light punishes, which
 * commands a player in a match may use, when the countdown is cancelled, and when a match ends.
 * Some tests change one setting in config.yml first or write arenas.yml by hand before the server
 * starts.
 */
package ru.caltanex.redandgreen;

import static ru.caltanex.redandgreen.Play.ARENA;
import static ru.caltanex.redandgreen.Play.RED;
import static ru.caltanex.redandgreen.Play.START;
import static ru.caltanex.redandgreen.Play.has;
import static ru.caltanex.redandgreen.Play.hasNot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: zones, facings, the red light, commands, the countdown and the match's end. */
class RulesTest {
    @TempDir Path dir;

    @Test
    void zoneIsWidenedTwoBelowAndThreeAboveWithCornersEitherWayRound() throws IOException {
        // The win zone spans y 62 to 67 around its y of 64. Alice at y 67.5, at y 61.5, or at x
        // 5.5 stays outside it, while Bob at (5, 62, 31) and Admin at (-5, 67, 35) sit exactly on
        // its edges and both win.
        String out = new Play(dir).run(ARENA, "Admin /rag join A", START, "move Alice 0 67.5 33", "move Alice 0 61.5 33",
                "move Alice 5.5 64 33", "move Bob 5 62 31", "move Admin -5 67 35");
        hasNot(out, "[Alice] title: ПОБЕДА");
        has(out, "[Bob] title: ПОБЕДА", "[Admin] title: ПОБЕДА");
    }

    @Test
    void zoneInAnotherWorldIsNeverEntered() throws IOException {
        Play play = new Play(dir);
        Files.createDirectories(play.file("arenas.yml").getParent());
        // The coordinates match arena A's win zone, but the zone is in the nether while the
        // players are in world.
        Files.writeString(play.file("arenas.yml"), "lobby: {world: world, x: 0, y: 64, z: 0}\narenas:\n  A:\n"
                + "    spawn: {world: world, x: 0, y: 64, z: 10}\n    winzone:\n"
                + "      pos1: {world: nether, x: -5, y: 64, z: 31}\n      pos2: {world: nether, x: 5, y: 64, z: 35}\n");
        String out = play.run("join Alice", "join Bob", "Alice /rag join A", "Bob /rag join A", START, "move Alice 0 64 33");
        has(out, "[Alice] title: ИГРА НАЧАЛАСЬ");
        hasNot(out, "ПОБЕДА");
    }

    @Test
    void hitFromBehindWinsWithinSixtyDegreesWhateverThePitch() throws IOException {
        // Alice faces yaw 0. Bob at yaw 70 is 70 degrees off, so his hit only takes 1 health.
        // Admin at yaw 0 with pitch 90 wins. Bob at yaw -50 is 50 degrees off Carl, so that hit
        // wins without taking any health.
        String out = new Play(dir).run(ARENA, "Admin /rag join A", "join Carl", "Carl /rag join A", START, "move Bob 0 64 10 70",
                "hit Bob Alice", "move Admin 0 64 10 0 90", "hit Admin Alice", "move Bob 0 64 10 -50", "hit Bob Carl");
        has(out, "[Alice] health 19.0", "[Admin] title: ПОБЕДА!", "[Alice] Вас ликвидировали со спины!", "[Bob] title: ПОБЕДА!");
        hasNot(out, "[Alice] health 18.0", "[Carl] health");
    }

    @Test
    void pvpDisabledCancelsHitsInAMatch() throws IOException {
        // The second hit, at the same yaw as Alice, would count as from behind, but it is
        // cancelled as well.
        String out = new Play(dir).set("pvp-enabled", "false").run(ARENA, START, "hit Bob Alice", "move Bob 0 64 10 0", "hit Bob Alice");
        hasNot(out, "[Alice] health", "ПОБЕДА");
    }

    @Test
    void redLightPunishesSwingsAndHitsButNotTurningOrMovingOutsideTheDeathZone() throws IOException {
        // Bob enters the death zone while the light is still green. On red, Alice stops at z 11,
        // just outside the zone at z 12, and Bob only turns where he stands, so neither of those
        // is punished.
        String out = new Play(dir).set("miss-chance", "1").run(ARENA, "Admin /rag join A", START, "move Bob 0 64 20", RED,
                "move Alice 0 64 11", "move Bob 0 64 20 90", "click Alice left", "hit Admin Bob", "wait 1");
        has(out, "[Alice] Удар в пустоту на красный свет!", "[Bob] По вам попали на красный свет!", "[Alice] sound ENTITY_ARROW_SHOOT");
        hasNot(out, "Движение на красный свет!", "health");
    }

    @Test
    void commandsAreBlockedInAMatchUnlessEnabled() throws IOException {
        // The upper-case "/RAG HELP" still counts as help, which stays allowed.
        String out = new Play(dir).run(ARENA, "Alice /RAG HELP", "Bob /rag what");
        has(out, "[Alice] === Справка", "[Bob] Команды отключены во время игры!");
        out = new Play(dir).set("commands-enabled", "true").run(ARENA, "Bob /rag what");
        // With commands allowed, Bob's command gets through and is refused by the permission
        // check.
        has(out, "[Bob] У вас нет прав!");
        hasNot(out, "Команды отключены");
    }

    @Test
    void countdownIsCancelledWhenPlayersDropOrNoSpawnIsSet() throws IOException {
        // 200 ticks is inside the 600-tick countdown. Bob's leave leaves one player, below the
        // default of two, and after he rejoins, 100 ticks is too short for the match to begin.
        String out = new Play(dir).run(ARENA, "wait 200", "Bob /rag leave", "wait 20", "Bob /rag join A", "wait 100");
        has(out, "[Alice] Недостаточно игроков, отсчет отменен.", "[Bob] Игра начнется через 30 секунд!");
        hasNot(out, "ИГРА НАЧАЛАСЬ");
        // A separate folder keeps this run apart from the first one.
        out = new Play(dir.resolve("nospawn")).run(ARENA.replace("Admin /rag A setspawn", ""), START, "Alice /rag help");
        has(out, "[Alice] Точка спавна не установлена, игра отменена!", "[Alice] === Справка");
        hasNot(out, "ИГРА НАЧАЛАСЬ");
    }

    @Test
    void matchEndsOnlyOnceNobodyAliveRemains() throws IOException {
        // With miss-chance 1, Bob is not put out for moving, so Alice and Bob are both still alive
        // and the match goes on.
        String out = new Play(dir).set("miss-chance", "1").run(ARENA, START, RED, "move Bob 0 64 20", "wait 100");
        hasNot(out, "Матч завершен!");
        out = new Play(dir.resolve("left")).run(ARENA, START, "Alice /rag leave", "Bob /rag leave", "Bob /rag join A");
        // Once both players have left, the arena takes joins again and counts Bob as the first.
        has(out, "[Bob] Bob присоединился (1)");
        hasNot(out, "Игра уже идет!");
    }
}
