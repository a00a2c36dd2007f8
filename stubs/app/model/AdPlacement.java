/*
 * Stand-in for the ad SDK's placement config (ads are not rebuilt): groups of ad sources, tried in
 * order.
 */
package app.model;

import java.util.Vector;

public class AdPlacement {

    private final Vector<Vector<AdSourceItem>> groups;

    AdPlacement(Vector<Vector<AdSourceItem>> groups) {
        this.groups = groups;
    }

    public Vector<Vector<AdSourceItem>> getGroups() {
        return groups;
    }
}
