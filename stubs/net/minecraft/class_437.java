// Stand-in for Minecraft's Screen: sized and initialised by the client, closed by Escape unless method_25422
// says no; the base screen draws nothing itself.
package net.minecraft;

public class class_437 extends class_332 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
    }

    public void method_25420(class_4587 matrices) {
        method_25294(matrices, 0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public boolean method_25422() {
        return true;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The game closes through the screen's close method instead.
        if (keyCode == 256 && method_25422()) {
            field_22787.method_1507(null);
            return true;
        }
        return false;
    }

    /**
     * Always false, unlike the game, where a screen passes clicks on to its child widgets.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    public static boolean method_25442() {
        return (class_310.method_1551().modifiers & 1) != 0;
    }
}
