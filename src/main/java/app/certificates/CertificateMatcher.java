/*
 * Makes getCertificateBytes final and has it return whatever the subclass's getEmptyKey supplies,
 * not the bytes given to the constructor.
 */
package app.certificates;

/**
 * A certificate record whose full bytes come from getEmptyKey().
 */
abstract class CertificateMatcher extends CertificateHolder {
    CertificateMatcher(final byte[] certificateBytes) {
        super(certificateBytes);
    }

    protected abstract byte[] getEmptyKey();

    @Override
    final byte[] getCertificateBytes() {
        return getEmptyKey();
    }
}
