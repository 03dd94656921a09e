/*
 * Parses the key description of an attestation certificate into the Attestation fields, reading
 * each field by its position in the sequence. Root-of-trust queries are answered from the two
 * authorization lists built here.
 */
package com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

/** The ASN.1 key description extension (OID 1.3.6.1.4.1.11129.2.1.17). */
public class Asn1Attestation extends Attestation {
    private final int attestationSecurityLevel;

    public Asn1Attestation(X509Certificate x509Cert) throws CertificateParsingException {
        super(x509Cert);
        try {
            // getExtensionValue returns the extension wrapped in an OCTET STRING, so it is
            // unwrapped once before the sequence is parsed. A missing extension makes this line
            // throw at runtime, and that error is reported as a parse failure.
            byte[] extension = ASN1OctetString.getInstance(x509Cert.getExtensionValue(ASN1_OID)).getOctets();
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(extension));
            // Fields are read at fixed indexes 0 to 7; a shorter sequence throws and is reported
            // the same way.
            attestationVersion = ASN1Integer.getInstance(seq.getObjectAt(0)).intValueExact();
            // intValueExact throws when an enumerated value does not fit in an int, which also
            // becomes a parse failure.
            attestationSecurityLevel = ASN1Enumerated.getInstance(seq.getObjectAt(1)).intValueExact();
            keymasterVersion = ASN1Integer.getInstance(seq.getObjectAt(2)).intValueExact();
            keymasterSecurityLevel = ASN1Enumerated.getInstance(seq.getObjectAt(3)).intValueExact();
            attestationChallenge = ASN1OctetString.getInstance(seq.getObjectAt(4)).getOctets();
            uniqueId = ASN1OctetString.getInstance(seq.getObjectAt(5)).getOctets();
            softwareEnforced = new AuthorizationList(seq.getObjectAt(6));
            teeEnforced = new AuthorizationList(seq.getObjectAt(7));
        } catch (IOException | RuntimeException e) {
            // IO and runtime errors are folded into one checked exception, so callers handle any
            // malformed description with a single catch.
            throw new CertificateParsingException("Unable to parse key description", e);
        }
    }

    @Override
    public int getAttestationSecurityLevel() {
        return attestationSecurityLevel;
    }

    /** The hardware-enforced root of trust, else the software one. */
    @Override
    public RootOfTrust getRootOfTrust() {
        RootOfTrust hardware = teeEnforced.getRootOfTrust();
        return hardware != null ? hardware : softwareEnforced.getRootOfTrust();
    }
}
