/*
 * Estimates bootloader lock state from Android key attestation. It generates EC keys in the
 * AndroidKeyStore with an attestation challenge, converts the certificate chain to X509Certificate
 * objects, and walks it with the CertificateInfo helpers to obtain a root of trust.
 * getBootLoaderState drives the flow: init tries combinations of StrongBox, device-ID and
 * attest-key options until doAttestation returns a result. The deviceLocked and bRootOfTrustFlag
 * fields set while parsing then decide the answer. The chain, revocation data and Context sit in
 * static fields shared by all instances.
 */
package com.quamedex.safe.env;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.quamedex.autologin.thirdsdk.R;
import com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass.AttestationResult;
import com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass.CertificateInfo;
import com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass.CertificateRevocationStatus;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DFSafeBootLoadAttestationChecker {
    /**
     * Chain from the most recent doAttestation; null when that attempt failed before its list was
     * created, which getBootLoaderState reports as unknown.
     */
    static List<X509Certificate> currentCerts;
    /**
     * Revocation status parsed once from the raw status resource and reused by every later parse.
     */
    private static JsonObject revocationJson;
    /**
     * Static, so each new instance replaces the Context used by every instance.
     */
    private static Context context;
    /**
     * Set from the root of trust during parsing; stays false until an attestation reports a locked
     * device.
     */
    private boolean deviceLocked = false;
    /**
     * Starts true and becomes false once a parsed chain has no root of trust; nothing here sets it
     * back to true.
     */
    private boolean bRootOfTrustFlag = true;

    public enum BOOTLOADER_STATES {
        BOOTLOADER_UNLOCKED, BOOTLOADER_LOCKED, BOOTLOADER_UNKNOWN
    }

    public DFSafeBootLoadAttestationChecker(Context context) {
        DFSafeBootLoadAttestationChecker.context = context;
    }

    /**
     * Returns null when no chain could be read, otherwise the parsed result. With an attest key,
     * the list starts with the KeyAttestation certificate, followed by the chain stored under the
     * attest key alias.
     */
    private AttestationResult doAttestation(boolean hasStrongBox, boolean hasDeviceIds, boolean hasAttestKey) {
        List<X509Certificate> chain = null;
        // A null alias tells generateKey not to sign with a separate attest key.
        String attestKeyAlias = hasAttestKey ? "KeyAttestation_persistent" : null;
        try {

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            // The AndroidKeyStore must be loaded before it can be queried; it takes no stream,
            // hence null.
            keyStore.load(null);

            // The persistent attest key is created only when it is absent and is reused
            // afterwards, while the KeyAttestation key is generated on every call with a fresh
            // time-based challenge.
            if (hasAttestKey && !keyStore.containsAlias(attestKeyAlias))
                generateKey(attestKeyAlias, hasStrongBox, hasDeviceIds, attestKeyAlias);

            generateKey("KeyAttestation", hasStrongBox, hasDeviceIds, attestKeyAlias);

            // With an attest key, this is the attest key's chain, so the KeyAttestation
            // certificate is fetched separately below and put first.
            Certificate[] certs = keyStore.getCertificateChain(hasAttestKey ? attestKeyAlias : "KeyAttestation");

            if (certs == null)
                throw new CertificateException("Unable to get certificate chain");
            chain = new ArrayList<>();
            CertificateFactory factory = CertificateFactory.getInstance("X.509");

            if (hasAttestKey) {
                Certificate cert = keyStore.getCertificate("KeyAttestation");
                if (cert == null)
                    throw new CertificateException("Unable to get certificate");

                // Re-encoding through an X.509 CertificateFactory yields X509Certificate objects
                // for the parser.
                X509Certificate attestKeyCert = (X509Certificate)factory.generateCertificate(
                        new ByteArrayInputStream(cert.getEncoded()));

                chain.add(attestKeyCert);
            }

            for (Certificate c : certs) {
                X509Certificate x509cert = (X509Certificate)factory.generateCertificate(
                        new ByteArrayInputStream(c.getEncoded()));
                chain.add(x509cert);
            }

        } catch (Exception e) {
            // A failure is printed and leaves chain as it stood: null, or a list holding the
            // certificates added so far.
            e.printStackTrace();
        }
        currentCerts = chain;
        if (currentCerts == null) return null;
        return parseCertificateChain(currentCerts);

    }

    /**
     * Builds a secp256r1 EC signing key spec whose attestation challenge is the current time in
     * milliseconds as text, then generates the pair in the AndroidKeyStore. Failures are printed,
     * not thrown.
     */
    private void generateKey(String keyAlias, boolean hasStrongBox, boolean hasDeviceIds, String attestKeyAlias) {
        Date now = new Date();
        KeyGenParameterSpec.Builder builder;
        // False only while generating the attest key itself. For example, keyAlias KeyAttestation
        // with attestKeyAlias KeyAttestation_persistent gives true.
        boolean useAttestKey = !keyAlias.equals(attestKeyAlias);
        int purposes = KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY;
        int sdkInt = Build.VERSION.SDK_INT;
        // the attest key itself is generated with the attest-key purpose
        if (sdkInt >= Build.VERSION_CODES.S && !useAttestKey)
            purposes = KeyProperties.PURPOSE_ATTEST_KEY;

        if (sdkInt >= Build.VERSION_CODES.M && sdkInt >= Build.VERSION_CODES.N) {
            builder = new KeyGenParameterSpec.Builder(keyAlias, purposes)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setKeyValidityStart(now).setAttestationChallenge(String.valueOf(now.getTime()).getBytes());

        } else {
            builder = null;
        }

        if (sdkInt >= Build.VERSION_CODES.P && hasStrongBox)
            builder.setIsStrongBoxBacked(true);

        if (sdkInt >= Build.VERSION_CODES.S) {
            if (hasDeviceIds)
                builder.setDevicePropertiesAttestationIncluded(true);

            // The regular key is signed by the attest key only on API 31 and later, and only when
            // an attest key alias was passed.
            if (attestKeyAlias != null && useAttestKey)
                builder.setAttestKeyAlias(attestKeyAlias);
        }


        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");

            if (sdkInt >= Build.VERSION_CODES.M)
                kpg.initialize(builder.build());

            kpg.generateKeyPair();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DFSafeBootLoadAttestationChecker getNewInstance(Context context)
    {
        return new DFSafeBootLoadAttestationChecker(context);
    }

    /**
     * Reads which keystore features the device reports, then tries combinations of the three
     * flags, the reported value first for each, and stops at the first non-null result.
     */
    private void init() {
        PackageManager pm = context.getPackageManager();

        boolean hasStrongBox = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                pm.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);

        boolean hasAttestKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                pm.hasSystemFeature(PackageManager.FEATURE_KEYSTORE_APP_ATTEST_KEY);

        boolean hasDeviceIds = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                pm.hasSystemFeature(PackageManager.FEATURE_DEVICE_ID_ATTESTATION);

        // Each pair holds the reported value and then its opposite: e.g. hasStrongBox false gives
        // {false, true}, so at most 2×2×2 = 8 attempts run.
        boolean[] booleanValues_strongBox = {hasStrongBox, !hasStrongBox};
        boolean[] booleanValues_deviceIds = {hasDeviceIds, !hasDeviceIds};
        boolean[] booleanValues_atekey = {hasAttestKey, !hasAttestKey};

        for (Boolean strongBox : booleanValues_strongBox) {
            for (Boolean deviceIds : booleanValues_deviceIds) {
                for (Boolean attestKey : booleanValues_atekey) {
                    Log.v("[safe_env:]","hasStrongBox:" + strongBox + " hasDeviceIds:" + deviceIds + " hasAttestKey:" + attestKey);
                    AttestationResult result = doAttestation(strongBox, deviceIds, attestKey);
                    // A null result means no chain was read, so the next combination is tried. If
                    // all eight fail, init returns without a result and currentCerts holds
                    // whatever the last attempt left.
                    if(result != null) return;
                }
            }
        }
    }

    /**
     * Walks the chain from its last element toward the first, checking each certificate's status
     * against the public key of the certificate visited before it; the first one visited is
     * checked against its own key.
     */
    private AttestationResult parseCertificateChain(List<X509Certificate> chain) {

        if (revocationJson == null) {
            // A failure to read or parse the resource is rethrown unchecked; doAttestation parses
            // outside its try block, so the exception escapes getBootLoaderState.
            try (InputStream in = context.getResources().openRawResource(R.raw.status)) {
                revocationJson = CertificateRevocationStatus.parseStatus(in);
            } catch (Exception e) {
                throw new RuntimeException("Failed to parse certificate revocation status",
                        e);
            }
        }
        ArrayList<CertificateInfo> infos = new ArrayList<>();
        Certificate nextCert = chain.get(chain.size() - 1);
        for (int i = chain.size() - 1; i >= 0; --i) {
            PublicKey publicKey = nextCert.getPublicKey();
            CertificateInfo info = new CertificateInfo(chain.get(i));
            CertificateInfo.revocationJson = revocationJson;
            infos.add(info);
            info.checkStatus(publicKey);

            if (nextCert == info.cert)
                info.checkIssuer();

            nextCert = info.cert;

            // The walk stops at the first certificate whose checkAttestation returns true; infos
            // then holds only the certificates visited up to that point.
            if (info.checkAttestation()) break;
        }
        AttestationResult attestationResult = AttestationResult.form(infos);
        // A result with no root of trust clears bRootOfTrustFlag and leaves deviceLocked
        // unchanged.
        if (attestationResult.getRootOfTrust() != null) {
            deviceLocked = attestationResult.getRootOfTrust().isDeviceLocked();
        }else{
            bRootOfTrustFlag = false;
        }

        return attestationResult;
    }

    /**
     * Runs a fresh attestation on every call. When a chain was read and every parse so far on this
     * instance found a root of trust, deviceLocked false gives UNLOCKED and true gives LOCKED. No
     * chain, or any earlier parse without a root of trust, gives UNKNOWN.
     */
    public BOOTLOADER_STATES getBootLoaderState() {

        init();
        if (!deviceLocked && currentCerts != null  && bRootOfTrustFlag) {
            return BOOTLOADER_STATES.BOOTLOADER_UNLOCKED;
        } else if (currentCerts != null && bRootOfTrustFlag) {
            return BOOTLOADER_STATES.BOOTLOADER_LOCKED;
        } else {
            return BOOTLOADER_STATES.BOOTLOADER_UNKNOWN;
        }
    }

}
