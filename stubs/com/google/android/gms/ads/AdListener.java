// Stand-in for Google's ads SDK, which no registry here serves and which is not rebuilt: since no
// ad is ever loaded, no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
