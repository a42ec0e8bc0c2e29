/** Stand-in for Minecraft's CameraType (not served here): the camera perspective. */
package net.minecraft.client;

public enum CameraType {
    /**
     * Only first person here; vanilla also has two third-person views.
     */
    FIRST_PERSON(true);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }
}
