/*
 * Both getters declare RemoteException, so every read is a call that may fail, and callers must
 * catch it or pass it on.
 */
package common;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Certificate data as a remote party hands it over: the hash of its key bytes and the wrapped
 * certificate bytes.
 */
public interface CertificateInterface {
    int getHash() throws RemoteException;

    IObjectWrapper getWrapper() throws RemoteException;
}
