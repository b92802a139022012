/*
 * Checks that creating a fresh Play game loads the mod. A load message goes to standard error, and
 * the galredor namespace gains two data component types, three items, a creative tab and two
 * client-to-server payloads. A second test pins how the host's tab command prints that tab.
 */
package com.galredor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class LoadTest {

    @Test
    void loadingRegistersComponentsItemsTabAndPayloadsAndLogs() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured only while the game is built, which is where the load message
        // is written. The finally block puts the old stream back even if construction throws, so
        // later output is not swallowed.
        System.setErr(new PrintStream(log, true));
        try {
            new Play();
        } finally {
            System.setErr(err);
        }
        // The captured log doubles as the failure message.
        assertTrue(log.toString().contains("Galredor loaded"), log.toString());
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("note_page")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("journal_pages")));
        for (String item : new String[] {"note", "journal_cover", "journal"}) {
            assertNotNull(BuiltInRegistries.ITEM.get(id(item)), item);
        }
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(id("galredor")));
        assertTrue(PayloadRegistrar.PLAY_TO_SERVER.containsKey(id("save_note")));
        assertTrue(PayloadRegistrar.PLAY_TO_SERVER.containsKey(id("manage_cover")));
    }

    @Test
    void creativeTabShowsTitleIconAndItemsInOrder() throws Exception {
        String printed = new Play().run("tab").printed();
        assertEquals("tab galredor:galredor: Galredor, icon Journal\n  Note\n  Journal Cover\n  Journal\n", printed);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("galredor", path);
    }
}
