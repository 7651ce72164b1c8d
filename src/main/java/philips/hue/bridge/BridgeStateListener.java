package philips.hue.bridge;

/**
 * Interface to send callback from BridgeConnectionChecker to any listeners who need to know about
 * the bridge connection status
 */
public interface BridgeStateListener {
    /**
     * Called for every check result, including repeats of the same state.
     */
    void onBridgeStateChanged(BridgeConnectionChecker.BridgeState status);
}
