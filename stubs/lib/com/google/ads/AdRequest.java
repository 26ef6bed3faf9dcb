// Stand-in for the legacy AdMob SDK's AdRequest (an ad service, not rebuilt).
package com.google.ads;

public class AdRequest {
}
