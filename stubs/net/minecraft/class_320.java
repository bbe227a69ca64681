// Stand-in for Minecraft's session (Session): the player's name, from the --username argument.
package net.minecraft;

public class class_320 {
    private final String username;

    public class_320(String username) {
        this.username = username;
    }

    public String method_1676() {
        return username;
    }
}
