/*
 * Stand-in for the ad SDK's ad source entry of a placement (ads are not rebuilt): which network
 * serves the placement, with which placement id and ad type.
 */
package app.model;

public class AdSourceItem {

    private final String network;
    private final String placementId;
    private final String type;

    AdSourceItem(String network, String placementId, String type) {
        this.network = network;
        this.placementId = placementId;
        this.type = type;
    }

    public String getNetwork() {
        return network;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getType() {
        return type;
    }
}
