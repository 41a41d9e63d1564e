// Stand-in for Google Mobile Ads' error (see AdView).
package com.google.android.gms.ads;

public class AdError {
}
