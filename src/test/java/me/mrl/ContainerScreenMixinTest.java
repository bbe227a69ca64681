package me.mrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_465;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4 to 9 through the applied mixin, behind the start-up check. On the stand-in's 960x540 screen the
 * container sits at 392,187: the text starts at 598,193 and the widgets sit above it.
 */
class ContainerScreenMixinTest {
    private static final class_1792 PAPER = new class_1792("Carta");
    /**
     * Each is the y of a point inside a filter field. With x 600 they land in the fields drawn at
     * 598,88 (50x20) and at 598,113, 598,138 and 598,163, each 20 px high; for example, y 90 lies
     * within 88 to 108.
     */
    private static final int PERCENTAGE = 90, COMPANY = 115, START = 140, END = 165;
    /**
     * The fill the tests expect for counted receipts, for 25 to 49 percent durability and for 2 to
     * 3 days before expiry.
     */
    private static final String ORANGE = "0x80FFA500";
    private class_310 client;

    @BeforeEach
    void joinWorld() {
        // The constructor also makes this client the static instance that method_1551 returns,
        // replacing the previous test's client.
        client = new class_310("Tester");
        // A player must be set, because with field_1724 null no slot fills are drawn, as
        // slotColoursShowDurabilityAndExpiry checks.
        client.field_1724 = new class_1657();
    }

    @AfterEach
    void clearFiltersAndSavedData() {
        open();
        for (int field : new int[] {COMPANY, START, END}) type(field, "");
        type(PERCENTAGE, "100");
        // A click at 655,65 hits the reset button, which empties the saved columns in
        // saveAddsSavedColumnsAndResetClearsThem.
        client.mouseClicked(655, 65);
    }

    private static class_1799 item(class_1792 type, String name, int count, String... lore) {
        class_1799 stack = new class_1799(type, count).method_7977(class_2561.method_30163(name));
        for (String line : lore) stack.lore.add(class_2561.method_30163(line));
        return stack;
    }

    private static class_1799 receipt(String company, String date, String price, String cashier) {
        // The receipt layout the tests rely on: the company in the name, then the date, price and
        // cashier lines. The date line carries a colour code and "(real)", and prices appear in
        // either decimal form.
        return item(PAPER, "§fScontrino " + company, 1, "§7Data (real): " + date, "Prezzo: " + price, "Cassiere: " + cashier);
    }

    /** Opens a container screen with the stacks in rows of nine slots, 18 px apart from 8,18. */
    private void open(class_1799... stacks) {
        class_1703 handler = new class_1703();
        for (int i = 0; i < stacks.length; i++) {
            // Slots run nine to a row, 18 px apart, so stack 10 goes to 8+18*1 = 26, 18+18*1 = 36.
            handler.field_7761.add(new class_1735(stacks[i], 8 + 18 * (i % 9), 18 + 18 * (i / 9)));
        }
        // method_1507 closes any open screen first and lays the new one out at 960x540.
        client.method_1507(new class_465<>(handler, class_2561.method_30163("Cassa")));
    }

    /** The second frame: slot highlights follow the totals of the frame before. */
    private List<String> frame() {
        client.render();
        // A test that used the first render would see highlights computed for the previous
        // contents.
        return client.render();
    }

    private static String fill(int slotX, int slotY, String color) {
        // Draws a 16x16 square over the slot; for example, fill(8, 18, ORANGE) gives "fill 8,18
        // 24,34 0x80FFA500".
        return "fill " + slotX + "," + slotY + " " + (slotX + 16) + "," + (slotY + 16) + " " + color;
    }

    private void assertLines(List<String> frame, String... texts) {
        for (String text : texts) assertTrue(frame.contains(text), text + " in " + frame);
    }

    /** Clicks the field, clears it with Backspace and types the text, with shift for capitals, ':' and '!'. */
    private void type(int fieldY, String text) {
        // x 600 is 2 px inside the fields, which start at x 598.
        client.mouseClicked(600, fieldY);
        // Key 259 is GLFW Backspace. Twenty presses are more than the longest text typed here,
        // "10/01/2026 12:30" at 16 characters, so each call starts from an empty field.
        for (int i = 0; i < 20; i++) client.keyPressed(259, 0);
        for (char c : text.toCharArray()) {
            // ':' and '!' are sent as shift plus '.' and '1'. Every other character is sent as its
            // upper-case code, as GLFW letter keys are, with shift only for capitals: 'a' is 'A'
            // with 0, 'A' is 'A' with 1, and '7' and '/' go unchanged.
            int shifted = ":!".indexOf(c);
            boolean shift = shifted >= 0 || Character.isUpperCase(c);
            client.keyPressed(shifted >= 0 ? ".1".charAt(shifted) : Character.toUpperCase(c), shift ? 1 : 0);
        }
    }

