/*
 * Checks who may run the chalk commands, using TestLuckPerms installed before the game starts. The
 * player starts as an operator and passes, is refused after deop, and is then let through by
 * whichever node is in TestLuckPerms.GRANTED. The Bukkit plugin manager's registered nodes and
 * their defaults are read at the end.
 */
package com.norrenor.magicalchalk.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.luckperms.api.TestLuckPerms;
import net.neoforged.fml.loading.StandInLauncher;
import org.bukkit.Bukkit;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J30: operators pass, others are refused unless LuckPerms grants a node; Bukkit nodes default to OP. */
class PermissionJobsTest {
    static final String BEGIN = "Chalk selection started: right-click two blocks.";
    static final String REFUSED = "Unknown or incomplete command";

    @TempDir
    static Path dir;
    static StandInLauncher game;

    @BeforeAll
    static void start() {
        // Installed before start(), so the permission nodes are in place before the game begins
        // running commands.
        TestLuckPerms.install();
        game = StandInLauncher.start(dir, true);
    }

    @Test
    void operatorsLuckPermsNodesAndBukkitDefaults() {
        assertEquals(List.of(BEGIN), chat("/chalk"));
        game.run("deop");
        // A refused command answers with the game's unknown-command text, so only its start is
        // compared.
        assertTrue(chat("/chalk").getFirst().startsWith(REFUSED));

        // Granting USE alone brings /chalk back for the non-operator.
        TestLuckPerms.GRANTED.add(ChalkPermissions.USE);
        assertEquals(List.of(BEGIN), chat("/chalk"));

        TestLuckPerms.GRANTED.clear();
        // With only PLACE, /magicalchalk runs but /chalk stays refused.
        TestLuckPerms.GRANTED.add(ChalkPermissions.PLACE);
        assertEquals(List.of("No saved structures."), chat("/magicalchalk"));
        assertTrue(chat("/chalk").getFirst().startsWith(REFUSED), "place node alone does not open /chalk");

        var nodes = Bukkit.getPluginManager().permissions;
        // Exactly 11 nodes are registered, and those checked here default to OP.
        assertEquals(11, nodes.size());
        assertEquals(PermissionDefault.OP, nodes.get(ChalkPermissions.ADMIN).defaultValue());
        assertEquals(PermissionDefault.OP, nodes.get("magicalchalk.command.chalk").defaultValue());
    }

    static List<String> chat(String line) {
        // Returns only the lines this command adds to the chat log, as a copy.
        List<String> log = game.player().chatLog;
        int from = log.size();
        game.run(line);
        return List.copyOf(log.subList(from, log.size()));
    }
}
