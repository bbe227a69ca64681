// Stand-in for Minecraft's HandledScreen (container screen), concrete here so the host can open one: centred
// from its background size, it draws each slot of its handler through its slot-drawing method.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;

    public class_465(T handler, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    public T method_17577() {
        return field_2797;
    }

    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        super.method_25394(matrices, mouseX, mouseY, delta);
        for (class_1735 slot : field_2797.field_7761) {
            method_2385(matrices, slot);
        }
    }

    /** Draws the slot's stack at the slot's position inside the container. */
    protected void method_2385(class_4587 matrices, class_1735 slot) {
        class_1799 stack = slot.method_7677();
        if (!stack.method_7960()) {
            record(String.format("slot %d,%d %dx %s", slot.field_7873, slot.field_7872, stack.method_7947(), stack.method_7964().getString()));
        }
    }

    // Declared here, as in the game, so that mixins can inject into them.
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25393() {
        super.method_25393();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(mouseX, mouseY, button);
    }
}
