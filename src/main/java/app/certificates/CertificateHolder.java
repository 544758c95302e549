/*
 * Keeps a fixed-size certificate byte array and its hash, computed once in the constructor.
 * Subclasses supply the bytes through getCertificateBytes. equals compares hashes first and only
 * then unwraps the other side's bytes through IObjectWrapper. A RemoteException during comparison
 * is logged and counts as unequal.
 */
package app.certificates;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import common.CertificateBase;
import common.CertificateInterface;
import common.Checks;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

abstract class CertificateHolder
        extends CertificateBase {
    private final int hash;

    protected CertificateHolder(final byte[] certificateBytes) {
        Checks.check(certificateBytes.length == 25);
        // The hash comes from the constructor argument, so getCertificateBytes must return the
        // same content for equals and hashCode to agree.
        hash = Arrays.hashCode(certificateBytes);
    }

    abstract byte[] getCertificateBytes();

    protected static byte[] stringToBytes(final String value) {
        try {
            // ISO-8859-1 turns each char into one byte.
            return value.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // Impossible
            throw new AssertionError(e);
        }
    }

    @Override
    public final int getHash() {
        return hash;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (!(obj instanceof CertificateInterface)) {
            return false;
        }

        try {
            final CertificateInterface otherCertificate = (CertificateInterface) obj;
            // Differing hashes rule out equality before the cost of unwrapping.
            if (otherCertificate.getHash() != hash) {
                return false;
            }

            final IObjectWrapper objectWrapper = otherCertificate.getWrapper();
            // A null wrapper compares unequal.
            if (objectWrapper != null) {
                return Arrays.equals(getCertificateBytes(),
                        (byte[]) ObjectWrapper.unwrap(objectWrapper));
            }

            return false;
        } catch (RemoteException e) {
            // The failure is logged and the method falls through to return false.
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
        }
        return false;
    }

    @Override
    public final IObjectWrapper getWrapper() {
        return ObjectWrapper.wrap(getCertificateBytes());
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
