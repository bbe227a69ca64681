// Stand-in for Minecraft's ButtonWidget: a labelled button that runs its press action when clicked.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    public class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // Records one line in the frame instead of drawing the game's textured button and label.
        record(String.format("button %d,%d %dx%d %s %s", field_22760, field_22761, field_22758, field_22759,
                field_22763 ? "active" : "inactive", field_22756.getString()));
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }
}
