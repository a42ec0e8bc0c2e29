package net.neoforged.bus.api;

/** Stand-in for NeoForge's bus event base class (not served here). */
public abstract class Event {
}
