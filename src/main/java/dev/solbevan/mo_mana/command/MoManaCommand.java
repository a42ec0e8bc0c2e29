/*
 * Registers an operator-only /mo_mana command tree with Brigadier and runs each branch through a
 * static handler that reads or edits a player's mana, rune knowledge or tattoo data via the
 * matching manager lookup. Every handler loops over the resolved target players, sends feedback
 * lines to the command source and returns a count that Brigadier reports as the command result.
 * Branches without a targets argument act on the executing player through getPlayerOrException, so
 * from a non-player source they throw instead of running. The rune-taking branches share one
 * suggestion provider and resolve the word through RuneDefinitions.migrateLegacy.
 */
package dev.solbevan.mo_mana.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneDiscovery;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.spell.SpellBehaviourRegistry;
import dev.solbevan.mo_mana.spell.SpellNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Operator tooling and in-game reference.
 *
 * <pre>
 * /mo_mana infinite &lt;targets&gt; [enabled]
 * /mo_mana runes unlock &lt;targets&gt; &lt;rune|all&gt;
 * /mo_mana runes lock &lt;targets&gt; &lt;rune|all&gt;
 * /mo_mana runes list [targets]
 * /mo_mana spells [rune]
 * /mo_mana tattoos [targets]
 * /mo_mana query [targets]
 * </pre>
 */
public final class MoManaCommand {
    /**
     * Private constructor so the class is only used through its static register entry point.
     */
    private MoManaCommand() {}

