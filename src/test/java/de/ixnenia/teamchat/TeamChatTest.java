/*
 * Starts the plug-in inside the test server in org.bukkit.Server and drives it with console lines
 * such as join, chat, cmd, tab and message, then checks what those lines print. Standard output is
 * redirected into a buffer before the server is built, so the enable log is captured too. send
 * clears that buffer before each batch, so every assertion sees only the output of its own lines.
 * configure writes config.yml and, once a server runs, reloads it from the console, which lets one
 * test try several settings in turn. Each test gets its own data folder under a JUnit temporary
 * directory.
 */
package de.ixnenia.teamchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in into the stand-in server and drives it through the server's console lines. */
class TeamChatTest {

    /**
     * This is the MiniMessage text that opens every team line as the senders print it; assertions
     * append the sender's name and the rest of the format to it.
     */
    private static final String TEAM = "<dark_aqua>[Team]</dark_aqua> <aqua>";

    @TempDir
    Path dir;

    /**
     * This captures the real stream when the test instance is created, so restoreOut can put it
     * back after start has redirected System.out.
     */
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    @AfterEach
    void restoreOut() {
        // Without this, later tests and JUnit's own output would keep writing into the previous
        // test's buffer.
        System.setOut(systemOut);
    }

    private Path data() throws IOException {
        return Files.createDirectories(dir.resolve("plugins/TeamChat"));
    }

    /** Writes config.yml; a running server rereads it through /tc reload. */
    private String configure(String config) throws IOException {
        Files.writeString(data().resolve("config.yml"), config);
        // Before start there is no server, so the file is only written and start picks it up.
        // Afterwards the console, which holds every permission, reloads it and the reload's output
        // is returned.
        return server == null ? "" : send("cmd console tc reload");
    }

    private String start(String... lines) throws Exception {
        // The redirect has to come before the Server constructor, because that constructor already
        // enables the plug-in and prints the enable line. Autoflush makes each println reach the
        // buffer at once.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        server = new Server(Path.of("target/classes"), dir.toFile());
        String enabled = printed.toString(StandardCharsets.UTF_8);
        // The enable output is read before send resets the buffer, so start returns both parts.
        return enabled + send(lines);
    }

