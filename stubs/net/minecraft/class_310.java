// Stand-in for Minecraft's client (MinecraftClient): one instance with its session, player, open screen and
// text renderer; a loop that runs the tasks queued with execute(), ticks and renders the open screen and prints
// each frame that differs from the last, until method_1490 stops it. Mouse clicks and key presses are handed to
// the open screen as the game's input handlers do. What a frame draws is recorded as text lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    /** The scaled size of the window that screens are laid out in (1920x1080 at GUI scale 2). */
    private static final int WIDTH = 960;
    private static final int HEIGHT = 540;

    public final class_327 field_1772 = new class_327();
    public class_1657 field_1724;
    public class_437 field_1755;
    private final class_320 session;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    /** Lines drawn by the frame being rendered. */
    final List<String> frame = new ArrayList<>();
    /** GLFW modifier bits of the key being handled (1 = shift). */
    int modifiers;

    public class_310(String username) {
        this.session = new class_320(username);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_320 method_1548() {
        return session;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void method_1490() {
        running = false;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
    }

    /** Runs the game loop at 20 frames a second until the game is stopped. */
    public void run() throws InterruptedException {
        List<String> last = List.of();
        for (int frameNumber = 0; running; frameNumber++) {
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            if (field_1755 != null) field_1755.method_25393();
            List<String> drawn = render();
            if (!drawn.equals(last)) {
                System.out.println("--- frame " + frameNumber + " ---");
                drawn.forEach(line -> System.out.println("  " + line));
                last = drawn;
            }
            Thread.sleep(50L);
        }
    }

    /** Renders the open screen and returns what it drew. */
    public List<String> render() {
        frame.clear();
        if (field_1755 != null) field_1755.method_25394(new class_4587(), 0, 0, 0f);
        return List.copyOf(frame);
    }

    public boolean mouseClicked(double x, double y) {
        return field_1755 != null && field_1755.method_25402(x, y, 0);
    }

    public boolean keyPressed(int keyCode, int modifiers) {
        this.modifiers = modifiers;
        return field_1755 != null && field_1755.method_25404(keyCode, 0, modifiers);
    }
}
