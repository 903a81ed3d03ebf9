// Stand-in for the ad SDK, which no registry serves: a request carries nothing, as no ad server is
// reached.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
