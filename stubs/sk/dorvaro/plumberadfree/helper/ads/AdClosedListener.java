/*
 * Stand-in for the ad service's listener: an ad service, not rebuilt.
 */
package sk.dorvaro.plumberadfree.helper.ads;

/** Told when a full-screen ad is closed. */
public interface AdClosedListener {
    void onAdClosed();
}
