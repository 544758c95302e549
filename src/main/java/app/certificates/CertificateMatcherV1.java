/*
 * Concrete CertificateMatcher that hands its bytes to the superclass and builds getEmptyKey with
 * CertificateHolder.stringToBytes.
 */
package app.certificates;

final class CertificateMatcherV1 extends CertificateMatcher {
    CertificateMatcherV1(final byte[] certificateBytes) {
        super(certificateBytes);
    }

    @Override
    protected final byte[] getEmptyKey() {
        return CertificateHolder.stringToBytes("");
    }
}
