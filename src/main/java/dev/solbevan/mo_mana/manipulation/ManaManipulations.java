package dev.solbevan.mo_mana.manipulation;

/**
 * Registers every manipulation into a typed static field. Loading this class runs its static
 * initialiser, registering each manipulation in {@link ManaManipulationRegistry} in declaration order.
 */
public final class ManaManipulations {
	/**
	 * Order matters: these fields fix the registry's iteration order, and a duplicate id throws
	 * during class init.
	 */
	public static final IgniteManipulation IGNITE = ManaManipulationRegistry.register(new IgniteManipulation());
	public static final ExtractManipulation EXTRACT = ManaManipulationRegistry.register(new ExtractManipulation());
	public static final DestabilizeManipulation DESTABILIZE = ManaManipulationRegistry.register(new DestabilizeManipulation());
	/**
	 * Liquefy's catastrophes read this field, so they need this class initialised first.
	 */
	public static final LiquefyManipulation LIQUEFY = ManaManipulationRegistry.register(new LiquefyManipulation());
	public static final CondenseManipulation CONDENSE = ManaManipulationRegistry.register(new CondenseManipulation());
	public static final MobilizeManipulation MOBILIZE = ManaManipulationRegistry.register(new MobilizeManipulation());
	public static final ProjectManipulation PROJECT = ManaManipulationRegistry.register(new ProjectManipulation());

	private ManaManipulations() {
	}

	/** No-op hook to force class-init (and thus registration) from bootstrap. */
	public static void register() {
	}
}
