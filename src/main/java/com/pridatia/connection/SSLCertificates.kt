/*
 * Builds a TLS socket factory whose trust decisions rest on the X.509 certificates read from one
 * input stream. The constructor first derives an X509TrustManager from those certificates. It then
 * initialises an SSLContext with that manager and exposes both the manager and the context's
 * socket factory as properties. trustManagerForCertificates parses the stream, stores every
 * certificate in a fresh in-memory key store, and asks the default TrustManagerFactory to build
 * managers from that store.
 */
package com.pridatia.connection

import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Arrays
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SSLCertificates {
    var sslSocketFactory : SSLSocketFactory?
    var trustManager : X509TrustManager?

    constructor(inputCertificates: InputStream){
        // This must run before the context is built, because the context takes this manager as its
        // trust source, so the non-null assertion below always holds.
        trustManager = trustManagerForCertificates(inputCertificates)

        val sslContext= SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf<TrustManager>(trustManager!!), null)

        sslSocketFactory = sslContext.getSocketFactory()

    }

   fun trustManagerForCertificates(inputCertificates: InputStream): X509TrustManager {

            val certificateFactory = CertificateFactory.getInstance("X.509")
            val certificates= certificateFactory.generateCertificates(inputCertificates)

            // A stream holding no certificates is rejected here instead of producing a manager
            // with nothing to trust.
            if(certificates.isEmpty()){
                throw IllegalArgumentException("expected non-empty set of trusted certificates")
            }

            val password = "password".toCharArray()

            val keyStore = newEmptyKeyStore(password)

            var index = 0

            for (certificate in certificates){
                // Aliases are zero-based positions, so the third certificate is stored as "2" and
                // repeated certificates still get distinct entries.
                var certificateAlias = (index).toString()
                keyStore.setCertificateEntry(certificateAlias, certificate)
                index++
            }

            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagerFactory.init(keyStore, password)

            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)

            val trustManagers = trustManagerFactory.getTrustManagers() 
            // The factory must return exactly one manager, and it must be an X509TrustManager, or
            // the cast below would fail. Anything else throws and prints the returned array.
            if(trustManagers.size != 1 || trustManagers[0] !is  X509TrustManager){
                throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            return (trustManagers[0] as X509TrustManager)
   }

   private fun newEmptyKeyStore(password: CharArray): KeyStore {

        try {
          val intance = KeyStore.getInstance(KeyStore.getDefaultType())
          val inputStream: InputStream? = null
          // Loading with a null stream initialises an empty store of the platform default type. An
          // IOException is rethrown as an AssertionError, since no data is actually read.
          intance.load(inputStream,password)
          return intance
        }catch (error: IOException){     
            throw AssertionError(error)
        }
   }

}
