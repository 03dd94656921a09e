/*
 * Holds the four root-of-trust fields parsed by AuthorizationList. Only the locked flag and the
 * boot state have getters, and toString renders the byte fields in base16.
 */
package com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass;

import com.google.common.io.BaseEncoding;

/** The verified-boot state that the secure hardware saw when the attested key was made. */
public class RootOfTrust {
    /**
     * Named values for verifiedBootState; the constructor stores any int without checking it
     * against them.
     */
    public static final int KM_VERIFIED_BOOT_VERIFIED = 0;
    public static final int KM_VERIFIED_BOOT_SELF_SIGNED = 1;
    public static final int KM_VERIFIED_BOOT_UNVERIFIED = 2;
    public static final int KM_VERIFIED_BOOT_FAILED = 3;

    private final byte[] verifiedBootKey;
    private final boolean deviceLocked;
    private final int verifiedBootState;
    private final byte[] verifiedBootHash;

    public RootOfTrust(byte[] verifiedBootKey, boolean deviceLocked, int verifiedBootState, byte[] verifiedBootHash) {
        // The byte arrays are kept as passed, not copied, so later changes the caller makes to
        // them show through.
        this.verifiedBootKey = verifiedBootKey;
        this.deviceLocked = deviceLocked;
        this.verifiedBootState = verifiedBootState;
        this.verifiedBootHash = verifiedBootHash;
    }

    public boolean isDeviceLocked() {
        return deviceLocked;
    }

    public int getVerifiedBootState() {
        return verifiedBootState;
    }

    @Override
    public String toString() {
        // A null key prints as none and a null hash omits its line; for example, a three-field
        // root of trust prints no hash line.
        return "Verified boot Key: " + (verifiedBootKey == null ? "none" : BaseEncoding.base16().encode(verifiedBootKey))
                + "\nDevice locked: " + deviceLocked
                + "\nVerified boot state: " + verifiedBootState
                + (verifiedBootHash == null ? "" : "\nVerified boot hash: " + BaseEncoding.base16().encode(verifiedBootHash));
    }
}
