package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.spell.SpellEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * How a cast is delivered into the world — a named, registry-backed peer of
 * {@link ManaManipulation}. A form is an <em>open</em> type like the
 * manipulations: {@link #cast} is its whole contract, so new deliveries
 * can be registered without core edits.
 */
public abstract class SpellForm {

    private final ResourceLocation id;

    protected SpellForm(String path) {
        // The id lives in the mod namespace; the path is unique across the registry.
        this.id = MoMana.id(path);
    }

    public final ResourceLocation id() { return this.id; }

    /** Localized display name ({@code form.mo_mana.<id>}). */
    public Component displayName() {
        // Only the id path is used, so the translation key assumes the mod namespace.
        return Component.translatable("form.mo_mana." + this.id.getPath());
    }

    /** The form rune's own id: {@code mo_mana:form/<form id>}. */
    public final ResourceLocation runeId() {
        // Form runes use a form/ prefix, so they share a namespace with forms without clashing
        // ids.
        return MoMana.id("form/" + this.id.getPath());
    }

    /**
     * Runs the spell in the world. Returns whether the cast took effect.
     */
    public abstract boolean cast(SpellContext context);

    /**
     * Whether this form spares the caster: always for caster-centered forms
     * ({@link #centeredOnCaster}), otherwise unless the config enables
     * {@code selfHarmFromAimedSpells}.
     */
    public boolean sparesCaster() {
        // Forms centered on the caster always spare the caster. Aimed forms spare the caster
        // unless the self-harm config is on.
        return this.centeredOnCaster()
                || !MoManaConfig.get().casting.selfHarmFromAimedSpells;
    }

    /** Overridden by caster-centered forms; see {@link #sparesCaster}. */
    public boolean centeredOnCaster() {
        return false;
    }

    /**
     * Applies the manipulation to every entity around {@code center} with
     * distance falloff, then to the world, and spawns its impact — the
     * common tail of every area-type form.
     */
    protected static void applyArea(SpellContext context, Vec3 center, double radius) {
        ManaManipulation manipulation = context.composition().manipulation();
        // The caster is passed in, so SpellEffects can decide whether to exclude it.
        for (Entity entity : SpellEffects.entitiesAround(
                context.world(), context.caster(), center, radius)) {
            // Each entity gets the full power, scaled by its falloff from the center.
            manipulation.affectEntity(context, entity, context.power(),
                    SpellEffects.falloff(center, entity, radius));
        }
        // Entities are affected before the world, so block changes cannot affect which entities
        // are found.
        manipulation.affectWorld(context, center, radius, context.power());
        manipulation.spawnImpact(context, center, radius, context.power());
    }

    /**
     * Where and how badly a miscast of this form goes off; unchanged by
     * default.
     */
    public CatastropheContext adjustCatastrophe(CatastropheContext context) {
        return context;
    }

    /**
     * Form-specific extra effect of a miscast, e.g. the summon form adds
     * rogue creatures set on the caster. Does nothing by default.
     */
    public void applyFormCatastrophe(CatastropheContext context) {}

    @Override
    public String toString() {
        return "SpellForm[" + this.id + "]";
    }
}
