// Stand-in for Minecraft's TextFieldWidget: a one-line text field with a maximum length, focused by a click
// inside it; while focused it takes written text and handles Backspace. The cursor stays at the end.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private boolean focused;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(text);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    public void method_1867(String text) {
        method_1852(this.text + text);
    }

    public void method_1876(boolean focused) {
        this.focused = focused;
    }

    /** Counts the cursor's blink in the game; nothing to do here. */
    public void method_1865() {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean inside = method_25361(mouseX, mouseY);
        method_1876(inside);
        return inside && button == 0;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!focused || keyCode != 259) return false;
        if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        record(String.format("field %d,%d %dx%d %s %s: %s", field_22760, field_22761, field_22758, field_22759,
                focused ? "focused" : "unfocused", field_22756.getString(), text));
    }
}
