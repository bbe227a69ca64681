/*
 * Adds a filter and summary panel to a container screen, and tints the screen's slots. Each render
 * scans every non-empty slot. Items whose name starts with "Scontrino" are parsed from their
 * tooltip for date, price and cashier. Other items are summed from a currency amount in their
 * name. Matching receipts are highlighted and totalled, and the totals are drawn beside the
 * container. The filter text, the percentage and the saved session totals are static, so they
 * carry over to the next screen built from the same class, and init refills the fields from them.
 * Mouse and key handlers move focus between the text fields and copy their text back into the
 * static filters after each handled key.
 */
package me.mrl.mixin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.mrl.handlers.FoodExpirationHandler;
import me.mrl.handlers.ToolDurabilityHandler;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public abstract class ContainerScreenMixin extends class_332 {
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    @Shadow protected int field_2792;
    @Shadow protected int field_2779;

    /**
     * Text renderer used to build the text fields and to draw the summary lines; it is fetched
     * once, when the instance is constructed.
     */
    private final class_327 textRenderer = class_310.method_1551().field_1772;

    /**
     * Static so the typed filters survive after this screen closes; updateFilters writes them and
     * onInit copies them back into new fields. An empty string means that filter is off.
     */
    @Unique private static String startDateFilter = "";
    @Unique private static String endDateFilter = "";
    @Unique private static String companyFilter = "";
    @Unique private static String percentageFilter = "100";
    /**
     * The widgets are created in onInit and used unguarded by render and mouse handling, so those
     * paths rely on init having run first.
     */
    @Unique private class_342 startDateField;
    @Unique private class_342 endDateField;
    @Unique private class_342 companyField;
    @Unique private class_342 percentageField;
    /**
     * The one text field that currently receives keys, or null when none does; onMouseClicked sets
     * it and Escape clears it.
     */
    @Unique private class_342 focusedField;
    /**
     * Slots to paint in onDrawSlot, rebuilt from scratch on every render pass.
     */
    @Unique private final Set<class_1735> highlightedSlots = new HashSet<>();

    @Unique private class_4185 saveButton;
    @Unique private class_4185 resetButton;
    @Unique private class_4185 scrollUpButton;
    @Unique private class_4185 scrollDownButton;

    /**
     * Multiplier applied to each receipt price, derived each frame from the percentage field; for
     * example "50" gives 0.5, and text that cannot be parsed falls back to 1.0.
     */
    @Unique private float percentageFactor = 1.0f;

    /**
     * Lazily skips to the first € or $ sign, then captures the run of digits, commas and dots
     * after it; for an item named "x €50" group 1 is "50".
     */
    private static final Pattern MONEY_PATTERN = Pattern.compile(".*?[€$]\\s*([\\d,.]+)");
    /**
     * The receipt patterns run against tooltip lines and the item name after formatting codes are
     * stripped; find() is used, so a match may sit anywhere in the line.
     */
    private static final Pattern CASHIER_PATTERN = Pattern.compile("Cassiere: (.+)");
    private static final Pattern RECEIPT_PRICE_PATTERN = Pattern.compile("Prezzo: ([\\d,.]+)");
    private static final Pattern RECEIPT_DATE_PATTERN = Pattern.compile("Data \\(real\\): (.+)");
    private static final Pattern RECEIPT_COMPANY_PATTERN = Pattern.compile("Scontrino (.+)");
    /**
     * Receipt and user dates are read in the Europe/Rome zone, so both sides of each comparison
     * share one zone. The instance is static and shared across all instances of this mixin.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
    }

    // Dati salvati
    @Unique private static final SavedData savedData = new SavedData();

    /**
     * Per-frame results that onDraw recomputes; the Salva button passes them to SavedData.
     */
    @Unique private int currentSessionReceiptCount = 0;
    @Unique private int totalReceipts = 0;
    @Unique private final Map<String, Integer> cashierTotals = new HashMap<>();
    @Unique private final Map<String, Integer> cashierCounts = new HashMap<>();
    /**
     * Keys built from company, date, cashier and price; a second receipt with the same four values
     * in one pass is neither highlighted nor counted.
     */
    @Unique private final Set<String> uniqueReceiptKeys = new HashSet<>();

    /**
     * Pixel offset subtracted from the text's y position; it is clamped between 0 and maxScroll,
     * and maxScroll is recomputed after each render.
     */
    @Unique private int scrollOffset = 0;
    @Unique private int totalTextLines = 0;
    @Unique private int maxScroll = 0;

    /**
     * Creates the buttons and text fields after the screen's own init, placing them relative to
     * the shadowed fields. onDraw then repositions the save, reset, percentage and filter widgets
     * each frame.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        int startX = this.field_2776 + this.field_2792 + 30;
        int startY = this.field_2800 + 6 - 80;

        int buttonX = this.field_2776 + this.field_2792 + 30;
        int buttonY = this.field_2800 + 6 - 130;
        this.saveButton = new class_4185(buttonX, buttonY, 50, 20,
                class_2561.method_30163("Salva"),
                button -> saveCurrentData()
        );
        this.resetButton = new class_4185(buttonX + 55, buttonY, 50, 20,
                class_2561.method_30163("Reset"),
                button -> resetSavedData()
        );
        // The percentage field accepts at most five characters; its value is clamped to 0.1–100 at
        // render time, not here.
        this.percentageField = new class_342(this.textRenderer, buttonX, buttonY + 25, 50, 20,
                class_2561.method_30163("% (0.1-100)"));
        this.percentageField.method_1880(5);
        this.percentageField.method_1852(percentageFilter);
        this.percentageField.method_1876(false);

        int fieldY = buttonY + 50;
        this.companyField = new class_342(this.textRenderer, startX, fieldY, 150, 20,
                class_2561.method_30163("Azienda (nome)"));
        this.companyField.method_1880(50);
        this.companyField.method_1852(companyFilter);
        this.companyField.method_1876(false);

        this.startDateField = new class_342(this.textRenderer, startX, fieldY + 25, 150, 20,
                class_2561.method_30163("Data Inizio (dd/MM/yyyy [HH:mm])"));
        this.startDateField.method_1880(20);
        this.startDateField.method_1852(startDateFilter);
        this.startDateField.method_1876(false);

        this.endDateField = new class_342(this.textRenderer, startX, fieldY + 50, 150, 20,
                class_2561.method_30163("Data Fine (dd/MM/yyyy [HH:mm])"));
        this.endDateField.method_1880(20);
        this.endDateField.method_1852(endDateFilter);
        this.endDateField.method_1876(false);

        this.focusedField = null;

        // The scroll buttons sit to the right of Reset; onDraw does not move them, so they keep
        // the positions computed here.
        int scrollButtonX = buttonX + 110;
        this.scrollUpButton = new class_4185(scrollButtonX, buttonY, 20, 20,
                class_2561.method_30163("▲"),
                button -> scrollUp()
        );
        this.scrollDownButton = new class_4185(scrollButtonX, buttonY + 25, 20, 20,
                class_2561.method_30163("▼"),
                button -> scrollDown()
        );
    }

    @Unique
    private void scrollUp() {
        // Each scroll step is 20 pixels. The offset never goes below zero.
        scrollOffset = Math.max(0, scrollOffset - 20);
    }

    @Unique
    private void scrollDown() {
        // Caps the offset at the maxScroll left by the last render, so the text can't scroll past
        // its last line.
        scrollOffset = Math.min(maxScroll, scrollOffset + 20);
    }

    @Unique
    private void saveCurrentData() {
        // Adds the current frame's totals to the static saved data. Pressing the button again adds
        // them again, so saved values accumulate across presses.
        savedData.saveSession(currentSessionReceiptCount, totalReceipts, cashierTotals, cashierCounts);
    }

    @Unique
    private void resetSavedData() {
        // Scroll resets too, because the saved-cashier lines vanish and the text gets shorter.
        savedData.reset();
        scrollOffset = 0;
    }

    /**
     * Runs after the screen's own render. It places and draws the widgets, then rescans all slots,
     * rebuilding highlights and totals every frame, and draws the summary lines.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void onDraw(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        int startX = this.field_2776 + this.field_2792 + 30;

        int buttonX = startX;
        int buttonY = this.field_2800 + 6 - 130;

        // Positions are reassigned every frame from the shadowed fields, so the widgets follow
        // those values if they change after init.
        this.saveButton.field_22760 = buttonX;
        this.saveButton.field_22761 = buttonY;
        this.resetButton.field_22760 = buttonX + 55;
        this.resetButton.field_22761 = buttonY;
        this.percentageField.field_22760 = buttonX;
        this.percentageField.field_22761 = buttonY + 25;

        int fieldY = buttonY + 50;
        this.companyField.field_22760 = startX;
        this.companyField.field_22761 = fieldY;
        this.startDateField.field_22760 = startX;
        this.startDateField.field_22761 = fieldY + 25;
        this.endDateField.field_22760 = startX;
        this.endDateField.field_22761 = fieldY + 50;

        // Clamps before dividing: "0" becomes 0.1, giving a factor of 0.001, and "250" becomes
        // 100, giving 1.0.
        try {
            float percent = Float.parseFloat(percentageField.method_1882());
            this.percentageFactor = Math.max(0.1f, Math.min(100f, percent)) / 100.0f;
        } catch (NumberFormatException e) {
            this.percentageFactor = 1.0f;
        }

        saveButton.method_25394(matrices, mouseX, mouseY, delta);
        resetButton.method_25394(matrices, mouseX, mouseY, delta);
        percentageField.method_25394(matrices, mouseX, mouseY, delta);
        companyField.method_25394(matrices, mouseX, mouseY, delta);
        startDateField.method_25394(matrices, mouseX, mouseY, delta);
        endDateField.method_25394(matrices, mouseX, mouseY, delta);
        scrollUpButton.method_25394(matrices, mouseX, mouseY, delta);
        scrollDownButton.method_25394(matrices, mouseX, mouseY, delta);

        class_465<?> screen = (class_465<?>) (Object) this;
        class_1703 handler = screen.method_17577();

        // With no slots, the method returns before state is cleared, and no summary text is drawn.
        if (handler.field_7761.isEmpty()) return;

        // All per-frame accumulators are reset here, so totals reflect only what the slots hold
        // right now.
        highlightedSlots.clear();
        int totalRegular = 0;

        this.totalReceipts = 0;
        this.cashierTotals.clear();
        this.cashierCounts.clear();
        this.currentSessionReceiptCount = 0;
        this.uniqueReceiptKeys.clear();

        // The tooltip query needs the player, so receipts are skipped while it is null.
        class_1657 player = class_310.method_1551().field_1724;

        for (class_1735 slot : handler.field_7761) {
            class_1799 stack = slot.method_7677();
            if (stack.method_7960()) continue;

            String rawName = stack.method_7964().getString();
            String cleanName = removeFormatting(rawName);

            // === SCONTRINI ===
            if (cleanName.startsWith("Scontrino")) {
                if (player == null) continue;

                // The company is whatever follows "Scontrino " in the cleaned name, trimmed; it
                // stays null when nothing follows.
                String companyName = null;
                Matcher companyMatcher = RECEIPT_COMPANY_PATTERN.matcher(cleanName);
                if (companyMatcher.find()) {
                    companyName = companyMatcher.group(1).trim();
                }

                // Scans every tooltip line against the date, price and cashier patterns. If a
                // pattern matches more than one line, the last match wins.
                List<class_2561> tooltip = stack.method_7950(player, class_1836.class_1837.field_8934);
                boolean foundDate = false;
                boolean isHighlighted = false;
                String dateStr = null;
                String cashierName = null;
                int singleReceiptValue = 0;

                for (class_2561 line : tooltip) {
                    String cleanLine = removeFormatting(line.getString());

                    Matcher dateMatcher = RECEIPT_DATE_PATTERN.matcher(cleanLine);
                    if (dateMatcher.find()) {
                        dateStr = dateMatcher.group(1).trim();
                        foundDate = true;
                        // Highlighting needs both the date range and the company filter to pass. A
                        // date that fails to parse counts as in range only when both date filters
                        // are empty.
                        isHighlighted = isDateInRange(dateStr) && isCompanyMatch(companyName);
                    }

                    Matcher priceMatcher = RECEIPT_PRICE_PATTERN.matcher(cleanLine);
                    if (priceMatcher.find()) {
                        try {
                            String valueStr = priceMatcher.group(1);
                            // The price is stored in cents; for example "12,5" becomes 1250.
                            singleReceiptValue = parseMoneyValue(valueStr);
                        } catch (NumberFormatException ignored) {}
                    }

                    Matcher cashierMatcher = CASHIER_PATTERN.matcher(cleanLine);
                    if (cashierMatcher.find()) {
                        cashierName = cashierMatcher.group(1);
                    }
                }

                // A receipt without a date line is highlighted only when both date filters are
                // empty, since no date can be checked against them.
                if (!foundDate) {
                    isHighlighted = startDateFilter.isEmpty() && endDateFilter.isEmpty() && isCompanyMatch(companyName);
                }

                if (isHighlighted) {
                    // Missing parts become the text "null", so two receipts lacking the same
                    // fields still collide when their other parts match.
                    String receiptKey = (companyName != null ? companyName : "null") + "|" +
                            (dateStr != null ? dateStr : "null") + "|" +
                            (cashierName != null ? cashierName : "null") + "|" +
                            singleReceiptValue;

                    if (!uniqueReceiptKeys.contains(receiptKey)) {
                        uniqueReceiptKeys.add(receiptKey);
                        highlightedSlots.add(slot);
                        this.currentSessionReceiptCount++;
                        // The percentage applies per receipt before summing. For example, 1999
                        // cents at a factor of 0.5 rounds from 999.5 to 1000.
                        int adjustedValue = Math.round(singleReceiptValue * percentageFactor);
                        this.totalReceipts += adjustedValue;
                        if (cashierName != null) {
                            cashierTotals.put(cashierName, cashierTotals.getOrDefault(cashierName, 0) + adjustedValue);
                            // Receipts without a cashier line still count toward the overall
                            // total, but not toward any cashier.
                            cashierCounts.put(cashierName, cashierCounts.getOrDefault(cashierName, 0) + 1);
                        }
                    }
                }

            } else {
                // Non-receipt items contribute only if their cleaned name contains a € or $
                // amount.
                Matcher matcher = MONEY_PATTERN.matcher(cleanName);
                if (matcher.find()) {
                    try {
                        String valueStr = matcher.group(1);
                        int valueInCents = parseMoneyValue(valueStr);
                        // The unit value is multiplied by the stack's method_7947 count; for
                        // example, €50 times 3 adds 15000 cents.
                        totalRegular += valueInCents * stack.method_7947();
                    } catch (NumberFormatException ignored) {}
                }
            }
        }

        String formattedTotal = formatMoney(totalRegular);
        String formattedReceipts = formatMoney(totalReceipts);

        // Render testi
        int textX = this.field_2776 + this.field_2792 + 30;
        // Text starts near the top of the container area and moves up by scrollOffset; each line
        // advances by the font's field_1716 plus 2.
        int textY = this.field_2800 + 6 - scrollOffset;
        int lineHeight = textRenderer.field_1716 + 2;
        totalTextLines = 0;

        String totalText = "§fTotale Banconote: §a€" + formattedTotal;
        textRenderer.method_30881(matrices, class_2561.method_30163(totalText), textX, textY, 0x00FF00);
        textY += lineHeight;
        totalTextLines++;

        // # totale fatturato + totale salvato se esiste
        String receiptsText = String.format("§e%d §fTotale Fatturato: §a€%s", currentSessionReceiptCount, formattedReceipts);
        // Saved totals show only when the saved overall total is positive. The first extra figure
        // is the saved amount, and the second is saved plus current.
        if (savedData.hasData()) {
            receiptsText += String.format(" §6€%s §c€%s", formatMoney(savedData.getTotalSaved()), formatMoney(savedData.getTotalSaved() + totalReceipts));
        }
        textRenderer.method_30881(matrices, class_2561.method_30163(receiptsText), textX, textY, 0x00FF00);
        textY += lineHeight;
        totalTextLines++;

        // Per ogni cassiere #  nome: parziale | salvato se esiste
        for (String cashierName : cashierTotals.keySet()) {
            // Both maps gain a key at the same time in the scan, so every cashier with a total
            // also has a count.
            int currentTotal = cashierTotals.get(cashierName);
            int currentCount = cashierCounts.get(cashierName);
            String cashierText = String.format("§e%d §f%s: §a€%s", currentCount, cashierName, formatMoney(currentTotal));
            if (savedData.hasCashierData(cashierName)) {
                int savedTotal = savedData.getCashierSaved(cashierName);
                cashierText += String.format(" §6€%s §c€%s", formatMoney(savedTotal), formatMoney(savedTotal + currentTotal));
            }
            textRenderer.method_30881(matrices, class_2561.method_30163(cashierText), textX, textY, 0x00FF00);
            textY += lineHeight;
            totalTextLines++;
        }

        // Separatore
        if (!savedData.getCashierTotalsSaved().isEmpty() && !cashierTotals.isEmpty()) {
            // The divider appears only when current and saved cashier lines both exist, separating
            // the two groups.
            textRenderer.method_30881(matrices, class_2561.method_30163("§8------------------------"), textX, textY, 0x00FF00);
            textY += lineHeight;
            totalTextLines++;
        }

        // Cassieri salvati ma senza scontrini ora
        for (Map.Entry<String, Integer> entry : savedData.getCashierTotalsSaved().entrySet()) {
            String cashierName = entry.getKey();
            int savedTotal = entry.getValue();
            int savedCount = savedData.getCashierCountsSaved().getOrDefault(cashierName, 0);
            // Saved cashiers already shown above with current receipts are skipped here, so each
            // name appears once.
            if (!cashierTotals.containsKey(cashierName)) {
                String cashierText = String.format("§7§o%d %s: §6€%s", savedCount, cashierName, formatMoney(savedTotal));
                textRenderer.method_30881(matrices, class_2561.method_30163(cashierText), textX, textY, 0x00FF00);
                textY += lineHeight;
                totalTextLines++;
            }
        }

        // Calcolo scroll massimo
        maxScroll = Math.max(0, totalTextLines * lineHeight - 30);
        // Computes maxScroll as line count times line height, minus 30, floored at 0. Each scroll
        // button is enabled only while there is room to move that way.
        scrollUpButton.field_22763 = scrollOffset > 0;
        scrollDownButton.field_22763 = scrollOffset < maxScroll;
    }

    /**
     * An empty filter accepts everything, including receipts with no company; otherwise only a
     * case-insensitive exact name match passes.
     */
    @Unique
    private boolean isCompanyMatch(String companyName) {
        if (companyFilter.isEmpty()) return true;
        if (companyName == null) return false;
        return companyName.equalsIgnoreCase(companyFilter);
    }

    /**
     * Runs before the screen's own slot drawing, so these 16×16 fills lie beneath the item rather
     * than over it.
     */
    @Inject(method = "drawSlot", at = @At("HEAD"))
    private void onDrawSlot(class_4587 matrices, class_1735 slot, CallbackInfo ci) {
        if (highlightedSlots.contains(slot)) {
            int x = slot.field_7873;
            int y = slot.field_7872;
            method_25294(matrices, x, y, x + 16, y + 16, 0x80FFA500);
        }
        class_1657 player = class_310.method_1551().field_1724;
        if (player != null) {
            class_1799 stack = slot.method_7677();
            if (!stack.method_7960()) {
                // A return of 0 means no tint; the food handler is consulted only when the
                // durability handler returns 0. When both give a colour, the durability colour is
                // used.
                int color = ToolDurabilityHandler.getDurabilityColor(stack, player);
                if (color == 0) color = FoodExpirationHandler.getExpirationColor(stack, player);
                if (color != 0) {
                    int x = slot.field_7873;
                    int y = slot.field_7872;
                    method_25294(matrices, x, y, x + 16, y + 16, color);
                }
            }
        }
    }

    @Unique
    private boolean handleTextFieldInput(int keyCode, int scanCode, int modifiers) {
        if (focusedField != null) {
            if (keyCode == 256) { // Escape
                focusedField.method_1876(false);
                focusedField = null;
                return true;
            }
            return focusedField.method_25404(keyCode, scanCode, modifiers);
        }
        return false;
    }

    /**
     * While a field has focus, Escape, field-handled keys and mapped characters are consumed here.
     * Cancelling with true stops the screen's own keyPressed from also acting on them.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void onKeyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (focusedField != null) {
            boolean handled = false;

            // 1. Gestisci Escape per uscire dal campo di testo
            if (keyCode == 256) {
                focusedField.method_1876(false);
                focusedField = null;
                handled = true;
            }
            // 2. Prova a gestire la pressione del tasto normalmente
            else if (focusedField.method_25404(keyCode, scanCode, modifiers)) {
                handled = true;
            }
            // 3. Se non gestito, prova a inserire un carattere
            else {
                // Gestisci i caratteri speciali e la maiuscola
                Character chr = mapToChar(keyCode, class_437.method_25442());
                // The field's method_25404 rejected the key, so it is converted to a character and
                // inserted with method_1867.
                if (chr != null) {
                    focusedField.method_1867(Character.toString(chr));
                    handled = true;
                }
            }

            // Se il tasto è stato gestito, interrompi la propagazione
            if (handled) {
                // Copying the field text into the static filters here makes the next render use
                // it, and a later screen start with it.
                updateFilters();
                cir.setReturnValue(true);
                cir.cancel();
            }
        }
    }

    // Metodo di supporto per mappare i codici dei tasti in caratteri
    @Unique
    private Character mapToChar(int keyCode, boolean shiftDown) {
        // Mappa dei caratteri di base
        Map<Integer, Character> baseMap = new HashMap<>();
        // Punctuation keys map to their unshifted character; each entry names the key in its
        // comment.
        baseMap.put(32, ' ');   // Spazio
        baseMap.put(47, '/');   // /
        baseMap.put(59, ';');   // ;
        baseMap.put(46, '.');   // .
        baseMap.put(44, ',');   // ,
        baseMap.put(45, '-');   // -
        baseMap.put(61, '=');   // =
        baseMap.put(91, '[');   // [
        baseMap.put(93, ']');   // ]
        baseMap.put(92, '\\');  // \
        baseMap.put(39, '\'');  // '
        baseMap.put(96, '`');   // `

        // Mappa per i caratteri con Shift premuto
        Map<Integer, Character> shiftMap = new HashMap<>();
        // Shifted variants are checked before the base map, so a key present in both yields the
        // shifted character when Shift is held.
        shiftMap.put(59, ',');   // ;
        shiftMap.put(46, ':');   // .
        shiftMap.put(44, '<');   // ,
        shiftMap.put(45, '_');   // -
        shiftMap.put(61, '+');   // =
        shiftMap.put(91, '{');   // [
        shiftMap.put(93, '}');   // ]
        shiftMap.put(39, '"');   // '
        shiftMap.put(96, '~');   // `
        shiftMap.put(49, '!');   // 1
        shiftMap.put(50, '@');   // 2
        shiftMap.put(51, '#');   // 3
        shiftMap.put(52, '$');   // 4
        shiftMap.put(53, '%');   // 5
        shiftMap.put(54, '^');   // 6
        shiftMap.put(55, '/');   // 7
        shiftMap.put(56, '*');   // 8
        shiftMap.put(57, '(');   // 9
        shiftMap.put(48, ')');   // 0

        if (shiftDown && shiftMap.containsKey(keyCode)) {
            return shiftMap.get(keyCode);
        }
        if (baseMap.containsKey(keyCode)) {
            return baseMap.get(keyCode);
        }

        // Mapping per caratteri alfanumerici
        if (keyCode >= 32 && keyCode <= 255) {
            // Any other code from 32 to 255 is used directly as a character; for example, 65 gives
            // 'a', or 'A' with Shift, and 49 gives '1'. Codes outside that range map to nothing.
            char c = (char) keyCode;
            return shiftDown ? Character.toUpperCase(c) : Character.toLowerCase(c);
        }

        return null;
    }

    /**
     * Ticks each text field through method_1865. The null checks guard against a tick arriving
     * before onInit has built the fields.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        if (companyField != null) companyField.method_1865();
        if (startDateField != null) startDateField.method_1865();
        if (endDateField != null) endDateField.method_1865();
        if (percentageField != null) percentageField.method_1865();
    }

    /**
     * Gives the mouse click to every widget before the screen sees it, and moves focus to the
     * clicked text field. If any widget took the click, the screen's own handler is cancelled; a
     * click elsewhere just drops focus and lets the screen handle it.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void onMouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // All eight widgets are always called, without short-circuiting, so a button's action runs
        // even when an earlier widget also reported the click.
        boolean companyClicked = companyField.method_25402(mouseX, mouseY, button);
        boolean startClicked = startDateField.method_25402(mouseX, mouseY, button);
        boolean endClicked = endDateField.method_25402(mouseX, mouseY, button);
        boolean percentageClicked = percentageField.method_25402(mouseX, mouseY, button);
        boolean saveClicked = saveButton.method_25402(mouseX, mouseY, button);
        boolean resetClicked = resetButton.method_25402(mouseX, mouseY, button);
        boolean scrollUpClicked = scrollUpButton.method_25402(mouseX, mouseY, button);
        boolean scrollDownClicked = scrollDownButton.method_25402(mouseX, mouseY, button);

        // Focus changes only for text fields; clicks on a button leave the current focusedField as
        // it was.
        if (companyClicked || startClicked || endClicked || percentageClicked || saveClicked || resetClicked || scrollUpClicked || scrollDownClicked) {
            if (companyClicked) {
                companyField.method_1876(true);
                startDateField.method_1876(false);
                endDateField.method_1876(false);
                percentageField.method_1876(false);
                focusedField = companyField;
            } else if (startClicked) {
                companyField.method_1876(false);
                startDateField.method_1876(true);
                endDateField.method_1876(false);
                percentageField.method_1876(false);
                focusedField = startDateField;
            } else if (endClicked) {
                companyField.method_1876(false);
                startDateField.method_1876(false);
                endDateField.method_1876(true);
                percentageField.method_1876(false);
                focusedField = endDateField;
            } else if (percentageClicked) {
                companyField.method_1876(false);
                startDateField.method_1876(false);
                endDateField.method_1876(false);
                percentageField.method_1876(true);
                focusedField = percentageField;
            }
            cir.setReturnValue(true);
            cir.cancel();
        } else {
            if (focusedField != null) {
                focusedField.method_1876(false);
                focusedField = null;
            }
        }
    }

    /**
     * Reads all four fields, so one call after any key keeps every static filter in line with what
     * is on screen.
     */
    @Unique
    private void updateFilters() {
        startDateFilter = startDateField.method_1882();
        endDateFilter = endDateField.method_1882();
        companyFilter = companyField.method_1882();
        percentageFilter = percentageField.method_1882();
    }

    /**
     * Compares inclusively at both ends. With only a start filter, the end bound becomes the
     * current time; with only an end filter, there is no lower bound.
     */
    @Unique
    private boolean isDateInRange(String receiptDateStr) {
        if (startDateFilter.isEmpty() && endDateFilter.isEmpty()) return true;
        try {
            // The receipt text must fully fit dd/MM/yyyy HH:mm in the Rome zone; parse failure
            // falls through to the catch.
            Date receiptDate = DATE_FORMAT.parse(receiptDateStr);
            Date now = new Date();
            boolean afterStart = true;
            boolean beforeEnd = true;
            if (!startDateFilter.isEmpty()) {
                Date startDate = parseUserDate(startDateFilter);
                afterStart = receiptDate.compareTo(startDate) >= 0;
            }
            if (!endDateFilter.isEmpty()) {
                Date endDate = parseUserDate(endDateFilter);
                beforeEnd = receiptDate.compareTo(endDate) <= 0;
            } else if (!startDateFilter.isEmpty()) {
                beforeEnd = receiptDate.compareTo(now) <= 0;
            }
            return afterStart && beforeEnd;
        } catch (ParseException e) {
            // Reached only when a filter is set, since the empty case returned above; the
            // expression is therefore false, and the receipt is excluded.
            return startDateFilter.isEmpty() && endDateFilter.isEmpty();
        }
    }

    /**
     * Pads partial input to the full pattern by length. A 10-character date gets " 00:00"
     * appended, making midnight, and a 13-character one with only the hour gets ":00". Other
     * lengths are parsed as typed.
     */
    @Unique
    private Date parseUserDate(String userDate) throws ParseException {
        if (userDate.length() == 10) return DATE_FORMAT.parse(userDate + " 00:00");
        if (userDate.length() == 13) return DATE_FORMAT.parse(userDate + ":00");
        if (userDate.length() == 16) return DATE_FORMAT.parse(userDate);
        return DATE_FORMAT.parse(userDate);
    }

    /**
     * Removes one formatting code per § or & marker, using lowercase code letters only, so the
     * receipt patterns can match plain text.
     */
    private String removeFormatting(String text) {
        return text.replaceAll("§[0-9a-fk-or]", "")
                .replaceAll("&[0-9a-fk-or]", "");
    }

    /**
     * Returns an amount in cents, or 0 if the text still can't be parsed.
     */
    private int parseMoneyValue(String valueStr) {
        try {
            valueStr = valueStr.replaceAll("[^\\d,.]", "");
            // When both separators appear, dots are read as thousands and the comma as decimal:
            // "1.234,56" becomes "1234.56", which gives 123456. With only one kind, commas turn
            // into dots.
            if (valueStr.contains(",") && valueStr.contains(".")) {
                valueStr = valueStr.replace(".", "").replace(",", ".");
            } else {
                valueStr = valueStr.replace(",", ".");
            }
            double value = Double.parseDouble(valueStr);
            // Rounds to the nearest cent instead of truncating, so float error such as 12.49999
            // still gives 1250 for 12,5.
            return (int) Math.round(value * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Turns cents into euros with two decimals. Commas and dots are swapped through a placeholder,
     * so "1,234.56" from the format becomes "1.234,56". The format's grouping and decimal
     * characters come from the default locale.
     */
    private String formatMoney(int cents) {
        double euros = cents / 100.0;
        return String.format("%,.2f", euros).replace(',', 'X').replace('.', ',').replace('X', '.');
    }

    /**
     * Running totals that last for as long as the static savedData field lives, independent of any
     * open screen. It stores cents and receipt counts overall and per cashier.
     */
    @Unique
    private static class SavedData {
        private int totalSaved;
        private int receiptCountSaved;
        private final Map<String, Integer> cashierTotalsSaved = new HashMap<>();
        private final Map<String, Integer> cashierCountsSaved = new HashMap<>();

        /**
         * Adds to the saved values instead of replacing them; per-cashier entries are summed with
         * any existing values. cashierCounts must hold a key for every cashier in cashierTotals,
         * or the unboxing fails.
         */
        public void saveSession(int receiptCount, int total, Map<String, Integer> cashierTotals, Map<String, Integer> cashierCounts) {
            this.totalSaved += total;
            this.receiptCountSaved += receiptCount;
            for (String cashier : cashierTotals.keySet()) {
                int currentTotal = cashierTotals.get(cashier);
                int currentCount = cashierCounts.get(cashier);
                cashierTotalsSaved.merge(cashier, currentTotal, Integer::sum);
                cashierCountsSaved.merge(cashier, currentCount, Integer::sum);
            }
        }

        public void reset() {
            this.totalSaved = 0;
            this.receiptCountSaved = 0;
            this.cashierTotalsSaved.clear();
            this.cashierCountsSaved.clear();
        }

        /**
         * Both checks require a positive total, so a saved total of zero shows as no saved data in
         * onDraw.
         */
        public boolean hasData() { return totalSaved > 0; }
        public int getTotalSaved() { return totalSaved; }
        public boolean hasCashierData(String cashierName) { return cashierTotalsSaved.containsKey(cashierName) && cashierTotalsSaved.get(cashierName) > 0; }
        public int getCashierSaved(String cashierName) { return cashierTotalsSaved.getOrDefault(cashierName, 0); }
        public Map<String, Integer> getCashierTotalsSaved() { return cashierTotalsSaved; }
        public Map<String, Integer> getCashierCountsSaved() { return cashierCountsSaved; }
    }
}
