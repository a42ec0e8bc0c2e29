/** Stand-in for Minecraft's GoalSelector (not served here): a prioritised set of goals; lower priority numbers win. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.getGoal() == goal && wrapped.isRunning()) {
                wrapped.stop();
            }
        }
        availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : availableGoals) {
            if (filter.test(wrapped.getGoal()) && wrapped.isRunning()) {
                wrapped.stop();
            }
        }
        availableGoals.removeIf(wrapped -> filter.test(wrapped.getGoal()));
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public java.util.stream.Stream<WrappedGoal> getRunningGoals() {
        return availableGoals.stream().filter(WrappedGoal::isRunning);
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

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) {
            enableControlFlag(flag);
        } else {
            disableControlFlag(flag);
        }
    }
}
