// Stand-in for the AdColony mediation adapter of the AdMob SDK: no ad network or mediation here.
// Only the class itself, a key for AdRequest.Builder.addNetworkExtrasBundle.
package com.jirbo.adcolony;

/** AdColony mediation adapter (no mediation here). */
public class AdColonyAdapter {
}
