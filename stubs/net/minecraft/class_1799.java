// Stand-in for Minecraft's ItemStack: an item type, a count, an optional custom name and lore lines; its
// tooltip is the name followed by the lore, as the game shows it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1799 {
    private final class_1792 item;
    private final int count;
    private class_2561 customName;
    public final List<class_2561> lore = new ArrayList<>();

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public boolean method_7960() {
        return count <= 0;
    }

    public class_2561 method_7964() {
        return customName != null ? customName : class_2561.method_30163(item.name);
    }

    public class_1799 method_7977(class_2561 name) {
        this.customName = name;
        return this;
    }

    public List<class_2561> method_7950(class_1657 player, class_1836 context) {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(method_7964());
        tooltip.addAll(lore);
        return tooltip;
    }
}
