package dev.solbevan.mo_mana.client.hud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.MoMana;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The mana HUD's client-side settings: its on-screen position and whether the draw key
 * badge shows. Written to the platform's config folder as a small JSON file; a file that
 * can't be read falls back to the defaults.
 */
public final class ManaHudConfig {
	/* Files & resources */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/* Spatial defaults */
	// Position is stored as fractions of the free screen space (0..1), not raw pixels,
	// so it survives a resized window.
	public static final double DEFAULT_X = 0.02;
	public static final double DEFAULT_Y = 0.86;

	private static ManaHudConfig instance = new ManaHudConfig();

	public double x = DEFAULT_X;
	public double y = DEFAULT_Y;

	// Whether to show the DrawKeyBadge beside the mana bar.
	public boolean showDrawKeyBadge = true;

	public static ManaHudConfig get() {
		return instance;
	}

	/**
	 * Restores the default HUD layout in memory (the editor's Reset button saves on top).
	 */
	public static void reset() {
		// This does not write to disk; the caller has to save.
		instance.x = DEFAULT_X;
		instance.y = DEFAULT_Y;
		instance.showDrawKeyBadge = true;
	}

	private static Path path() {
		return Platform.getConfigFolder().resolve("mo_mana_hud.json");
	}

	public static void load() {
		Path path = path();
		try {
			if (Files.exists(path)) {
				// Gson can return null for an empty file; keeping the current instance then leaves
				// the defaults in place.
				ManaHudConfig loaded = GSON.fromJson(Files.readString(path), ManaHudConfig.class);
				if (loaded != null) {
					instance = loaded;
				}
			}
		} catch (Exception exception) {
			MoMana.LOGGER.error("Failed to read {}; keeping the default HUD position.", path, exception);
			// A partly parsed or broken file is dropped as a whole, not merged.
			instance = new ManaHudConfig();
		}
		// Clamp at load too, so a hand-edited value can't put it off-screen.
		instance.x = clamp(instance.x);
		instance.y = clamp(instance.y);
	}

	public static void save() {
		try {
			Path path = path();
			Files.createDirectories(path.getParent());
			Files.writeString(path, GSON.toJson(instance));
		} catch (Exception exception) {
			// Errors are logged and not thrown, so a failed write never interrupts the screen that
			// asked for it.
			MoMana.LOGGER.error("Failed to write {}.", path(), exception);
		}
	}

	/**
	 * Sets the position as fractions of the free screen space, clamped to 0..1.
	 */
	public static void setPosition(double px, double py) {
		instance.x = clamp(px);
		instance.y = clamp(py);
	}

	private static double clamp(double value) {
		// NaN gets past both min and max, so it is caught here and mapped to 0.
		if (Double.isNaN(value)) {
			return 0;
		}
		return Math.min(1, Math.max(0, value));
	}
}