    private String receiptsLine() {
        // Fails the test with NoSuchElementException when no drawn line holds the receipts total.
        return frame().stream().filter(line -> line.contains("Totale Fatturato")).findFirst().orElseThrow();
    }

    @Test
    void banknoteTotalAddsEachAmountFormTimesCount() {
        // Every named amount counts, whatever word precedes it: 50 x 3 = 150, 12,5 x 2 = 25,
        // 1.234,56 x 1 and 12.50 x 2 = 25 add up to 1.434,56. "Sasso" has no amount and adds
        // nothing.
        open(item(PAPER, "§6Banconota € 50", 3), item(PAPER, "Banconota $ 12,5", 2), item(PAPER, "Assegno € 1.234,56", 1),
                item(PAPER, "Gettone $12.50", 2), item(PAPER, "Sasso", 5));
        assertLines(frame(), "text 598,193 0xFF00 §fTotale Banconote: §a€1.434,56");
    }

    @Test
    void receiptsCountOnceEachPerCashierAndHighlightTheirSlots() {
        // The first two receipts match in every field and count once, which leaves three: 10,00 +
        // 5.50 + 1.234,56 = 1.250,06. Mario has two of them for 1.244,56 and Luigi one for 5,50.
        open(receipt("Acme", "10/01/2026 12:30", "10,00", "Mario"), receipt("Acme", "10/01/2026 12:30", "10,00", "Mario"),
                receipt("Beta", "11/01/2026 09:00", "5.50", "Luigi"), receipt("Acme", "12/01/2026 08:00", "1.234,56", "Mario"));
        List<String> frame = frame();
        assertLines(frame, "text 598,204 0xFF00 §e3 §fTotale Fatturato: §a€1.250,06", fill(8, 18, ORANGE), fill(44, 18, ORANGE),
                fill(62, 18, ORANGE));
        // The per-cashier lines are matched with their position stripped, so their order is not
        // checked.
        assertLines(frame.stream().map(line -> line.replaceFirst("^text 598,\\d+ 0xFF00 ", "")).toList(),
                "§e2 §fMario: §a€1.244,56", "§e1 §fLuigi: §a€5,50");
        // The duplicate in the second slot, at 26,18, gets no highlight.
        assertFalse(frame.contains(fill(26, 18, ORANGE)));
    }

    @Test
    void filtersSelectReceiptsScaleTotalsAndOutliveTheScreen() {
        open(receipt("Acme", "10/01/2026 12:30", "10,00", "Mario"), receipt("Acme", "05/02/2026 10:00", "4,00", "Luigi"),
                receipt("Beta", "15/01/2026 10:00", "7,00", "Mario"));
        // The company is typed in lower case yet selects "Acme". The January range then drops the
        // February receipt, leaving one at 10,00, and 50 % of it gives 5,00.
        type(COMPANY, "acme");
        type(START, "01/01/2026");
        type(END, "31/01/2026");
        type(PERCENTAGE, "50");
        List<String> frame = frame();
        assertLines(frame, "text 598,204 0xFF00 §e1 §fTotale Fatturato: §a€5,00", "text 598,215 0xFF00 §e1 §fMario: §a€5,00");
        // Receipts that the filters reject get no highlight.
        assertFalse(frame.contains(fill(26, 18, ORANGE)) || frame.contains(fill(44, 18, ORANGE)));
        // A fresh screen still shows all four filter values, unfocused.
        open();
        assertLines(frame(), "field 598,88 50x20 unfocused % (0.1-100): 50", "field 598,113 150x20 unfocused Azienda (nome): acme",
                "field 598,138 150x20 unfocused Data Inizio (dd/MM/yyyy [HH:mm]): 01/01/2026",
                "field 598,163 150x20 unfocused Data Fine (dd/MM/yyyy [HH:mm]): 31/01/2026");
    }

