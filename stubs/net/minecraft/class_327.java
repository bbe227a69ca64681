// Stand-in for Minecraft's TextRenderer: a fixed 6 px wide, 9 px high font; drawn text is recorded in the
// client's frame with its position and colour.
package net.minecraft;

public class class_327 {
    public final int field_1716 = 9;

    public int method_27525(class_2561 text) {
        return text.getString().length() * 6;
    }

    public void method_30881(class_4587 matrices, class_2561 text, float x, float y, int color) {
        class_332.record(String.format("text %d,%d 0x%X %s", (int) x, (int) y, color, text.getString()));
    }
}
