/*
 * Picks a tint from a durability percentage in the tooltip, only for one item type and not for
 * stacks whose display name starts with 'Scontrino'. The first tooltip line, formatting stripped,
 * that ends in one to three digits and a percent sign supplies the value; -1 means none was found
 * and gives 0.
 */
package me.mrl.handlers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public class ToolDurabilityHandler {
    private static final Pattern DURABILITY_PATTERN = Pattern.compile("(\\d{1,3})%\\s*$");

    public static int getDurabilityColor(class_1799 stack, class_1657 player) {
        if (player == null) return 0;

        if (stack.method_7909() != class_1802.field_8600) return 0;

        String displayName = stack.method_7964().getString();
        if (displayName.startsWith("Scontrino")) return 0;

        List<class_2561> tooltip = stack.method_7950(player, class_1836.class_1837.field_8934);
        int durability = getDurabilityFromTooltip(tooltip);

        if (durability >= 0) {
            // Bands are checked from the lowest up, so each return covers the range from the
            // previous bound; e.g. 80 passes the first four tests and returns at < 85. Values
            // above 100, up to 999, take the final return.
            if (durability < 15)  return 0x808B0000;
            if (durability < 25)  return 0x80FF0000;
            if (durability < 50)  return 0x80FFA500;
            if (durability < 75)  return 0x80FFFF00;
            if (durability < 85)  return 0x8000FF00;
            return 0x80008000;
        }
        return 0;
    }

    private static int getDurabilityFromTooltip(List<class_2561> tooltip) {
        for (class_2561 line : tooltip) {
            String cleanLine = removeFormatting(line.getString());
            Matcher matcher = DURABILITY_PATTERN.matcher(cleanLine);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private static String removeFormatting(String text) {
        // Drops § or & followed by one code character (0-9, a-f, k-o, r) so the pattern sees plain
        // text.
        return text.replaceAll("§[0-9a-fk-or]", "")
                .replaceAll("&[0-9a-fk-or]", "");
    }
}
