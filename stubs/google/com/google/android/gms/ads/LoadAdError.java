// Stand-in for Google Mobile Ads' load error (see AdView).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
