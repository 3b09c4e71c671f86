/*
 * Drives the plugin end to end by typing console lines into the Server on a fresh temporary
 * folder, then checking the printed output or the files the plugin wrote. The shared scripts from
 * Play build arena A with Alice and Bob in its lobby (ARENA), let the match begin (START), move on
 * to the red light (RED), or print a line used to split the output (MARK). Each test covers one
 * command or one stage of a match.
 */
package ru.caltanex.redandgreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.caltanex.redandgreen.Play.ARENA;
import static ru.caltanex.redandgreen.Play.MARK;
import static ru.caltanex.redandgreen.Play.RED;
import static ru.caltanex.redandgreen.Play.START;
import static ru.caltanex.redandgreen.Play.has;
import static ru.caltanex.redandgreen.Play.hasNot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the plugin, played through the stand-in server. */
class JobsTest {
    @TempDir Path dir;

    @Test
    void startWritesItsFilesAndStopEndsTheMatches() throws IOException {
        Play play = new Play(dir);
        // After "stop", the plugin is disabled while the match is still running.
        String out = play.run(ARENA, START, "stop");
        has(out, "[RedAndGreen] RedAndGreen успешно запущен!", "[RedAndGreen] RedAndGreen выключен.");
        has(Files.readString(play.file("config.yml")), "min-players: 2", "arena-not-found:");
        assertTrue(Files.exists(play.file("arenas.yml")));
        // Only the text after the last match start is searched, so the teleport found is the one
        // stop makes to the return point 0 64 -10.
        has(out.substring(out.lastIndexOf("ИГРА НАЧАЛАСЬ")), "[Alice] teleported to world 0.0 64.0 -10.0");
    }

    @Test
    void helpShowsTheAdminLinesToAdminsOnly() throws IOException {
        // MARK prints "Вы не в игре!" to Admin, so everything before it is Admin's own output.
        String out = new Play(dir).run("join Admin op", "join Bob", "Admin /rag what", MARK, "Bob /rag", "Bob /rag help");
        String admin = out.substring(0, out.indexOf("Вы не в игре!"));
        has(admin, "[Admin] === Справка по командам ===", "[Admin] /rag reload");
        // Splitting on the header gives one more piece than it has matches, so 2 means both the
        // bare "/rag" and "/rag help" showed help to Bob.
        assertEquals(2, out.split("\\[Bob] === Справка").length - 1);
        hasNot(out, "[Bob] /rag create");
    }

    @Test
    void createMakesTheArenaForAdminsOnly() throws IOException {
        Play play = new Play(dir);
        // "join arena1" gets the lobby message and not the not-found one, so the lowercase name
        // found Arena1; the join test shows an unknown arena is refused before the lobby is
        // checked.
        String out = play.run("join Admin op", "join Bob", "Admin /rag create Arena1", "Bob /rag create X", "Admin /rag join arena1");
        has(out, "[Admin] Арена Arena1 создана!", "[Bob] У вас нет прав!", "[Admin] Точка лобби не установлена!");
        String arenas = Files.readString(play.file("arenas.yml"));
        // A new arena is written with the default time 60, indented under arenas.
        has(arenas, "Arena1:\n    time: 60");
        hasNot(arenas, "X:");
    }

    @Test
    void lobbyAndReturnPointsAreSaved() throws IOException {
        Play play = new Play(dir);
        // The return point is saved with the yaw 90 and pitch 10 given in the move.
        play.run("join Admin op", "move Admin 1 65 2", "Admin /rag setlobby", "move Admin 3 66 4 90 10", "Admin /rag setreturn");
        has(Files.readString(play.file("arenas.yml")), "lobby:\n  world: world\n  x: 1.0\n  y: 65.0\n  z: 2.0",
                "return:\n  world: world\n  x: 3.0\n  y: 66.0\n  z: 4.0\n  yaw: 90.0\n  pitch: 10.0");
    }

    @Test
    void arenaPointsAreSaved() throws IOException {
        Play play = new Play(dir);
        play.run(ARENA);
        // The corners are stored exactly as typed, here with x -5 as pos1 and 5 as pos2, in the
        // order ARENA sets them.
        has(Files.readString(play.file("arenas.yml")), "spawn:\n      world: world\n      x: 0.0\n      y: 64.0\n      z: 10.0",
                "deathzone:\n      pos1:\n        world: world\n        x: -5.0", "pos2:\n        world: world\n        x: 5.0\n        y: 64.0\n        z: 30.0",
                "winzone:\n      pos1:\n        world: world\n        x: 5.0\n        y: 64.0\n        z: 35.0");
    }

