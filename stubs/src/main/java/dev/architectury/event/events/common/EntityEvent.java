/** Stand-in for Architectury's EntityEvent: entity lifecycle events. */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public interface EntityEvent {
    /** A living entity is about to die; an interrupting false result cancels the death. */
    Event<LivingDeath> LIVING_DEATH = EventFactory.createEventResult();

    @FunctionalInterface
    interface LivingDeath {
        EventResult die(LivingEntity entity, DamageSource source);
    }
}
