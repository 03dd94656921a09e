/*
 * Reads an entity attestation token from a certificate's CBOR extension. The first decoded item
 * must be a map, and its nonce and device-id claims fill the challenge and unique id held by
 * Attestation.
 */
package com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass;

import org.bouncycastle.asn1.ASN1OctetString;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.List;

import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnsignedInteger;

/**
 * The CBOR entity attestation token extension (OID 1.3.6.1.4.1.11129.2.1.25): a claims map, of
 * which the standard nonce (10) and device id (256) are read. It carries no root of trust.
 */
public class EatAttestation extends Attestation {
    static final int EAT_CLAIM_NONCE = 10;
    static final int EAT_CLAIM_UEID = 256;

    public EatAttestation(X509Certificate x509Cert) throws CborException {
        super(x509Cert);
        // The extension value is unwrapped from its OCTET STRING before the CBOR decoding.
        byte[] extension = ASN1OctetString.getInstance(x509Cert.getExtensionValue(EAT_OID)).getOctets();
        List<DataItem> items = new CborDecoder(new ByteArrayInputStream(extension)).decode();
        // An empty decode or a first item that is not a map throws, so no attestation is built
        // with empty fields.
        if (items.isEmpty() || !(items.get(0) instanceof Map)) {
            throw new CborException("EAT extension is not a claims map");
        }
        Map claims = (Map) items.get(0);
        // A claim that is absent or not a byte string yields null through bytes().
        attestationChallenge = bytes(claims.get(new UnsignedInteger(EAT_CLAIM_NONCE)));
        uniqueId = bytes(claims.get(new UnsignedInteger(EAT_CLAIM_UEID)));
    }

    private static byte[] bytes(DataItem item) {
        return item instanceof ByteString ? ((ByteString) item).getBytes() : null;
    }

    @Override
    public int getAttestationSecurityLevel() {
        // Returns the inherited keymasterSecurityLevel, which this constructor does not assign.
        return keymasterSecurityLevel;
    }

    @Override
    public RootOfTrust getRootOfTrust() {
        // Because this is null, AttestationResult finds no root of trust for this attestation.
        return null;
    }
}
