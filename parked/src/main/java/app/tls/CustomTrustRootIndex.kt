/*
 * Looks up the trusted root that issued a certificate by calling a lookup method on a trust
 * manager through reflection. If the invoked method throws, the lookup returns null; an access
 * failure becomes an AssertionError instead. Equality and hashing use the trust manager and the
 * method.
 */
package app.tls

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import v7.d_2

internal class CustomTrustRootIndex(
    private val trustManager: X509TrustManager,
    private val findByIssuerAndSignatureMethod: Method,
) : d_2 {
    override fun a(certificate: X509Certificate): X509Certificate? {
        return try {
            // The method is invoked with the certificate as its only argument and must return a
            // TrustAnchor, whose trusted certificate is the answer.
            val trustAnchor =
                findByIssuerAndSignatureMethod.invoke(trustManager, certificate) as TrustAnchor
            trustAnchor.trustedCert
        } catch (e: IllegalAccessException) {
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) {
            null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CustomTrustRootIndex) return false

        return trustManager == other.trustManager &&
            findByIssuerAndSignatureMethod == other.findByIssuerAndSignatureMethod
    }

    override fun hashCode() =
        trustManager.hashCode() * 31 + findByIssuerAndSignatureMethod.hashCode()

    override fun toString() =
        "CustomTrustRootIndex(trustManager=$trustManager, findByIssuerAndSignatureMethod=$findByIssuerAndSignatureMethod)"
}
