package dev.solbevan.mo_mana.compat;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.MoMana;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Reflective bridge to RPGMana's mana pool.
 *
 * <p>Referenced by name and resolved at runtime, so nothing of RPGMana loads when the mod is absent. Every call goes
 * through {@link #isAvailable()} first.</p>
 */
public final class RpgManaBridge {

	public static final String MOD_ID = "rpgmana";

	private static final String MANA_INTERFACE = "com.cleannrooster.rpgmana.api.ManaInterface";

	private static final String MANA_COSTS = "com.cleannrooster.rpgmana.internals.ManaCosts";

	private static final String RPGMANA = "com.cleannrooster.rpgmana.Rpgmana";

	private static boolean resolved;
	private static boolean available;
	@Nullable
	private static Class<?> manaInterface;
	@Nullable
	private static Method getMana;
	@Nullable
	private static Method getMaxMana;
	@Nullable
	private static Method getManaRegen;
	@Nullable
	private static Method spendMana;
	@Nullable
	private static Method canAfford;
	@Nullable
	private static Method usingIronsMana;

	private RpgManaBridge() {
	}

	public static boolean isAvailable() {
		resolve();
		return available;
	}

	/** Looks up RPGMana's API once; on failure the bridge stays unavailable. */
	private static synchronized void resolve() {
		if (resolved) {
			return;
		}
		// Set before the lookup, so a failed resolve is never retried.
		resolved = true;
		// Checking the loader first keeps Class.forName from touching RPGMana classes that are not
		// there.
		if (!Platform.isModLoaded(MOD_ID)) {
			return;
		}
		try {
			manaInterface = Class.forName(MANA_INTERFACE);
			getMana = manaInterface.getMethod("getMana");
			getMaxMana = manaInterface.getMethod("getMaxMana");
			getManaRegen = manaInterface.getMethod("getManaRegen");
			spendMana = manaInterface.getMethod("spendMana", double.class);
			canAfford = Class.forName(MANA_COSTS).getMethod("canAfford", Player.class, float.class);
			usingIronsMana = Class.forName(RPGMANA).getMethod("usingIronsMana");
			// Set only after every method resolved, so available implies all handles are non-null.
			available = true;
			MoMana.LOGGER.info("RPGMana detected; deferring the mana pool to it.");
		} catch (ReflectiveOperationException | LinkageError e) {
			available = false;
			MoMana.LOGGER.warn("RPGMana is installed but its API did not resolve; running on this mod's own mana instead.", e);
		}
	}

	/** Whether {@code player} implements RPGMana's mana interface. */
	private static boolean holdsPool(Player player) {
		return isAvailable() && manaInterface != null && manaInterface.isInstance(player);
	}

	public static double mana(Player player) {
		return invoke(player, getMana, 0.0);
	}

	public static double maxMana(Player player) {
		return invoke(player, getMaxMana, 0.0);
	}

	/** RPGMana's per-tick regen, scaled to a second. */
	public static double regenPerSecond(Player player) {
		// At 20 ticks a second, a regen of 0.5 per tick reads as 10 per second.
		return invoke(player, getManaRegen, 0.0) * 20.0;
	}

	public static void addMana(Player player, double delta) {
		// RPGMana's spendMana takes mana away, so adding delta spends -delta.
		invoke(player, spendMana, 0.0, -delta);
	}

	/** Asks RPGMana whether the cast is affordable; allows it when the bridge is unavailable or the call fails. */
	public static boolean canAfford(Player player, double cost) {
		// Fails open: when RPGMana cannot answer, the cast goes ahead.
		if (!isAvailable() || canAfford == null) {
			return true;
		}
		try {
			// Static call; RPGMana's check takes a float, so the cost loses double precision here.
			return (boolean) canAfford.invoke(null, player, (float) cost);
		} catch (ReflectiveOperationException e) {
			return true;
		}
	}

	/** Whether RPGMana is running on Iron's mana. */
	public static boolean usingIronsMana() {
		if (!isAvailable() || usingIronsMana == null) {
			return false;
		}
		try {
			return (boolean) usingIronsMana.invoke(null);
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	private static double invoke(Player player, @Nullable Method method, double fallback, Object... args) {
		// Players not carrying RPGMana's interface get the fallback rather than an invocation
		// error.
		if (!holdsPool(player) || method == null) {
			return fallback;
		}
		try {
			Object result = method.invoke(player, args);
			// A null or non-numeric result also yields the fallback.
			return result instanceof Number number ? number.doubleValue() : fallback;
		} catch (ReflectiveOperationException e) {
			MoMana.LOGGER.error("RPGMana call {} failed; disabling the bridge.", method.getName(), e);
			// Turns the whole bridge off for the session, outside the lock resolve() uses;
			// resolved stays true, so it is not re-enabled.
			available = false;
			return fallback;
		}
	}
}
