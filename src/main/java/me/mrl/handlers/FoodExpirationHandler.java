/*
 * Chooses a tint for an item from an expiry date in its tooltip. findExpirationDate scans the
 * tooltip lines, with formatting codes stripped, for the first 'Da consumare entro il' date, and
 * getExpirationColor turns the days left into one of five colours, or 0 when there is no player,
 * no date or an unparseable one.
 */
package me.mrl.handlers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public class FoodExpirationHandler {
    private static final Pattern EXPIRATION_PATTERN =
            Pattern.compile("Da consumare entro il (\\d{2}/\\d{2}/\\d{2,4})");
    /**
     * The pattern also accepts four-digit years; with a yy pattern SimpleDateFormat reads those
     * literally and maps two-digit ones into a window around the current date.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yy");

    static {
        // A parsed date therefore means midnight of that day in Rome time.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
    }

    public static int getExpirationColor(class_1799 stack, class_1657 player) {
        if (player == null) return 0;
        List<class_2561> tooltip = stack.method_7950(player, class_1836.class_1837.field_8934);

        String expirationDate = findExpirationDate(tooltip);
        if (expirationDate != null) {
            try {
                Date expiration = DATE_FORMAT.parse(expirationDate);
                Date now = new Date();
                long diff = expiration.getTime() - now.getTime();
                // Division truncates toward zero, so a date less than a full day past gives 0, not
                // a negative value; e.g. 36 hours left gives 1, which falls in the third band.
                long days = diff / (1000 * 60 * 60 * 24);

                if (days < 0) return 0x80FF0000; // Red
                if (days < 1) return 0x80800080; // Purple
                if (days <= 2) return 0x80FFA500; // Orange
                if (days > 7) return 0x8000FF00; // Green
                return 0x80FFFF00; // Yellow
            } catch (ParseException e) {
                return 0;
            }
        }
        return 0;
    }

    private static String findExpirationDate(List<class_2561> tooltip) {
        for (class_2561 line : tooltip) {
            String cleanLine = removeFormatting(line.getString());
            Matcher matcher = EXPIRATION_PATTERN.matcher(cleanLine);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    private static String removeFormatting(String text) {
        return text.replaceAll("§[0-9a-fk-or]", "")
                .replaceAll("&[0-9a-fk-or]", "");
    }
}
