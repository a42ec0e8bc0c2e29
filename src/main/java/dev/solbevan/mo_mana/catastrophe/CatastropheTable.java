/*
 * Weighted pool of catastrophe effects, each gated by a minimum severity. Entries keep their
 * insertion order. pick walks them twice: first to total the weights of entries whose gate passes,
 * then to subtract those weights from a scaled roll until it reaches zero.
 */
package dev.solbevan.mo_mana.catastrophe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Weighted effect pool with a per-effect minimum severity gate.
 */
public final class CatastropheTable {
    private record Entry(CatastropheEffect effect, double weight, double minSeverity) {}

    private final List<Entry> entries = new ArrayList<>();

    public static CatastropheTable of(CatastropheEffect effect) {
        return new CatastropheTable().add(effect, 1.0);
    }

    public CatastropheTable add(CatastropheEffect effect, double weight) {
        return add(effect, weight, 0.0);
    }

    /** Add an effect that only resolves when severity reaches {@code minSeverity}. */
    public CatastropheTable add(CatastropheEffect effect, double weight, double minSeverity) {
        // A negative weight is stored as zero, so it adds nothing to the total.
        entries.add(new Entry(effect, Math.max(0.0, weight), minSeverity));
        return this;
    }

    public CatastropheEffect pick(RandomSource random, double debtSeverity) {
        double total = 0.0;
        for (Entry entry : entries) {
            if (debtSeverity >= entry.minSeverity()) {
                total += entry.weight();
            }
        }
        // When no gate passes or every eligible weight is zero, the first entry is returned even
        // if its gate fails. Null is returned only when the table is empty.
        if (total <= 0.0) {
            return entries.isEmpty() ? null : entries.get(0).effect();
        }
        // For example, eligible weights 1 and 3 give a total of 4. A roll of 2.0 becomes 1.0 after
        // the first entry and -2.0 after the second, which is picked.
        double roll = random.nextDouble() * total;
        for (Entry entry : entries) {
            if (debtSeverity < entry.minSeverity()) {
                continue;
            }
            roll -= entry.weight();
            if (roll <= 0.0) {
                return entry.effect();
            }
        }
        // Covers floating-point rounding that leaves the roll just above zero after every eligible
        // entry.
        return entries.get(entries.size() - 1).effect();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }
}
