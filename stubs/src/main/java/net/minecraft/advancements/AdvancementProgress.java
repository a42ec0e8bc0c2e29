/** Stand-in for Minecraft's AdvancementProgress (not served here): which criteria of an advancement are granted. */
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> granted = new HashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = Set.copyOf(criteria);
    }

    /** Done once every criterion is granted. */
    public boolean isDone() {
        // Needs every criterion; vanilla requirements can also be any-of groups.
        return granted.containsAll(criteria);
    }

    /** Grants a known criterion; false when unknown or already granted. */
    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && granted.add(criterion);
    }
}
