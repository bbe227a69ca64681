// Stand-in for Fabric's ModInitializer: the "main" entrypoint, called once the game has loaded the mod.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
