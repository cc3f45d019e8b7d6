/*
 * Runs the plug-in end to end through ConsoleServer: each test types console lines into standard
 * input and compares the captured output lines, in order, with the expected chat replies and the
 * done or cancelled outcome lines. Every run call starts a new server on the test's own temporary
 * folder, so files one run writes are read by the next, as the config and restart tests need. A
 * player line needs an earlier join line in that run, or the console prints its usage text
 * instead.
 */
package fr.fenvelix.pq_locker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.bukkit.ConsoleServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each command and block action typed into the console, as a server would run the plug-in. */
class MainTest {
    /**
     * Replies as printed, § colour codes included; the assertions compare whole lines, so any
     * change of wording or colour in the plug-in's messages breaks them.
     */
    static final String ADD = "§2Verrouillage confirmé", EDIT = "§2Verrouillage modifié", DEL = "§2Bloc libéré délivré",
            DEJA = "§6Verrouillage déjà en place", OTHER = "§4Ceci ne vous appartiens pas!";
    /**
     * CHEST follows a verb, as in "bob open world 0 64 0"; PLACE puts a chest at that same spot as
     * alice, and its ": done" outcome prints after the plug-in's own reply because the console
     * prints outcomes once the handlers have run.
     */
    static final String CHEST = " world 0 64 0", PLACE = "alice place world 0 64 0 LEGACY_CHEST";

    @TempDir
    Path dir;

    /** The console's output lines on a start with these lines typed in, less the plug-in's own log line. */
    List<String> run(String... lines) throws Exception {
        // Saved so the finally block can restore them even when the server throws; otherwise later
        // tests would read the spent input and print into this buffer.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The console reads until end of input, so main returns once the last line has run.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(UTF_8)));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ConsoleServer.main(new String[] {dir.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return Arrays.stream(printed.toString("UTF-8").split("\n"))
                .filter(line -> !line.isEmpty() && !line.equals("[pq_locker] yml edited")).collect(Collectors.toList());
    }

    @Test
    void startWritesTheDefaultsAndKeepsWhatIsThere() throws Exception {
        run();
        Path config = dir.resolve("plugins/pq_locker/config.yml");
        // Counts indented "key: value" lines such as "  x: y"; a top-level key or a section header
        // with no value does not match, and ten such lines are expected.
        assertEquals(10, Files.readAllLines(config, UTF_8).stream().filter(line -> line.matches(" +\\w+: .+")).count());
        String yml = new String(Files.readAllBytes(config), UTF_8);
        // Edits one default text in place; the second run must read the edited file rather than
        // restore the default, and prints the new text.
        Files.write(config, yml.replace("Vous n'avez pas acces", "Accès refusé").getBytes(UTF_8));
        assertEquals(Arrays.asList("[console] §4Accès refusé à cette commande"), run("/locker"));
    }

    @Test
    void pqLockerListsThePrivateCommands() throws Exception {
        assertEquals(Arrays.asList("[alice] Commandes privé: locker, lockerr"), run("join alice", "alice /pq_locker"));
    }

    @Test
    void lockerLocksTheTargetBlock() throws Exception {
        // The first /locker finds AIR because a player who has not looked yet targets the default
        // block with an empty world name, which reads as AIR; once bob holds lockset his /locker
        // gives ADD and alice then gets OTHER on the same chest.
        assertEquals(Arrays.asList("[alice] ce block n'est pas dans la liste : AIR", "[alice] " + ADD,
                PLACE + ": done", "[alice] " + DEL, "[alice] " + ADD, "[alice] " + DEJA,
                "[bob] " + OTHER, "[bob] " + ADD, "[alice] " + OTHER, "[console] §4Vous n'avez pas acces à cette commande"),
                run("join alice", "join bob", "alice /locker", PLACE, "alice look" + CHEST,
                        "alice /lockerr", "alice /locker", "alice /locker", "bob look" + CHEST, "bob /locker",
                        "perm bob lockset", "bob /locker", "alice /lockerr", "/locker"));
    }

    @Test
    void lockerfSharesTheLockWithOnlinePlayers() throws Exception {
        // lockerf with no names asks for them, carol never joined so she is reported offline, and
        // after alice shares the chest bob's open goes through.
        assertEquals(Arrays.asList("[alice] " + ADD, PLACE + ": done", "[bob] " + OTHER,
                "[alice] §4Il manque le/les pseudos à autoriser (5 possible)", "[alice] " + EDIT,
                "[alice] §6Le joueur carol n'est pas connécté donc non ajouté", "[bob] " + DEJA, "bob open" + CHEST + ": done"),
                run("join alice", "join bob", PLACE, "alice look" + CHEST, "bob look" + CHEST,
                        "bob /lockerf bob", "alice /lockerf", "alice /lockerf bob carol", "bob /lockerf alice", "bob open" + CHEST));
    }

    @Test
    void lockerrRemovesTheLock() throws Exception {
        assertEquals(Arrays.asList("[alice] " + ADD, PLACE + ": done", "[bob] " + OTHER,
                "[alice] " + DEL, "[alice] §6bloc deja deverrouillé", "bob open" + CHEST + ": done"),
                run("join alice", "join bob", PLACE, "alice look" + CHEST, "bob look" + CHEST,
                        "bob /lockerr", "alice /lockerr", "alice /lockerr", "bob open" + CHEST));
    }

    @Test
    void placingLocksAndIsRefusedBesideAnotherPlayersLock() throws Exception {
        // The hopper beside alice's chest is cancelled, and ConsoleServer then puts back what was
        // there, so that spot reads as AIR for bob.
        assertEquals(Arrays.asList("[alice] " + ADD, PLACE + ": done", "[bob] " + OTHER,
                "bob place world 0 64 1 LEGACY_HOPPER: cancelled", "[bob] ce block n'est pas dans la liste : AIR"),
                run("join alice", "join bob", PLACE, "bob place world 0 64 1 LEGACY_HOPPER",
                        "bob look world 0 64 1", "bob /locker"));
    }

    @Test
    void openingIsRefusedToOthersWithoutLockset() throws Exception {
        assertEquals(Arrays.asList("[alice] " + ADD, PLACE + ": done", "[bob] " + OTHER,
                "bob open" + CHEST + ": cancelled", "alice open" + CHEST + ": done", "bob open" + CHEST + ": done"),
                run("join alice", "join bob", PLACE, "bob open" + CHEST, "alice open" + CHEST,
                        "perm bob lockset", "bob open" + CHEST));
    }

    @Test
    void breakingIsRefusedToOthersAndFreesTheOwnersBlock() throws Exception {
        assertEquals(Arrays.asList("[alice] " + ADD, PLACE + ": done", "[bob] " + OTHER,
                "bob break" + CHEST + ": cancelled", "[alice] " + DEL, "alice break" + CHEST + ": done",
                "[bob] ce block n'est pas dans la liste : AIR"),
                run("join alice", "join bob", PLACE, "bob break" + CHEST, "alice break" + CHEST,
                        "bob look" + CHEST, "bob /locker"));
    }

    @Test
    void locksLastAcrossARestart() throws Exception {
        run("join alice", PLACE);
        // The second run is a new server on the same folder: alice has not joined, yet her lock
        // from the first run still refuses bob.
        assertEquals(Arrays.asList("[bob] " + OTHER, "bob open" + CHEST + ": cancelled"), run("join bob", "bob open" + CHEST));
    }
}