    @Test
    void saveAddsSavedColumnsAndResetClearsThem() {
        open(receipt("Acme", "10/01/2026 12:30", "10,00", "Mario"), receipt("Acme", "10/01/2026 13:00", "5,50", "Luigi"));
        // The save click at 600,65 follows a render of these two receipts, 10,00 for Mario and
        // 5,50 for Luigi.
        frame();
        client.mouseClicked(600, 65);
        open(receipt("Acme", "11/01/2026 09:00", "2,00", "Mario"));
        // Each total shows the current, saved and summed amounts: 2,00 now, 15,50 saved and 17,50
        // together. Mario has 2,00 + 10,00 = 12,00. Luigi appears only in the saved data, so he is
        // listed below the rule with his saved amount alone.
        assertLines(frame(), "text 598,204 0xFF00 §e1 §fTotale Fatturato: §a€2,00 §6€15,50 §c€17,50",
                "text 598,215 0xFF00 §e1 §fMario: §a€2,00 §6€10,00 §c€12,00", "text 598,226 0xFF00 §8------------------------",
                "text 598,237 0xFF00 §7§o1 Luigi: §6€5,50");
        client.mouseClicked(655, 65);
        List<String> frame = frame();
        assertLines(frame, "text 598,204 0xFF00 §e1 §fTotale Fatturato: §a€2,00", "text 598,215 0xFF00 §e1 §fMario: §a€2,00");
        // After the reset only three text lines remain: the banknote total, the receipts total and
        // Mario.
        assertEquals(3, frame.stream().filter(line -> line.startsWith("text ")).count());
    }

    @Test
    void scrollMovesTheTextByTwentyWithinItsHeight() {
        open(receipt("Acme", "10/01/2026 12:30", "1,00", "Anna"), receipt("Acme", "10/01/2026 12:31", "1,00", "Bruno"),
                receipt("Acme", "10/01/2026 12:32", "1,00", "Carla"));
        // With nothing scrolled, the up button is inactive. A click at 710,90 hits the down button
        // at 708,88.
        assertLines(frame(), "text 598,193 0xFF00 §fTotale Banconote: §a€0,00", "button 708,63 20x20 inactive ▲",
                "button 708,88 20x20 active ▼");
        client.mouseClicked(710, 90);
        // One step moves the text up 20 px, from 193 to 173, and enables the up button.
        assertLines(frame(), "text 598,173 0xFF00 §fTotale Banconote: §a€0,00", "button 708,63 20x20 active ▲");
        client.mouseClicked(710, 65);
        assertLines(frame(), "text 598,193 0xFF00 §fTotale Banconote: §a€0,00");
        client.mouseClicked(710, 90);
        client.mouseClicked(710, 90);
        // The second step would reach 153 but stops at 168, 25 px from the start, and the down
        // button turns inactive.
        assertLines(frame(), "text 598,168 0xFF00 §fTotale Banconote: §a€0,00", "button 708,88 20x20 inactive ▼");
    }

    private static String expiring(int days) {
        // Days count from today in the Europe/Rome zone, so expiring(10) is the lore line for ten
        // days after today there.
        LocalDate date = LocalDate.now(ZoneId.of("Europe/Rome")).plusDays(days);
        return "§7Da consumare entro il " + date.format(DateTimeFormatter.ofPattern("dd/MM/yy"));
    }

    @Test
    void slotColoursShowDurabilityAndExpiry() {
        open(item(class_1802.field_8600, "Piccone 42%", 1), item(PAPER, "Mela", 3, expiring(10)));
        // 42 % falls in the band drawn with ORANGE, and ten days before expiry in the band drawn
        // with 0x8000FF00.
        assertLines(frame(), fill(8, 18, ORANGE), fill(26, 18, "0x8000FF00"));
        client.field_1724 = null;
        // Without a player no slot gets a fill.
        assertFalse(frame().stream().anyMatch(line -> line.startsWith("fill")));
    }

