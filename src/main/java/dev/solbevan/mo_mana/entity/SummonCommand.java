package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The commands a player can give their summons, each backed by an order rune.
 *
 * <p>{@link #runeId()} names the rune for the command; {@link #order()} is the standing order the
 * server gives the summons. Recall sets FOLLOW.</p>
 */
public enum SummonCommand {
    HOLD("hold", SummonOrder.HOLD),
    FOCUS("focus", SummonOrder.FOCUS),
    /**
     * Recall has no order of its own; it sets FOLLOW and the server also teleports far summons.
     */
    RECALL("recall", SummonOrder.FOLLOW);

    private final String path;
    private final SummonOrder order;

    SummonCommand(String path, SummonOrder order) {
        this.path = path;
        this.order = order;
    }

    public ResourceLocation runeId() {
        // Rune ids take the form order/<path> in the mod namespace, for example order/hold.
        return MoMana.id("order/" + this.path);
    }

    public String path() {
        return this.path;
    }

    public SummonOrder order() {
        return this.order;
    }

    /** Focus needs a designated target; the other commands do not. */
    public boolean needsTarget() {
        return this == FOCUS;
    }

    public Component displayName() {
        return Component.translatable("order.mo_mana." + this.path);
    }

    @Nullable
    public static SummonCommand byRune(@Nullable ResourceLocation id) {
        if (id == null) {
            return null;
        }
        for (SummonCommand command : values()) {
            if (command.runeId().equals(id)) {
                return command;
            }
        }
        return null;
    }

    @Nullable
    public static SummonCommand byId(int id) {
        SummonCommand[] values = values();
        // An out-of-range id yields null; callers treat that as an unknown command.
        return id >= 0 && id < values.length ? values[id] : null;
    }
}
