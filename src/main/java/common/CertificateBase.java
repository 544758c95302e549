package common;

/** Base of the local certificate records, compared with any CertificateInterface. */
public abstract class CertificateBase implements CertificateInterface {
}