    /** Handles the console lines and returns what they printed. */
    private String send(String... lines) {
        // Tasks the plug-in schedules run inside handle, so their output also lands in this batch.
        printed.reset();
        for (String line : lines) server.handle(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void enablesWritesItsFilesAndDisables() throws Exception {
        assertTrue(start().contains("INFO [TeamChat] TeamChat v1.0.0 enabled."));
        for (String file : new String[] {"config.yml", "lang/en.yml", "lang/de.yml"}) {
            assertTrue(Files.exists(data().resolve(file)), file);
        }
        // The buffer is cleared here so the comparison below holds only the disable line.
        printed.reset();
        server.stop();
        assertEquals("INFO [TeamChat] TeamChat disabled.\n", printed.toString(StandardCharsets.UTF_8));
    }

    @Test
    void tcSendsToTheTeamOnly() throws Exception {
        start("join Alice teamchat.use", "join Bob");
        // Bob lacks teamchat.use, so Alice, as the only holder, is the only one who gets the line,
        // and the doubled space survives.
        String out = send("cmd Alice tc hello  team");
        assertEquals("[Alice] " + TEAM + "Alice</aqua><dark_gray>:</dark_gray> <white>hello  team\n", out);

        out = send("cmd console tc hi");
        assertTrue(out.contains("[Alice] " + TEAM + "Console</aqua>"));
        // The console is named Console in the line and also receives its own message.
        assertTrue(out.contains("[console] " + TEAM + "Console</aqua>"));
        assertFalse(out.contains("[Bob]"));

        // An argument list that is only blanks prints nothing at all, not even the usage text.
        assertEquals("", send("cmd Alice tc  "));
        assertTrue(send("cmd Alice tc").contains("Usage: /tc"));
        out = send("cmd Bob tc hi");
        // Bob is refused, and nothing he typed reaches Alice.
        assertTrue(out.startsWith("[Bob]") && out.contains("You do not have permission"));
        assertFalse(out.contains("[Alice]"));
    }

    @Test
    void toggleRoutesAllChatUntilOffOrQuit() throws Exception {
        start("join Alice teamchat.use", "join Bob teamchat.use");
        assertTrue(send("cmd Alice tc toggle").contains("toggle on"));
        String out = send("chat Alice @all of it");
        // Toggled chat goes out whole, so the leading @ stays in the text instead of being read as
        // the team prefix.
        assertTrue(out.contains("[Bob] " + TEAM + "Alice</aqua><dark_gray>:</dark_gray> <white>@all of it"));
        // The public form is missing because the listener cancelled the chat event, and the server
        // only broadcasts uncancelled lines.
        assertFalse(out.contains("<Alice>"));

        assertTrue(send("cmd Alice tc toggle").contains("toggle off"));
        assertTrue(send("chat Alice public").contains("[Bob] <Alice> public"));
        String reply = send("cmd console tc toggle");
        assertTrue(reply.startsWith("[console] ") && reply.contains("Only players"));

        // The toggle is switched on and then Alice quits. After she rejoins, her chat is public
        // again, so quitting must reset it.
        send("cmd Alice tc toggle", "quit Alice", "join Alice teamchat.use");
        assertTrue(send("chat Alice back").contains("[Bob] <Alice> back"));
    }

    @Test
    void prefixSendsTheRestToTheTeam() throws Exception {
        start("join Alice teamchat.use", "join Bob");
        String out = send("chat Alice @psst");
        // The @ prefix is stripped, and only Alice, as the sole permission holder, receives the
        // line.
        assertEquals("[Alice] " + TEAM + "Alice</aqua><dark_gray>:</dark_gray> <white>psst\n", out);
        assertTrue(send("chat Alice hello").contains("[Bob] <Alice> hello"));
        // Bob lacks teamchat.use, so his @ line stays ordinary public chat with the @ kept.
        assertTrue(send("chat Bob @me too").contains("[Alice] <Bob> @me too"));
    }

    @Test
    void reloadAppliesTheConfigToHoldersOfItsPermission() throws Exception {
        start("join Alice teamchat.use", "join Bob teamchat.use teamchat.reload");
        // The file is written directly instead of through configure, so the two reload attempts
        // below are the assertions themselves.
        Files.writeString(data().resolve("config.yml"), "prefix-char: \"!\"\nlanguage: de\n");
        assertTrue(send("cmd Alice tc reload").contains("You do not have permission"));
        assertTrue(send("cmd Bob tc reload").contains("Konfiguration und Sprache neu geladen."));
        // After Bob's reload, "!" is the prefix and German texts apply, as the console name in the
        // next line shows.
        assertTrue(send("chat Alice !hallo").contains("[Bob] " + TEAM + "Alice</aqua><dark_gray>:</dark_gray> <white>hallo"));
        assertTrue(send("cmd console tc x").contains("Konsole"));
    }

    @Test
    void tabCompletesSubCommands() throws Exception {
        start("join Alice teamchat.use", "join Bob teamchat.use teamchat.reload");
        assertEquals("completions [toggle]\n", send("tab Alice tc t"));
        // An empty first argument matches both sub-commands, but Alice lacks teamchat.reload, so
        // only toggle is offered.
        assertEquals("completions [toggle]\n", send("tab Alice tc "));
        assertEquals("completions [toggle, reload]\n", send("tab Bob tc "));
        assertEquals("completions []\n", send("tab Bob tc toggle "));
    }

    @Test
    void mentionsTakeTheHighlightColour() throws Exception {
        start("join Alice teamchat.use", "join Bob");
        // Mentions match online names without regard to case and colour the whole word, comma
        // included.
        assertTrue(send("cmd Alice tc hi Bob, hi bob").contains("hi <gold>Bob,</gold> hi <gold>bob"));
        configure("highlight:\n  color: \"#00ff00\"\n");
        assertTrue(send("cmd Alice tc Bob!").contains("</dark_gray> <#00ff00>Bob!"));
        // An unreadable colour like "#zz" falls back to the default gold.
        configure("highlight:\n  color: \"#zz\"\n");
        assertTrue(send("cmd Alice tc Bob").contains("</dark_gray> <gold>Bob"));
        // A named colour written in brackets and mixed case is still accepted and printed as aqua.
        configure("highlight:\n  color: <Aqua>\n");
        assertTrue(send("cmd Alice tc Bob").contains("</dark_gray> <aqua>Bob"));
        configure("highlight:\n  enabled: false\n");
        // With highlighting off, the line ends right after the plain name.
        assertTrue(send("cmd Alice tc Bob").contains("<white>Bob\n"));
    }

    @Test
    void mentionsPingTeamMembers() throws Exception {
        start("join Alice teamchat.use", "join Bob teamchat.use", "join Carol");
        String out = send("cmd Alice tc Bob and Carol");
        // Only team members are pinged, so Carol, without teamchat.use, gets neither the message
        // nor the sound. The default sound name gains the minecraft namespace.
        assertTrue(out.contains("[Bob] sound minecraft:block.note_block.pling 1.0 1.2"));
        assertFalse(out.contains("[Carol]"));
        // A lowercase mention is highlighted, as shown above, but it does not ping.
        assertFalse(send("cmd Alice tc bob").contains("sound"));
        configure("ping:\n  sound: entity.cat.ambient\n  volume: 0.5\n  pitch: 2\n");
        // The configured pitch of 2 is printed as 2.0, since the sound holds it as a float.
        assertTrue(send("cmd Alice tc Bob").contains("[Bob] sound minecraft:entity.cat.ambient 0.5 2.0"));
        configure("ping:\n  enabled: false\n");
        assertFalse(send("cmd Alice tc Bob").contains("sound"));
    }

    @Test
    void bridgeSendsPayloadsToModUsers() throws Exception {
        start("join Alice teamchat.use", "join Bob teamchat.use");
        // After this handshake, Bob counts as a mod user and gets team chat as plugin-channel
        // payloads.
        assertTrue(send("message Bob teamchat:hello 00000001").contains("Mod handshake from Bob (protocol v1)"));
        String out = send("cmd Alice tc hi Bob");
        // By default, mod users receive no ordinary team line besides the payload.
        assertFalse(out.contains("[Bob] " + TEAM));
        // The prefix "[Bob] teamchat:chat " is 20 characters long, so substring(20) leaves just
        // the hex payload.
        String hex = out.lines().filter(l -> l.startsWith("[Bob] teamchat:chat ")).findFirst().orElseThrow().substring(20);
        DataInputStream payload = new DataInputStream(new ByteArrayInputStream(HexFormat.of().parseHex(hex)));
        // The payload is read in the order it was written: an int, then the sender's name, then
        // the message as a JSON component, each string in writeUTF form.
        assertEquals(1, payload.readInt());
        assertEquals("Alice", payload.readUTF());
        assertEquals("{\"extra\":[\"hi\",\" \",{\"color\":\"gold\",\"text\":\"Bob\"}],\"text\":\"\"}", payload.readUTF());

        // Turning suppression off sends both forms, and debug-log adds an info line for each
        // payload.
        configure("bridge:\n  suppress-chat-for-mod-users: false\n  debug-log: true\n");
        out = send("cmd Alice tc hey");
        assertTrue(out.contains("[Bob] teamchat:chat") && out.contains("[Bob] " + TEAM));
        assertTrue(out.contains("INFO [TeamChat] [bridge] -> Bob (Alice): "));

        // A shorter handshake is rejected, so Alice never becomes a mod user and Bob's messages
        // reach her only as text.
        assertTrue(send("message Alice teamchat:hello 0001").contains("WARNING [TeamChat] [bridge] Malformed handshake from Alice"));
        assertFalse(send("cmd Bob tc hey").contains("[Alice] teamchat:chat"));

        // Quitting forgets the handshake, so the rejoined Bob gets no payload until he sends a new
        // one.
        send("quit Bob", "join Bob teamchat.use");
        assertFalse(send("cmd Alice tc hey").contains("teamchat:chat"));

        configure("bridge:\n  enabled: false\n");
        // With the bridge disabled, a handshake no longer leads to payloads.
        send("message Bob teamchat:hello 00000001");
        assertFalse(send("cmd Alice tc hey").contains("teamchat:chat"));
    }

    @Test
    void languagesFallBackToEnglish() throws Exception {
        // This is written before any server exists, so the plug-in already starts in German.
        configure("language: de\n");
        assertTrue(start().contains("TeamChat v1.0.0 aktiviert."));
        // The German file now holds only console-name, so every other key, like the usage text,
        // has to come from English.
        Files.writeString(data().resolve("lang/de.yml"), "console-name: Konsole\n");
        send("cmd console tc reload");
        assertTrue(send("cmd console tc").contains("Usage: /tc"));
        assertTrue(send("cmd console tc hi").contains("Konsole"));

        // An unknown language logs a warning and falls back to English entirely, console name
        // included.
        assertTrue(configure("language: fr\n").contains("WARNING [TeamChat] Language 'fr' not found"));
        assertTrue(send("cmd console tc hi").contains("Console"));
    }
}
