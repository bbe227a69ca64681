// Stand-in for Minecraft's Text: a piece of chat text with its plain string.
package net.minecraft;

public interface class_2561 {
    String getString();

    static class_2561 method_30163(String string) {
        return new class_2585(string);
    }
}
