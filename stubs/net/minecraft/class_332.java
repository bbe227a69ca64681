// Stand-in for Minecraft's DrawableHelper: filled rectangles and centred text, recorded in the client's frame.
package net.minecraft;

public class class_332 {
    static void record(String line) {
        class_310.method_1551().frame.add(line);
    }

    public static void method_25294(class_4587 matrices, int x1, int y1, int x2, int y2, int color) {
        record(String.format("fill %d,%d %d,%d 0x%X", x1, y1, x2, y2, color));
    }

    public static void method_27534(class_4587 matrices, class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        textRenderer.method_30881(matrices, text, centerX - textRenderer.method_27525(text) / 2, y, color);
    }
}
