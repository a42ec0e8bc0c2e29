package dev.solbevan.mo_mana.compat;

import dev.solbevan.mo_mana.config.MoManaConfig;

/**
 * Whether this mod should stand back so another mana pool can serve its spells instead.
 */
public final class ManaCompat {

	private ManaCompat() {
	}

	/** Whether this mod's stats stand back and the serving pool's mana is the one spent. */
	public static boolean deferred() {
		var cfg = MoManaConfig.get().compat;
		// Both checks are needed: the config flag alone would defer to a pool that is not loaded.
		return cfg.deferManaToRpgMana && RpgManaBridge.isAvailable();
	}

	/** Whether mana is deferred and RPGMana is running on Iron's mana. */
	public static boolean overdrawImpossible() {
		// Short-circuits on deferred(), so RPGMana is only asked about Iron's mana when it serves
		// the pool.
		return deferred() && RpgManaBridge.usingIronsMana();
	}
}
