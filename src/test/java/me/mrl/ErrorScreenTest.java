package me.mrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.mrl.CounterBanconoteClient.ErrorScreen;

import net.minecraft.class_2585;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** Job 3, on the stand-in client's 960x540 screen. */
class ErrorScreenTest {
    private static ErrorScreen screen() {
        return new ErrorScreen(new class_2585("Titolo"), new class_2585("uno\ndue"));
    }

    @Test
    void drawsCentredLinesAndIgnoresEscape() {
        class_310 client = new class_310("Tester");
        ErrorScreen screen = screen();
        client.method_1507(screen);
        assertEquals(List.of("fill 0,0 960,540 0xC0101010", "text 462,80 0xFF0000 Titolo", "text 471,120 0xFFFFFF uno",
                "text 471,140 0xFFFFFF due", "text 411,170 0xFFFF00 Chiusura in: 30 secondi"), client.render());
        client.keyPressed(256, 0);
        assertSame(screen, client.field_1755);
        // Removes the screen so that its countdown cannot stop the game later.
        client.method_1507(null);
    }

    @Test
    void stopsTheGame30SecondsAfterOpeningUnlessRemoved() throws Exception {
        class_310 client = new class_310("Tester");
        client.method_1507(screen());
        // This first screen is removed at once, and a second opens 3 s later. run() returns only
        // when the game stops, so an elapsed time of 30 to 32 s from the second opening shows that
        // the removed screen did not stop the game at about 27 s.
        client.method_1507(null);
        Thread.sleep(3000L);
        long opened = System.currentTimeMillis();
        client.method_1507(screen());
        client.run();
        long elapsed = System.currentTimeMillis() - opened;
        assertTrue(elapsed >= 30000L && elapsed < 32000L, "stopped after " + elapsed + " ms");
    }
}
