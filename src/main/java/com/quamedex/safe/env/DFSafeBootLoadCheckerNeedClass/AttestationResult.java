package com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass;

import java.util.List;

/** What a checked chain says: its attestation, trusted only when every certificate checked out. */
public class AttestationResult {
    private final Attestation attestation;
    private final boolean trusted;

    private AttestationResult(Attestation attestation, boolean trusted) {
        this.attestation = attestation;
        this.trusted = trusted;
    }

    public static AttestationResult form(List<CertificateInfo> infos) {
        Attestation attestation = null;
        boolean trusted = true;
        for (CertificateInfo info : infos) {
            trusted &= info.getStatus() == CertificateInfo.CERT_NORMAL;
            if (info.getAttestation() != null) {
                attestation = info.getAttestation();
            }
        }
        return new AttestationResult(attestation, trusted);
    }

    /** The attested root of trust, or null when the chain carries none. */
    public RootOfTrust getRootOfTrust() {
        return attestation == null ? null : attestation.getRootOfTrust();
    }

    public boolean isTrusted() {
        return trusted;
    }
}
