/*
 * Wraps the Android key attestation data carried in a leaf X509 certificate. loadFromCertificate
 * checks which attestation extension the certificate carries and builds either an EatAttestation
 * or an Asn1Attestation. The shared constructor records, on API 24 and up, the certificate's
 * extension OIDs other than key usage and the two attestation OIDs. Getters expose the versions,
 * security level, challenge, unique ID and the two AuthorizationLists, and toString renders them
 * through the static *ToString helpers.
 */
package com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass;

import android.os.Build;
import android.util.Log;

import co.nstant.in.cbor.CborException;

import com.google.common.base.CharMatcher;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.BaseEncoding;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Set;

/** Represents an attestation certificate extension, abstracting over its various forms. */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class Attestation {
    // Security level codes; securityLevelToString maps them to names and prints any other value as
    // unknown with its number.
    public static final int KM_SECURITY_LEVEL_SOFTWARE = 0;
    public static final int KM_SECURITY_LEVEL_TRUSTED_ENVIRONMENT = 1;
    public static final int KM_SECURITY_LEVEL_STRONG_BOX = 2;
    // The two attestation extension OIDs. loadFromCertificate requires exactly one of them to be
    // present on the leaf certificate.
    static final String EAT_OID = "1.3.6.1.4.1.11129.2.1.25";
    static final String ASN1_OID = "1.3.6.1.4.1.11129.2.1.17";
    static final String CRL_DP_OID = "2.5.29.31";
    static final String KEY_USAGE_OID = "2.5.29.15";
    // The base constructor assigns only unexpectedExtensionOids, so these fields keep their Java
    // defaults of 0 or null until assigned. toString reads all of them.
    int attestationVersion;
    int keymasterVersion;
    int keymasterSecurityLevel;
    byte[] attestationChallenge;
    byte[] uniqueId;
    AuthorizationList softwareEnforced;
    AuthorizationList teeEnforced;
    Set<String> unexpectedExtensionOids;

    // Runs before any subclass constructor body, so the OID set is fixed from the certificate
    // before anything else is read.
    public Attestation(X509Certificate leafCertificate) {
        unexpectedExtensionOids = retrieveUnexpectedExtensionOids(leafCertificate);
    }

    /**
     * Converts an attestation version number to a descriptive string.
     *
     */
    public static String attestationVersionToString(int attestationVersion) {
        // Attestation versions and Keymaster versions use different numbering. Here 4 means
        // Keymaster 4.1, while keymasterVersionToString uses 41 for the same release.
        switch (attestationVersion) {
            case 1:
                return "Keymaster version 2.0";
            case 2:
                return "Keymaster version 3.0";
            case 3:
                return "Keymaster version 4.0";
            case 4:
                return "Keymaster version 4.1";
            case 100:
                return "KeyMint version 1.0";
            case 200:
                return "KeyMint version 2.0";
            case 300:
                return "KeyMint version 3.0";
            default:
                return "Unkown (" + attestationVersion + ")";
        }
    }

    /**
     * Converts a Keymaster version number to a descriptive string.
     *
     */
    public static String keymasterVersionToString(int keymasterVersion) {
        // Here 4 is Keymaster 4.0 and 41 is 4.1, so passing an attestation version to this method
        // would mislabel it.
        switch (keymasterVersion) {
            case 0:
                return "Keymaster version 0.2 or 0.3";
            case 1:
                return "Keymaster version 1.0";
            case 2:
                return "Keymaster version 2.0";
            case 3:
                return "Keymaster version 3.0";
            case 4:
                return "Keymaster version 4.0";
            case 41:
                return "Keymaster version 4.1";
            case 100:
                return "KeyMint version 1.0";
            case 200:
                return "KeyMint version 2.0";
            case 300:
                return "KeyMint version 3.0";
            default:
                return "Unkown (" + keymasterVersion + ")";
        }
    }

    /**
     * Converts a security level integer to a descriptive string.
     *
     */
    public static String securityLevelToString(int securityLevel) {
        switch (securityLevel) {
            case KM_SECURITY_LEVEL_SOFTWARE:
                return "Software";
            case KM_SECURITY_LEVEL_TRUSTED_ENVIRONMENT:
                return "TEE";
            case KM_SECURITY_LEVEL_STRONG_BOX:
                return "StrongBox";
            default:
                return "Unkown (" + securityLevel + ")";
        }
    }

    /**
     * Parses a single attestation certificate and returns an {@code Attestation} object that
     * describes the attestation.
     * @throws CertificateParsingException
     */
    public static Attestation loadFromCertificate(X509Certificate leafCertificate) throws CertificateParsingException {
        // Decision order: no attestation extension at all fails; an EAT extension alone parses as
        // EAT; both together fail; only the ASN.1 extension parses as ASN.1.
        if (leafCertificate.getExtensionValue(EAT_OID) == null
                && leafCertificate.getExtensionValue(ASN1_OID) == null) {
            throw new CertificateParsingException("No attestation extensions found");
        } else if (leafCertificate.getExtensionValue(EAT_OID) != null) {
            if (leafCertificate.getExtensionValue(ASN1_OID) != null) {
                throw new CertificateParsingException("Multiple attestation extensions found");
            }
            try {
                return new EatAttestation(leafCertificate);
            } catch (CborException e) {
                throw new CertificateParsingException("Unable to parse EAT extension", e);
            }
        } else {
            // A CRL Distribution Points extension on the leaf only produces a log warning and does
            // not stop parsing.
            if (leafCertificate.getExtensionValue(CRL_DP_OID) != null) {
                Log.w("erro:","CRL Distribution Points extension found in leaf certificate.");
            }
            return new Asn1Attestation(leafCertificate);
        }
    }

    // Implemented by each concrete attestation form.
    public abstract RootOfTrust getRootOfTrust();

    /** Returns the security level of the code that generated the attestation. */
    public abstract int getAttestationSecurityLevel();

    public byte[] getAttestationChallenge() {
        return attestationChallenge;
    }

    public int getAttestationVersion() {
        return attestationVersion;
    }

    public int getKeymasterSecurityLevel() {
        return keymasterSecurityLevel;
    }

    public int getKeymasterVersion() {
        return keymasterVersion;
    }

    public AuthorizationList getSoftwareEnforced() {
        return softwareEnforced;
    }

    public AuthorizationList getTeeEnforced() {
        return teeEnforced;
    }

    public Set<String> getUnexpectedExtensionOids() {
        return unexpectedExtensionOids;
    }

    public byte[] getUniqueId() {
        return uniqueId;
    }

    // Returns the extension OIDs that remain after removing KEY_USAGE_OID from the critical set
    // and ASN1_OID and EAT_OID from the non-critical set. For example, a certificate with only
    // critical key usage and a non-critical ASN.1 attestation extension gives an empty set.
    public Set<String> retrieveUnexpectedExtensionOids(X509Certificate  leafCertificate) {
        // The stream calls are gated to API 24. On older devices this returns null, so
        // getUnexpectedExtensionOids can return null.
        if (Build.VERSION.SDK_INT >= 24) {
            Set<String> expectedOids =
                    new ImmutableSet.Builder<String>()
                            .addAll(
                                    leafCertificate.getCriticalExtensionOIDs().stream()
                                            .filter(s -> !KEY_USAGE_OID.equals(s))
                                            .iterator())
                            .addAll(
                                    leafCertificate.getNonCriticalExtensionOIDs().stream()
                                            .filter(s -> !ASN1_OID.equals(s) && !EAT_OID.equals(s))
                                            .iterator())
                            .build();
            return expectedOids;
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuilder rv = new StringBuilder();
        rv.append("Extension type: " + getClass());
        rv.append("\nAttest version: " + attestationVersionToString(attestationVersion));
        rv.append("\nAttest security: " + securityLevelToString(getAttestationSecurityLevel()));
        rv.append("\nKM version: " + keymasterVersionToString(keymasterVersion));
        rv.append("\nKM security: " + securityLevelToString(keymasterSecurityLevel));
        rv.append("\nChallenge");
        // A null challenge becomes the text "null", which is all ASCII, so it prints as [null] and
        // the base64 branch is never reached with a null array.
        String challenge = attestationChallenge != null ? new String(attestationChallenge) : "null";
        // Challenges that decode entirely to ASCII characters print as text. Anything else prints
        // as base64 of the raw bytes.
        if (CharMatcher.ascii().matchesAllOf(challenge)) {
            rv.append(": [" + challenge + "]");
        } else {
            rv.append(" (base64): [" + BaseEncoding.base64().encode(attestationChallenge) + "]");
        }
        if (uniqueId != null) {
            rv.append("\nUnique ID (base64): [" + BaseEncoding.base64().encode(uniqueId) + "]");
        }
        // Each AuthorizationList is appended through its own toString; a null list appends the
        // text "null".
        rv.append("\n-- SW enforced --").append(softwareEnforced);
        rv.append("\n-- TEE enforced --").append(teeEnforced);
        return rv.toString();
    }
}