    @Test
    void durabilityAndExpiryBandEdges() {
        // Each neighbouring pair straddles a band edge: durability bands change at 15, 25, 50, 75
        // and 85 percent, and expiry bands at 0, 2, 4 and 9 days.
        int[] percents = {14, 15, 24, 25, 49, 50, 74, 75, 84, 85};
        String[] durabilityColors = {"0x808B0000", "0x80FF0000", "0x80FF0000", ORANGE, ORANGE, "0x80FFFF00", "0x80FFFF00",
                "0x8000FF00", "0x8000FF00", "0x80008000"};
        int[] days = {-1, 0, 1, 2, 3, 4, 8, 9};
        String[] expiryColors = {"0x80FF0000", "0x80800080", "0x80800080", ORANGE, ORANGE, "0x80FFFF00", "0x80FFFF00", "0x8000FF00"};
        class_1799[] stacks = new class_1799[20];
        for (int i = 0; i < percents.length; i++) stacks[i] = item(class_1802.field_8600, "Spada " + percents[i] + "%", 1);
        for (int i = 0; i < days.length; i++) stacks[10 + i] = item(PAPER, "Pane", 1, expiring(days[i]));
        // Stacks 18 and 19 start the third row: stack 18 goes to 8,54 and stack 19 to 26,54.
        stacks[18] = item(class_1802.field_8600, "Scontrino Acme 10%", 1);
        stacks[19] = item(class_1802.field_8600, "Piccone", 1, "Durabilità 10%");
        open(stacks);
        List<String> frame = frame();
        for (int i = 0; i < 18; i++) {
            String color = i < 10 ? durabilityColors[i] : expiryColors[i - 10];
            assertLines(frame, fill(8 + 18 * (i % 9), 18 + 18 * (i / 9), color));
        }
        // A percentage in a receipt's name is not read as durability, while one in a lore line is.
        assertFalse(frame.contains(fill(8, 54, "0x808B0000")), "receipt on a tool item");
        assertLines(frame, fill(26, 54, "0x808B0000"));
    }

    @Test
    void dateFiltersTakeEachFormAndSkipUndatedReceipts() {
        // The fourth receipt has no date line. It counts when no filter is set but drops out once
        // any date filter is set.
        open(receipt("Acme", "10/01/2026 12:30", "1,00", "Mario"), receipt("Acme", "10/01/2026 14:00", "2,00", "Mario"),
                receipt("Acme", "20/01/2026 08:00", "4,00", "Mario"),
                item(PAPER, "Scontrino Acme", 1, "Prezzo: 8,00", "Cassiere: Mario"));
        assertTrue(receiptsLine().contains("§e4 "));
        // Each case gives start, end and expected count. A start with only an hour keeps the 14:00
        // and 20/01 receipts. An end of 13:00 keeps 12:30. The day-only range 10/01 to 15/01 keeps
        // both 10/01 receipts. Exact bounds of 12:30 and 14:00 keep both. An unreadable start
        // keeps none.
        String[][] cases = {{"10/01/2026 13", "", "§e2 "}, {"", "10/01/2026 13:00", "§e1 "}, {"10/01/2026", "15/01/2026", "§e2 "},
                {"10/01/2026 12:30", "10/01/2026 14:00", "§e2 "}, {"boh", "", "§e0 "}};
        for (String[] filter : cases) {
            // type() empties each field first, so a case never inherits the previous case's
            // values.
            type(START, filter[0]);
            type(END, filter[1]);
            assertTrue(receiptsLine().contains(filter[2]), String.join(" - ", filter) + ": " + receiptsLine());
        }
    }

    @Test
    void percentageIsClampedAndFallsBackToFull() {
        open(receipt("Acme", "10/01/2026 12:30", "10,00", "Mario"));
        // Each case gives the typed percentage and the expected total for a 10,00 receipt: 500 is
        // held at 100 %, 0 is raised to the 0.1 % floor and gives 0,01, and an empty field falls
        // back to 100 %.
        String[][] cases = {{"500", "€10,00"}, {"0", "€0,01"}, {"", "€10,00"}};
        for (String[] percentage : cases) {
            type(PERCENTAGE, percentage[0]);
            assertTrue(receiptsLine().endsWith("§a" + percentage[1]), percentage[0] + ": " + receiptsLine());
        }
    }

    @Test
    void shiftGivesCapitalsAndSymbolsAndFocusDrops() {
        open();
        type(COMPANY, "Acme: 7/!");
        assertLines(frame(), "field 598,113 150x20 focused Azienda (nome): Acme: 7/!");
        // Key 256 is GLFW Escape. The screen stays open, and the 'B' that follows is not typed, so
        // the field has lost focus.
        client.keyPressed(256, 0);
        assertNotNull(client.field_1755);
        client.keyPressed('B', 0);
        client.mouseClicked(600, START);
        // A click at 10,10, outside the fields, drops the focus that the START click gave, so 'C'
        // goes nowhere.
        client.mouseClicked(10, 10);
        client.keyPressed('C', 0);
        assertLines(frame(), "field 598,113 150x20 unfocused Azienda (nome): Acme: 7/!",
                "field 598,138 150x20 unfocused Data Inizio (dd/MM/yyyy [HH:mm]): ");
    }
}
