/*
 * Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk): not the real SDK; a plain
 * stand-in that lets the IronSource adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "ironsource"; the id of a load is the app key given to init), and every callback
 * arrives later on the main looper.
 */
package com.ironsource.mediationsdk.model;

/** The placement a rewarded video was shown for. */
public class Placement {
    /**
     * No reward name or amount, which IronSource's Placement carries.
     */
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