    @Test
    void arenaTimesAreReadByTheNextMatch() throws IOException {
        // The arena is set to 2 seconds and the light to 1 second; wait 80 is 4 seconds at 20
        // ticks per second, so the time runs out before the last join.
        String out = new Play(dir).set("miss-chance", "0").run(ARENA, "rag A time 2", "Admin /rag A colortime min 1",
                "Admin /rag A colortime max 1", START, "wait 80", "Bob /rag join A");
        // Bob's join, counted as (1), shows the finished match left the arena free again.
        has(out, "Осталось: 2с", "[Alice] Время вышло! В вас стреляют охранники!", "[Alice] title: ВНИМАНИЕ",
                "[Alice] title: ВЫ ПРОИГРАЛИ", "[Bob] title: ВЫ ПРОИГРАЛИ", "[Bob] Bob присоединился (1)");
    }

    @Test
    void reloadRebuildsArenasFromTheFiles() throws IOException {
        Play play = new Play(dir);
        String lines = "join Admin op\njoin Bob\nrag create A\nrag reload\nBob /rag join B\nwait 1\nstop";
        // The reader rewrites both files at the moment it hands over "rag reload", so the reload
        // reads the new files: lobby 7 64 0, only arena B, and min-players 1.
        String out = play.run(new BufferedReader(new StringReader(lines)) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if ("rag reload".equals(line)) {
                    Files.writeString(play.file("arenas.yml"), "lobby: {world: world, x: 7, y: 64, z: 0}\narenas:\n  B: {time: 9}\n");
                    Files.writeString(play.file("config.yml"), "min-players: 1\n");
                }
                return line;
            }
        });
        // With min-players 1, Bob alone is enough to start the countdown.
        has(out, "[Console] Плагин перезагружен.", "[Bob] teleported to world 7.0 64.0 0.0", "[Bob] Игра начнется через 30 секунд!");
    }

    @Test
    void joinSendsToTheLobbyWithTheBed() throws IOException {
        // Right-clicking with the item in slot 8 takes Alice out of the arena.
        String out = new Play(dir).run(ARENA, "click Alice right 8");
        has(out, "[Alice] teleported to world 0.0 64.0 0.0", "[Alice] Bob присоединился (2)", "[Alice] Вы покинули арену.");
    }

    @Test
    void joinIsRefusedForUnknownArenaUnsetLobbyAndRunningMatch() throws IOException {
        // Admin has already joined here, so the ARENA script is run without its own "join Admin
        // op".
        String out = new Play(dir).run("join Admin op", "join Carl", "rag create B", "Carl /rag join B", "Carl /rag join nope",
                "Admin /rag setlobby", ARENA.replace("join Admin op\n", ""), START, "Carl /rag join A");
        has(out, "[Carl] Точка лобби не установлена!", "[Carl] Арена nope не найдена!", "[Carl] Игра уже идет!");
    }

    @Test
    void leaveSendsBackAndClearsTheSidebar() throws IOException {
        String out = new Play(dir).run(ARENA, START, "Alice /rag leave", "Alice /rag leave");
        // The search starts at Alice's first sidebar line, so the lines must come in this order:
        // sidebar cleared, sent back, told she left, and then the second leave refused.
        has(out.substring(out.indexOf("[Alice] sidebar:")),
                "[Alice] sidebar cleared\n[Alice] teleported to world 0.0 64.0 -10.0\n[Alice] Вы покинули арену.\n[Alice] Вы не в игре!");
    }

    @Test
    void countdownStartsTheMatchAtTheSpawn() throws IOException {
        String out = new Play(dir).run(ARENA, START);
        has(out, "[Alice] Игра начнется через 30 секунд!", "[Bob] Старт через 5...", "[Bob] Старт через 1...",
                "[Bob] teleported to world 0.0 64.0 10.0\n[Bob] title: ИГРА НАЧАЛАСЬ");
        // The countdown messages start at 5 seconds.
        hasNot(out, "Старт через 6");
    }

    @Test
    void lightsAndClockShowOnTitlesAndSidebar() throws IOException {
        // Each MARK cuts the output: parts[1] holds the 5 ticks after "wait 50", and parts[2] the
        // 60 ticks that follow.
        String out = new Play(dir).run(ARENA, START, "board Bob", "wait 50", MARK, "wait 5", MARK, "wait 60");
        // At the start, the sidebar shows both players alive, green, and the full 60 seconds.
        has(out, "[Bob] board: RedAndGreen\n[Bob] board: \n[Bob] board: Арена: A\n[Bob] board: Живых: 2\n[Bob] board: Цвет: ЗЕЛЕНЫЙ\n[Bob] board: Осталось: 60с");
        String[] parts = out.split("Вы не в игре!");
        // During the warning the sidebar already reads red, but the red light title has not come
        // yet.
        has(parts[1], "title: ВНИМАНИЕ", "Цвет: КРАСНЫЙ");
        hasNot(parts[1], "КРАСНЫЙ СВЕТ");
        // The match began at tick 602 and the output runs to tick 725: 123 ticks, about 6 seconds,
        // so 54 seconds are left.
        has(parts[2], "title: КРАСНЫЙ СВЕТ", "title: ЗЕЛЕНЫЙ СВЕТ", "Осталось: 54с");
    }

    @Test
    void movingInTheDeathZoneOnRedGetsShotAndEliminated() throws IOException {
        // z 20 lies inside the death zone (12 to 30); with miss-chance 0 every shot hits.
        String out = new Play(dir).set("miss-chance", "0").run(ARENA, START, RED, "move Alice 0 64 20", "wait 40");
        // The arrow starts 3 above the player, with no spread. Each hit takes 6 health (20, 14, 8,
        // 2), and the player is then restored to 20 and sent out instead of dying.
        has(out, "[Alice] Движение на красный свет! В вас стреляют охранники!", "[world] arrow at 0.0 67.0 20.0, spread 0",
                "[Alice] health 14.0", "[Alice] health 8.0", "[Alice] health 2.0",
                "[Alice] health 20.0\n[Alice] sidebar cleared\n[Alice] teleported to world 0.0 64.0 -10.0\n[Alice] title: ВЫ ПРОИГРАЛИ");
        hasNot(out, "[Bob] Движение", "died");
    }

    @Test
    void steppingIntoTheWinZoneWins() throws IOException {
        // The two hits come after Alice's win: Admin is not in the match and Alice has already
        // finished, so neither hit wins or eliminates anyone.
        String out = new Play(dir).run(ARENA, START, "move Alice 0 64 33", "hit Bob Admin", "hit Bob Alice");
        has(out, "[Alice] title: ПОБЕДА! / Вы дошли до финиша!", "[Bob] Alice добрался до финиша!");
        hasNot(out, "[Bob] title: ПОБЕДА", "ликвидировали");
    }

    @Test
    void matchEndsWhenNobodyAliveRemains() throws IOException {
        // With miss-chance 1, Bob is warned for moving on red, and the end message reaches both
        // players only after Alice finishes.
        String out = new Play(dir).set("miss-chance", "1").run(ARENA, START, RED, "move Bob 0 64 20", "move Alice 0 64 33");
        has(out, "[Bob] Движение на красный свет!", "[Alice] Матч завершен!", "[Bob] Матч завершен!");
    }

    @Test
    void arenaPlayersCanOnlyLeaveOrAskForHelpAndNotBuild() throws IOException {
        // Carl's join counts (2), so Bob's quit took him out of the arena.
        String out = new Play(dir).run(ARENA, "Alice /rag join A", "Alice /rag help", "break Alice", "place Alice", "break Admin",
                "quit Bob", "join Carl", "Carl /rag join A", "Alice /rag leave");
        has(out, "[Alice] Команды отключены во время игры!", "[Alice] === Справка", "[Alice] break cancelled", "[Alice] place cancelled",
                "[Admin] break done", "[Alice] Carl присоединился (2)", "[Alice] Вы покинули арену.");
    }

    @Test
    void tabCompletesSubcommandsArenasAndTheirActions() throws IOException {
        // The arena name A is offered as "a", and typing "a" still completes A's actions.
        String out = new Play(dir).run(ARENA, "tab Admin /rag ", "tab Bob /rag ", "tab Admin /rag a setd", "tab Admin /rag A setwinzone ",
                "tab Admin /rag A colortime m");
        has(out, "[Admin] tab: [join, leave, help, create, setlobby, setreturn, reload, a]", "[Bob] tab: [join, leave, help]",
                "[Admin] tab: [setdeathzone]", "[Admin] tab: [pos1, pos2]", "[Admin] tab: [min, max]");
    }
}
