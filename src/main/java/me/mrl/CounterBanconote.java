/*
 * Common entry point that defines the mod's identifier, version string and shared logger, and logs
 * the version once when initialization runs.
 */
package me.mrl;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CounterBanconote implements ModInitializer {
	public static final String MOD_ID = "counter-banconote";
	public static final String MOD_VERSION = "1.0.7";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("CounterBanconote v{} initialized!", MOD_VERSION);
	}

}
