package dev.solbevan.mo_mana.casting;

/**
 * Implemented by the player entity to expose its recast memory.
 */
public interface RecastMemoryHolder {
    /**
     * The name prefix keeps this accessor distinct from other members on the player entity.
     */
    RecastMemory mo_mana$getRecastMemory();
}
