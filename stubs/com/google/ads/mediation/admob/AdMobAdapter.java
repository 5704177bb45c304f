// Stand-in for the AdMob mediation adapter class, which only names the network extras bundle of a
// request here.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
