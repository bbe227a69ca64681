// Stand-in for Minecraft's ClickableWidget: a rectangle that takes left clicks inside it while active.
package net.minecraft;

public abstract class class_339 extends class_332 {
    public int field_22760;
    public int field_22761;
    protected final int field_22758;
    protected final int field_22759;
    public boolean field_22763 = true;
    protected final class_2561 field_22756;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.field_22756 = message;
    }

    protected boolean method_25361(double mouseX, double mouseY) {
        return field_22763 && mouseX >= field_22760 && mouseY >= field_22761
                && mouseX < field_22760 + field_22758 && mouseY < field_22761 + field_22759;
    }

    /**
     * Unlike the game, there is no visibility check and no click sound; a hidden game widget
     * ignores clicks.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25361(mouseX, mouseY)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    public abstract void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta);
}
