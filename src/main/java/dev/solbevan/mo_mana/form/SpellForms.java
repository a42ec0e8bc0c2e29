package dev.solbevan.mo_mana.form;

/**
 * The built-in forms. {@link #SUMMON} is the conjuration form
 * ({@link dev.solbevan.mo_mana.entity.ConjuredEntity}).
 */
public final class SpellForms {

    // conjuration
    public static final SummonForm SUMMON = SpellFormRegistry.register(new SummonForm());

    // energy-carrying deliveries
    public static final ProjectileForm PROJECTILE = SpellFormRegistry.register(new ProjectileForm());
    public static final NovaForm NOVA = SpellFormRegistry.register(new NovaForm());
    public static final BlastForm BLAST = SpellFormRegistry.register(new BlastForm());

    private SpellForms() {}

    /** No-op hook to class-load the registrations. */
    public static void register() {}
}
