/*
 * Stand-in for MobTech's MobSDK (com.mob, the sign-in and share services' base, not served by any
 * registry): the privacy grant has nothing to switch on, as the stand-in collects nothing.
 */
package com.mob;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