    public static void register(
        CommandDispatcher<CommandSourceStack> dispatcher,
        CommandBuildContext registryAccess,
        Commands.CommandSelection environment
    ) {
        // The permission level 2 check sits on the root literal, so every subcommand below
        // inherits it. Each optional argument is built as an executes on the parent node plus a
        // child argument node, so "infinite <targets>" alone behaves as enabled=true and "list",
        // "tattoos" and "query" alone fall back to the executing player.
        dispatcher.register(Commands.literal("mo_mana")
            .requires(source -> source.hasPermission(2))

            // /mo_mana infinite <targets> [enabled]
            .then(Commands.literal("infinite")
                .then(Commands.argument("targets", EntityArgument.players())
                    .executes(context -> setInfinite(
                        context.getSource(), EntityArgument.getPlayers(context, "targets"), true))
                    .then(Commands.argument("enabled", BoolArgumentType.bool())
                        .executes(context -> setInfinite(
                            context.getSource(),
                            EntityArgument.getPlayers(context, "targets"),
                            BoolArgumentType.getBool(context, "enabled"))))))

            // /mo_mana runes ...
            .then(Commands.literal("runes")
                .then(Commands.literal("unlock")
                    .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("rune", StringArgumentType.word())
                            .suggests(RUNE_SUGGESTIONS)
                            .executes(context -> setKnown(
                                context.getSource(),
                                EntityArgument.getPlayers(context, "targets"),
                                StringArgumentType.getString(context, "rune"), true)))))
                .then(Commands.literal("lock")
                    .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("rune", StringArgumentType.word())
                            .suggests(RUNE_SUGGESTIONS)
                            .executes(context -> setKnown(
                                context.getSource(),
                                EntityArgument.getPlayers(context, "targets"),
                                StringArgumentType.getString(context, "rune"), false)))))
                .then(Commands.literal("list")
                    .executes(context -> listRunes(
                        context.getSource(),
                        List.of(context.getSource().getPlayerOrException())))
                    .then(Commands.argument("targets", EntityArgument.players())
                        .executes(context -> listRunes(
                            context.getSource(),
                            EntityArgument.getPlayers(context, "targets"))))))

            // /mo_mana spells [rune]
            .then(Commands.literal("spells")
                .executes(context -> listSpells(context.getSource(), null))
                .then(Commands.argument("rune", StringArgumentType.word())
                    .suggests(RUNE_SUGGESTIONS)
                    .executes(context -> listSpells(
                        context.getSource(), StringArgumentType.getString(context, "rune")))))

            // /mo_mana tattoos [targets]
            .then(Commands.literal("tattoos")
                .executes(context -> listTattoos(
                    context.getSource(),
                    List.of(context.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.players())
                    .executes(context -> listTattoos(
                        context.getSource(), EntityArgument.getPlayers(context, "targets")))))

            // /mo_mana query [targets]
            .then(Commands.literal("query")
                .executes(context -> query(
                    context.getSource(),
                    List.of(context.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.players())
                    .executes(context -> query(
                        context.getSource(), EntityArgument.getPlayers(context, "targets"))))));
    }

    /**
     * Applies the flag to each target in turn. Enabling also refills current mana to the maximum
     * so the player starts full, while disabling leaves current mana where it is. The return value
     * is the number of targets, not the number whose flag actually changed.
     */
    private static int setInfinite(CommandSourceStack source, Collection<ServerPlayer> targets, boolean enabled) {
        for (ServerPlayer target : targets) {
            ManaData mana = ManaManager.of(target);
            mana.setInfiniteMana(enabled);
            if (enabled) {
                mana.setCurrentMana(mana.getMaxMana());
            }
            target.displayClientMessage(Component.translatable(enabled
                ? "message.mo_mana.infinite_enabled"
                : "message.mo_mana.infinite_disabled")
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        // The feedback key picks a ".single" or ".multiple" suffix: one target names the player,
        // any other count reports the number, for example two targets with enabled false give
        // "commands.mo_mana.infinite.off.multiple" with 2.
        int count = targets.size();
        String key = enabled ? "commands.mo_mana.infinite.on" : "commands.mo_mana.infinite.off";
        if (count == 1) {
            ServerPlayer only = targets.iterator().next();
            // The player is copied into a local first because the lambda passed to sendSuccess can
            // only capture effectively final values; true lets the message be broadcast to other
            // operators.
            source.sendSuccess(() -> Component.translatable(key + ".single", only.getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.translatable(key + ".multiple", count), true);
        }
        return count;
    }

    /**
     * Rebuilt on every request: "all" first, then the path of each registered rune, without
     * namespace. Handlers turn the typed word back into an identifier with MoMana.id, so a
     * suggested path maps back to the same rune. The field is declared below register, but it is
     * read only when register runs, after class initialisation.
     */
    private static final SuggestionProvider<CommandSourceStack> RUNE_SUGGESTIONS =
        (context, builder) -> {
            List<String> options = new ArrayList<>();
            options.add("all");
            for (RuneDefinition definition : RuneDefinitionRegistry.all()) {
                options.add(definition.id().getPath());
            }
            return SharedSuggestionProvider.suggest(options, builder);
        };

    /**
     * Resolves the argument once, then applies it to each target. Unknown names fail before any
     * player is touched. "all" counts every target as changed whatever their prior state. A single
     * rune counts a target only when learn or lockRune returns true. The returned count is
     * therefore the number of players actually affected and can be 0 without a failure message:
     * three targets locking a rune only one of them knew gives 1.
     */
    private static int setKnown(CommandSourceStack source, Collection<ServerPlayer> targets,
                                 String runeArg, boolean unlock) {
        boolean all = "all".equalsIgnoreCase(runeArg);
        RuneDefinition single = all
            ? null
            : RuneDefinitions.migrateLegacy(MoMana.id(runeArg));
        // single is null only on a failed lookup here, because the "all" case sets it to null on
        // purpose.
        if (!all && single == null) {
            source.sendFailure(Component.translatable("commands.mo_mana.runes.unknown", runeArg));
            return 0;
        }

        int changed = 0;
        for (ServerPlayer target : targets) {
            RuneKnowledge knowledge = RuneKnowledgeManager.of(target);
            if (all) {
                if (unlock) {
                    knowledge.unlockAll();
                } else {
                    knowledge.forgetAll();
                }
                changed++;
            } else {
                if (unlock) {
                    if (RuneDiscovery.learn(target, single, RuneDiscovery.Source.COMMAND)) {
                        changed++;
                    }
                    // Single-rune discovery handles its own sync and message.
                    continue;
                } else if (knowledge.lockRune(single)) {
                    changed++;
                }
            }
            // Reached for "all" in both directions and for single-rune locks, including locks that
            // changed nothing; single unlocks skip it through the continue above.
            knowledge.markDirty();
            // Because single unlocks continue earlier, this message only ever fires for an unlock
            // of all runes, which is why it names the "all runes" translation.
            if (unlock) {
                target.displayClientMessage(Component.translatable("message.mo_mana.rune_learned",
                    Component.translatable("commands.mo_mana.runes.all")).withStyle(ChatFormatting.LIGHT_PURPLE), false);
            }
        }
        // single cannot be null here, because the earlier guard returns whenever "all" is false
        // and the lookup failed.
        String label = all ? "all runes" : single.id().getPath();
        // Copies the mutated counter into a final local so the feedback lambda can capture it.
        int count = changed;
        source.sendSuccess(() -> Component.translatable(
            unlock ? "commands.mo_mana.runes.unlocked" : "commands.mo_mana.runes.locked", label, count), true);
        return count;
    }

    /** Tier summary for a player — shared by the rune list. */
    private static Component tierSummary(ServerPlayer target) {
        ManaData mana = ManaManager.of(target);
        // The line shows three ranges: below tierTwo, tierTwo up to tierThree minus one, and
        // tierThree upward, each rounded to whole numbers. With tierTwo 40 and tierThree 100 it
        // reads "<40 / 40-99 / 100+"; the Math.max keeps the middle range from ending below its
        // start, so tierThree 40.5 gives "40-40".
        TierThresholds thresholds = TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency());
        return Component.literal(String.format("  tiers: <%.0f / %.0f-%.0f / %.0f+",
            thresholds.tierTwo(),
            thresholds.tierTwo(),
            Math.max(thresholds.tierTwo(), thresholds.tierThree() - 1),
            thresholds.tierThree())).withStyle(ChatFormatting.DARK_GRAY);
    }

    /** A hint showing which advancement unlocks this rune, when config maps one and advancement unlocks are on. */
    private static Component advancementHint(RuneDefinition rune) {
        // Looks up the rune's path in the configured advancement map. The hint is empty when no
        // entry exists or when advancement unlocks are switched off, so stale map entries stay
        // hidden while the feature is disabled.
        String advancement = MoManaConfig.get().progression.runeAdvancements.get(rune.id().getPath());
        if (advancement == null || !MoManaConfig.get().progression.unlockRunesFromAdvancements) {
            return Component.empty();
        }
        return Component.literal("  <- " + advancement).withStyle(ChatFormatting.DARK_AQUA);
    }

    /** Lists every rune with whether each player knows it, its manipulation and the player's tier thresholds. */
    private static int listRunes(CommandSourceStack source, Collection<ServerPlayer> targets) {
        // Sends one line per rune for each target, in registry order, and the lines carry no
        // player name, so several targets produce back-to-back blocks. Known runes omit the
        // advancement hint. The tier summary depends only on the target but is rebuilt for every
        // rune line. Returns the target count, not the number of lines.
        for (ServerPlayer target : targets) {
            RuneKnowledge knowledge = RuneKnowledgeManager.of(target);
            for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
                boolean known = knowledge.knowsRune(rune);
                Component line = Component.empty()
                    .append(Component.literal(known ? "[x] " : "[ ] ")
                        .withStyle(known ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY))
                    .append(rune.displayName().copy().withStyle(style -> style.withColor(rune.color())))
                    .append(Component.literal("  " + rune.manipulation().id().getPath())
                        .withStyle(ChatFormatting.DARK_GRAY))
                    .append(tierSummary(target))
                    .append(known ? Component.empty() : advancementHint(rune));
                // false keeps these reference lines from being broadcast to other operators.
                source.sendSuccess(() -> line, false);
            }
        }
        return targets.size();
    }

    /** The spell reference: the full rune x manipulation-tier x form name table. */
    private static int listSpells(CommandSourceStack source, @Nullable String runeArg) {
        // A null argument (the bare "spells" form) or "all" lists every registered rune. Any other
        // word must resolve, or the command fails with 0 and prints nothing.
        List<RuneDefinition> runes = new ArrayList<>();
        if (runeArg == null || "all".equalsIgnoreCase(runeArg)) {
            runes.addAll(RuneDefinitionRegistry.all());
        } else {
            RuneDefinition rune = RuneDefinitions.migrateLegacy(MoMana.id(runeArg));
            if (rune == null) {
                source.sendFailure(Component.translatable("commands.mo_mana.runes.unknown", runeArg));
                return 0;
            }
            runes.add(rune);
        }

        // Counts only form lines, not headers or tier lines, so the total is runes × tiers ×
        // forms; two runes, three tiers and five forms report 30.
        int listed = 0;
        for (RuneDefinition rune : runes) {
            Component header = Component.empty()
                .append(rune.displayName().copy().withStyle(style -> style.withColor(rune.color())))
                .append(Component.literal("  ").withStyle(ChatFormatting.DARK_GRAY))
                .append(rune.manipulation().verb().copy().withStyle(ChatFormatting.DARK_GRAY));
            source.sendSuccess(() -> header, false);
            for (ManipulationTier tier : ManipulationTier.values()) {
                Component tierLine = Component.literal("  Tier " + tier.numeral())
                    .withStyle(ChatFormatting.LIGHT_PURPLE);
                source.sendSuccess(() -> tierLine, false);
                for (SpellForm form : SpellFormRegistry.all()) {
                    // Combinations with a signature behaviour get a gold star, and the rest get
                    // two spaces, so the form column stays aligned either way.
                    boolean signature = SpellBehaviourRegistry.hasSignature(rune, form);
                    Component line = Component.literal("    " + (signature ? "* " : "  "))
                        .withStyle(signature ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY)
                        .append(Component.literal(padded(form.id().getPath(), 11))
                            .withStyle(ChatFormatting.DARK_GRAY))
                        .append(SpellNames.name(rune, tier, form).copy().withStyle(ChatFormatting.WHITE));
                    source.sendSuccess(() -> line, false);
                    listed++;
                }
            }
        }
        // Final copy of the counter so the total message lambda can capture it.
        int total = listed;
        source.sendSuccess(() -> Component.translatable("commands.mo_mana.spells.total", total)
            .withStyle(ChatFormatting.GRAY), false);
        return listed;
    }

    /**
     * Upper-cases with Locale.ROOT so the column text does not change with the server's default
     * locale, then pads on the right. Values longer than width are kept whole, not cut: "bolt"
     * with width 11 becomes "BOLT" followed by seven spaces.
     */
    private static String padded(String value, int width) {
        StringBuilder builder = new StringBuilder(value.toUpperCase(Locale.ROOT));
        while (builder.length() < width) builder.append(' ');
        return builder.toString();
    }

    /** The tattoo ledger: body capacity and what has been burned into each player. */
    private static int listTattoos(CommandSourceStack source, Collection<ServerPlayer> targets) {
        // For each target, sends a header with used and total capacity, then one entry per tattoo
        // type the player has at least one of. Totals and the type's maximum go through the type's
        // own format method. Entries turn dark grey once canTake says the type can take no more.
        for (ServerPlayer target : targets) {
            TattooData data = Tattoos.of(target);
            source.sendSuccess(() -> Component.translatable("commands.mo_mana.tattoos.header",
                target.getName(), data.used(), data.capacity()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
            for (TattooType type : TattooType.values()) {
                int count = data.count(type);
                if (count <= 0) continue;
                String total = type.format(data.total(type));
                String ceiling = type.format(type.maximum());
                source.sendSuccess(() -> Component.translatable("commands.mo_mana.tattoos.entry",
                    type.displayName(), count, total, ceiling)
                    .withStyle(data.canTake(type) ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY), false);
            }
        }
        return targets.size();
    }

    /**
     * Prints one status line per target and returns the target count.
     */
    private static int query(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer target : targets) {
            ManaData mana = ManaManager.of(target);
            double debt = mana.getManaDebt();
            // Resistance is clamped to 0..1 before it scales the severity-based chance, so
            // negative values never raise the chance and values above 1 reduce it to zero. A base
            // chance of 0.2 with resistance 0.25 gives 0.2 × 0.75 = 0.15, shown as "15.0%".
            double catastropheChance = CatastropheManager.chanceForSeverity(mana.getDebtSeverity())
                * (1.0 - Math.min(1.0, Math.max(0.0, mana.getCatastropheResistance())));
            // Current mana and debt are shown to one decimal place, maximum and maximum castable
            // mana are rounded to whole numbers, and the chance is converted to a percentage.
            Component line = Component.translatable("commands.mo_mana.query",
                target.getDisplayName(),
                String.format("%.1f", mana.getCurrentMana()),
                String.format("%.0f", mana.getMaxMana()),
                String.format("%.1f", debt),
                String.format("%.0f", mana.getMaximumCastableMana()),
                String.format("%.1f%%", catastropheChance * 100.0));
            // The infinite marker is added only while the flag is on, with a leading space so it
            // follows the translated line cleanly.
            Component suffix = mana.isInfiniteMana()
                ? Component.literal(" ").append(Component.translatable("commands.mo_mana.query.infinite")
                    .withStyle(ChatFormatting.LIGHT_PURPLE))
                : Component.empty();
            source.sendSuccess(() -> Component.empty().append(line).append(suffix), false);
        }
        return targets.size();
    }
}
