/** Stand-in for Minecraft's SyncedDataHolder (not served here): an owner told when one of its synced values changes. */
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
