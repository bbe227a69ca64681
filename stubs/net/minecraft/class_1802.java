// Stand-in for Minecraft's Items: the one item type the mod names, used by the server for its tools.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8600 = new class_1792("field_8600");
}
