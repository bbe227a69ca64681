// Stand-in for Fabric Loader's launcher, the project's start: with the transforming class loader as the
// system class loader (which boots Mixin with the mod's config), it creates the stand-in client for the
// --username player, calls the "main" then the "client" entrypoints named in fabric.mod.json, runs the client
// until the game stops, and exits.
package net.fabricmc.loader;

import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.launch.TransformingClassLoader;
import net.minecraft.class_310;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--username")) username = args[i + 1];
        }
        class_310 client = new class_310(username);
        invoke("main", ModInitializer.class, ModInitializer::onInitialize);
        invoke("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        client.run();
        System.exit(0);
    }

    /** Creates each entrypoint listed under the key in fabric.mod.json and calls it. */
    private static <T> void invoke(String key, Class<T> type, Consumer<T> call) throws ReflectiveOperationException {
        for (String name : TransformingClassLoader.modJson("entrypoints", key)) {
            call.accept(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
        }
    }
}
