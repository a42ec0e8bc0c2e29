/** Stand-in for Minecraft's GoalSelector (not served here): a prioritised set of goals; lower priority numbers win. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    /**
     * Nothing in this stub ever adds to disabledFlags. Minecraft's selector fills it through
     * disableControlFlag.
     */
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** Stops goals that may not continue, starts usable goals whose flags are free or held by weaker goals, then ticks the running ones. */
    public void tick() {
        java.util.List<WrappedGoal> snapshot = java.util.List.copyOf(availableGoals);
        for (WrappedGoal wrapped : snapshot) {
            if (wrapped.isRunning() && (goalUsesDisabledFlags(wrapped) || !wrapped.canContinueToUse())) {
                wrapped.stop();
            }
        }
        lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
        // Goals are tried in priority order here, while Minecraft's selector walks them in
        // insertion order.
        snapshot.stream().sorted(java.util.Comparator.comparingInt(WrappedGoal::getPriority)).forEach(wrapped -> {
            if (!wrapped.isRunning() && !goalUsesDisabledFlags(wrapped) && goalCanBeReplacedForAllFlags(wrapped) && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    WrappedGoal previous = lockedFlags.getOrDefault(flag, null);
                    if (previous != null) {
                        previous.stop();
                    }
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        });
        // Every running goal is ticked on each call. Minecraft also has tickRunningGoals, so that
        // between full selector ticks mobs tick only the goals that need updating every tick.
        for (WrappedGoal wrapped : snapshot) {
            if (wrapped.isRunning()) {
                wrapped.tick();
            }
        }
    }

    private boolean goalUsesDisabledFlags(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (disabledFlags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private boolean goalCanBeReplacedForAllFlags(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }
}
