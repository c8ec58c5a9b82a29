// Stands in for Android's "AndroidCAStore" KeyStore (the device's CA store), holding the run's CA as an installed user CA.
package com.syrano.homebridge.host;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class AndroidCAStore extends KeyStoreSpi {

    static final String PROVIDER = "HostAndroidCAStore";

    private final Map<String, Certificate> certificates = new LinkedHashMap<>();

    static Provider provider() {
        Provider provider = new Provider(PROVIDER, 1.0, "AndroidCAStore") {
        };
        provider.put("KeyStore.AndroidCAStore", AndroidCAStore.class.getName());
        return provider;
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        // Loading puts in just this one user CA under the alias user:host, whereas the device's
        // AndroidCAStore also lists the system CAs under system: aliases.
        certificates.put("user:host", Host.certificate());
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return certificates.get(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(certificates.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return certificates.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return certificates.size();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return certificates.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
            if (entry.getValue().equals(cert)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        certificates.put(alias, cert);
    }

    @Override
    public void engineDeleteEntry(String alias) {
        certificates.remove(alias);
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        // Gives the current time on every call, whereas the device store reports when the
        // certificate was installed.
        return certificates.containsKey(alias) ? new Date() : null;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("The CA store holds certificates only");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("The CA store holds certificates only");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("The CA store is not stored");
    }
}
