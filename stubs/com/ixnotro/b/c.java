/*
 * Stand-in for the ad network SDK's store address: an ad service, not rebuilt.
 */
package com.ixnotro.b;

public class c {
    /** The store's details address, to which a package name is appended. */
    public static String a() {
        return "market://details?id=";
    }
}
