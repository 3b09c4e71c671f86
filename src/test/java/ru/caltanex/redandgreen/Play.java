package ru.caltanex.redandgreen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;

/** Feeds typed lines to a stand-in server on a fresh data folder and gives back what it printed. */
final class Play {
    /**
     * Admin, Alice and Bob; arena A with lobby 0 64 0, return 0 64 -10, spawn 0 64 10, death zone
     * x -5..5 z 12..30, win zone x -5..5 z 31..35 (corners given the other way round), the light
     * changing every 3 s; Alice and Bob in its lobby.
     */
    static final String ARENA = String.join("\n", "join Admin op", "join Alice", "join Bob",
            "Admin /rag create A", "Admin /rag setlobby", "move Admin 0 64 -10", "Admin /rag setreturn",
            "move Admin 0 64 10", "Admin /rag A setspawn", "move Admin -5 64 12", "Admin /rag A setdeathzone pos1",
            "move Admin 5 64 30", "Admin /rag A setdeathzone pos2", "move Admin 5 64 35", "Admin /rag A setwinzone pos1",
            "move Admin -5 64 31", "Admin /rag A setwinzone pos2", "rag A colortime min 3", "rag A colortime max 3",
            "Alice /rag join A", "Bob /rag join A");
    /** After ARENA: the match has started (at tick 602), the light green. */
    static final String START = "wait 610";
    /** After START: the light is red (from tick 672 to 721). */
    static final String RED = "wait 70";
    /** A line whose answer marks a point in the output. */
    static final String MARK = "Admin /rag leave";

    private final Path dir;

    Play(Path dir) { this.dir = dir; }

    /** config.yml as packed, with one setting changed, in place before the server starts. */
    Play set(String setting, String value) throws IOException {
        // The packed config.yml goes in first, so saveDefaultConfig finds a file and leaves the
        // change in place.
        String packed = new String(Play.class.getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        Files.createDirectories(dir.resolve("RedAndGreen"));
        // Only the first line starting with the setting changes; an unknown setting leaves the
        // file as packed.
        Files.writeString(dir.resolve("RedAndGreen/config.yml"), packed.replaceFirst("(?m)^" + setting + ":.*$", setting + ": " + value));
        return this;
    }

    String run(String... lines) throws IOException {
        return run(new BufferedReader(new StringReader(String.join("\n", lines))));
    }

    String run(BufferedReader in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each run starts a new server, which also makes itself Bukkit's server.
        new Server(dir.toFile(), new PrintStream(bytes, true, UTF_8)).run(in);
        return bytes.toString(UTF_8);
    }

    Path file(String name) { return dir.resolve("RedAndGreen").resolve(name); }

    static void has(String out, String... parts) {
        // The message carries the whole output to show what came instead.
        for (String part : parts) assertTrue(out.contains(part), "no «" + part + "» in\n" + out);
    }

    static void hasNot(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), "«" + part + "» in\n" + out);
    }
}
