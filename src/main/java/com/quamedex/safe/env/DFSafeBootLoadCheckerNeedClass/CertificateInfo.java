/*
 * Holds one chain certificate and the results of three checks that the chain walker runs on it:
 * status, issuer and attestation. Status starts as CERT_NORMAL and is replaced by the first check
 * in checkStatus that fails. Revocation reads the static revocationJson, which must be set before
 * checkStatus for that check to take effect.
 */
package com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass;

import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

/** One certificate of an attestation chain and what checking it found. */
public class CertificateInfo {
    public static final int CERT_SIGN = 0;
    public static final int CERT_REVOKED = 1;
    public static final int CERT_EXPIRED = 2;
    public static final int CERT_NORMAL = 3;

    public static final int KEY_UNKNOWN = 0;
    public static final int KEY_SELF_SIGNED = 1;

    /**
     * Shared by every instance; while it is null, the revocation step is skipped and no
     * certificate is marked revoked.
     */
    public static JsonObject revocationJson;

    public final X509Certificate cert;
    /**
     * A certificate that checkStatus never examined still counts as normal in
     * AttestationResult.form.
     */
    private int status = CERT_NORMAL;
    private int issuer = KEY_UNKNOWN;
    private Attestation attestation;

    public CertificateInfo(X509Certificate cert) {
        this.cert = cert;
    }

    /** Signature under the parent's key first, then revocation, then the validity dates. */
    public void checkStatus(PublicKey parentKey) {
        try {
            cert.verify(parentKey);
        } catch (GeneralSecurityException e) {
            status = CERT_SIGN;
            // Returning early keeps a signature failure from being overwritten by the later
            // checks.
            return;
        }
        // Serials are matched as lower-case hex without leading zeros; for example, serial 255 is
        // looked up as ff.
        String serial = cert.getSerialNumber().toString(16).toLowerCase();
        if (revocationJson != null && revocationJson.has(serial)) {
            status = CERT_REVOKED;
            return;
        }
        try {
            cert.checkValidity();
        } catch (GeneralSecurityException e) {
            // A certificate that is not yet valid also throws here, so it is marked CERT_EXPIRED
            // as well.
            status = CERT_EXPIRED;
        }
    }

    /** Classifies the chain's root: one that signs itself. */
    public void checkIssuer() {
        try {
            cert.verify(cert.getPublicKey());
            issuer = KEY_SELF_SIGNED;
        } catch (GeneralSecurityException e) {
            issuer = KEY_UNKNOWN;
        }
    }

    /** True when this certificate carries an attestation extension, which ends the walk. */
    public boolean checkAttestation() {
        try {
            attestation = Attestation.loadFromCertificate(cert);
            // The parsed attestation is kept for AttestationResult.form, which takes the last
            // non-null one.
            return true;
        } catch (CertificateParsingException e) {
            return false;
        }
    }

    public int getStatus() {
        return status;
    }

    public int getIssuer() {
        return issuer;
    }

    public Attestation getAttestation() {
        return attestation;
    }
}
