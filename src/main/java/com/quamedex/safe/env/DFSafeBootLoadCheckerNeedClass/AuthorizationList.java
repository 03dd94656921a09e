/*
 * Decodes an authorization list sequence into a tag-to-value map, and builds a RootOfTrust from
 * the root-of-trust entry when one is present. toString prints the entries in ascending tag order.
 */
package com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

import java.util.Map;
import java.util.TreeMap;

/** One of the two authorization lists of a key description: tagged values, each kept by tag. */
public class AuthorizationList {
    static final int KM_TAG_ROOT_OF_TRUST = 704;

    /**
     * A TreeMap keeps the tags sorted for toString; a tag that appears twice keeps its last value.
     */
    private final Map<Integer, ASN1Encodable> entries = new TreeMap<>();
    private RootOfTrust rootOfTrust;

    public AuthorizationList(ASN1Encodable sequence) {
        for (ASN1Encodable element : ASN1Sequence.getInstance(sequence)) {
            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(element);
            // getExplicitBaseObject strips the explicit tag, so each entry stores only the inner
            // value.
            entries.put(tagged.getTagNo(), tagged.getExplicitBaseObject());
        }
        ASN1Encodable root = entries.get(KM_TAG_ROOT_OF_TRUST);
        if (root != null) {
            ASN1Sequence fields = ASN1Sequence.getInstance(root);
            // Read by position: boot key, locked flag, boot state, and the boot hash only when a
            // fourth field exists. A three-field sequence leaves the hash null, and fewer than
            // three fields throws.
            rootOfTrust = new RootOfTrust(
                    ASN1OctetString.getInstance(fields.getObjectAt(0)).getOctets(),
                    ASN1Boolean.getInstance(fields.getObjectAt(1)).isTrue(),
                    ASN1Enumerated.getInstance(fields.getObjectAt(2)).intValueExact(),
                    fields.size() > 3 ? ASN1OctetString.getInstance(fields.getObjectAt(3)).getOctets() : null);
        }
    }

    /** The root of trust, or null when this list does not carry it. */
    public RootOfTrust getRootOfTrust() {
        return rootOfTrust;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<Integer, ASN1Encodable> entry : entries.entrySet()) {
            // The root-of-trust entry prints as the parsed RootOfTrust, not as its raw ASN.1
            // value.
            s.append("\n[").append(entry.getKey()).append("] ")
                    .append(entry.getKey() == KM_TAG_ROOT_OF_TRUST ? rootOfTrust : entry.getValue());
        }
        return s.toString();
    }
}
