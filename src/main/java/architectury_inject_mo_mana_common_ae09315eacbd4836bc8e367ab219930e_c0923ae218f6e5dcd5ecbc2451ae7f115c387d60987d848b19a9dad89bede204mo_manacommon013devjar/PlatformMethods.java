/*
 * Reports the platform this build targets, which is always the fixed string "neoforge".
 */
package architectury_inject_mo_mana_common_ae09315eacbd4836bc8e367ab219930e_c0923ae218f6e5dcd5ecbc2451ae7f115c387d60987d848b19a9dad89bede204mo_manacommon013devjar;

public final class PlatformMethods {
    
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
