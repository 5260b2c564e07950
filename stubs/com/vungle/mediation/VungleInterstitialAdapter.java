// Stand-in for the Vungle mediation adapter of the AdMob SDK: no ad network or mediation here.
// Only the class itself, a key for AdRequest.Builder.addNetworkExtrasBundle.
package com.vungle.mediation;

/** Vungle mediation adapter (no mediation here). */
public class VungleInterstitialAdapter {
}
