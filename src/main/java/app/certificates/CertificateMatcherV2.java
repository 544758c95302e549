/*
 * Concrete CertificateMatcher that passes its bytes to the superclass and builds getEmptyKey with
 * CertificateHolder.stringToBytes.
 */
package app.certificates;

final class CertificateMatcherV2 extends CertificateMatcher {
    CertificateMatcherV2(final byte[] certificateBytes) {
        super(certificateBytes);
    }

    @Override
    protected final byte[] getEmptyKey() {
        return CertificateHolder.stringToBytes("");
    }
}
