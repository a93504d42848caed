/*
 * Builds an SSLSocketFactory that trusts only the two certificates bundled as raw resources, not
 * the device's default CA store. createCerSafety reads each certificate through getCert and adds
 * both to a new, empty keystore. It then initializes a TrustManagerFactory from that keystore and
 * hands the resulting trust managers to a TLS SSLContext, whose socket factory is returned.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import nl.brileto.designtest.R
import java.io.BufferedInputStream
import java.io.IOException
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

class PubKeyManager {

    fun createCerSafety(context: Context): SSLSocketFactory {
        // Ophalen van Certificaten (Raw)
        val comodo_ca = getCert(R.raw.comodo, context)
        val debug_ca = getCert(R.raw.backup_cert, context) // < Debug

        // Creeren van keystore
        val keyStoreType = KeyStore.getDefaultType()
        // Any KeyStore.getInstance, CertificateFactory or SSLContext exception propagates to the
        // caller of createCerSafety.
        val trusted = KeyStore.getInstance(keyStoreType)

        // Lege keystore initialiseren
        trusted.load(null, null)

        // Stellen Alle Certificaten samen
        trusted.setCertificateEntry("comodo", comodo_ca)
        trusted.setCertificateEntry("debug", debug_ca)  // < Debug


        // Creeren Trust Manager
        val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)

        // Inladen Trusted Inhoud
        tmf.init(trusted)

        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered, and a null SecureRandom makes
        // the context use its default source.
        sslContext.init(null, tmf.trustManagers, null)

        return sslContext.socketFactory
    }

    /**
     * Parses one X.509 certificate from the given raw resource id. A malformed resource throws
     * CertificateException to the caller.
     */
    @Throws(CertificateException::class, IOException::class)
    private fun getCert(certificate_raw: Int, context: Context): Certificate {
        val cf = CertificateFactory.getInstance("X.509")
        val caInput = BufferedInputStream(context.resources.openRawResource(certificate_raw))
        val ca = cf.generateCertificate(caInput)
        caInput.close()
        return ca
    }
}
