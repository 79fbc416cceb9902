/*
 * Stand-in for MobTech's MobSDK (com.mob, the sign-in and share services' base, not served by any
 * registry): records the privacy grant only.
 */
package com.mob;

public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
