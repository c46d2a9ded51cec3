/*
 * Builds a TLS SSLContext whose trust managers check peers against only the X.509 certificates
 * found in a PEM bundle file, and keeps that context in a process-wide singleton. Init first runs
 * the file through GetCombinedCertificates, which keeps just the complete BEGIN/END CERTIFICATE
 * blocks. It then parses each block into a fresh in-memory KeyStore that feeds a
 * TrustManagerFactory. getSSLContext returns null until an Init call succeeds, and each later
 * successful call replaces the context.
 */
package com.king.hooks;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CertificateManager {

    final static String tag="CertificateManager";
    private static final CertificateManager mInstance = new CertificateManager();
    /**
     * Null until Init succeeds.
     */
    private SSLContext mSSLContext=null;

      public static CertificateManager GetInstance()
    {
        return mInstance;
    }

      public SSLContext getSSLContext()
      {
              return mSSLContext ;
      }

      /**
       * Returns false for a null or empty path or when any step throws; the exception is only
       * logged.
       */
      public boolean Init(String caBundlePath)
      {
              boolean bResult = false;

              try
              {
                      if(caBundlePath != null && caBundlePath.length() != 0)
                      {

                              // A read failure gives null here; sb.toString() then throws into the
                              // outer catch, so Init returns false.
                              StringBuffer sb = GetCombinedCertificates(caBundlePath);

                              ByteArrayInputStream caCertsBIS = new ByteArrayInputStream(sb.toString().getBytes());

                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with a null stream gives an empty keystore, ready to be filled.
                    keyStore.load(null, null);

                    //load all certificates
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate ca = null;
                    int count=0;
                    try
                    {
                          // Aliases run ca0, ca1, and so on in file order. generateCertificate
                          // throws once no certificate is left, and that exception is what ends
                          // the loop; a malformed block ends it the same way, keeping the entries
                          // already added.
                          do
                          {
                                  ca = cf.generateCertificate(caCertsBIS);
                                  keyStore.setCertificateEntry("ca" + Integer.toString(count++),ca);
                          }
                              while(ca!=null);
                    }
                    catch(Exception ex)
                    {
                        Log.d(tag, "Finished adding certificate");
                        caCertsBIS.close();
                    }

                      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                      tmf.init(keyStore);

                      //create ssl context
                      mSSLContext = SSLContext.getInstance("TLS");
                      // Null key managers and a null random source leave both to the defaults;
                      // only the trust managers come from the bundle.
                      mSSLContext.init(null, tmf.getTrustManagers(), null);

                      bResult = true;

                      }
                              else
                      {
                              bResult = false;
                              Log.w(tag, "ca bundle path is not provided.");
                            }

                }
              catch(Exception ex)
            {
                    bResult =false;
                    Log.e(tag, ex.toString());
                }

      return bResult;
  }

      private CertificateManager()
    {
        }

/**
 * Reads the file line by line as a small state machine: combineCerts is true inside a block, and
 * endCert marks the END line so it is kept and the block is flushed. Text outside blocks is
 * dropped. Example: the lines "x", BEGIN, "AAA", END yield BEGIN, AAA and END, each followed by
 * the line separator. Returns null if the file cannot be read.
 */
private StringBuffer GetCombinedCertificates(String caBundleFilePath)
{
        boolean combineCerts = false;

       boolean endCert=false;
    StringBuffer certBuffer =null;
    certBuffer = new StringBuffer();
      StringBuffer tempBuffer = new StringBuffer();
    try
    {
        BufferedReader in = new BufferedReader(
            new FileReader(caBundleFilePath));
        String line = null;
        String nl = System.getProperty("line.separator");

        while ((line = in.readLine()) != null)
          {
                   if (line.contains("-----BEGIN CERTIFICATE-----"))
              {
                       if (combineCerts==false)
                  {
                           combineCerts=true;
                  }
              else
                  {
                           // A second BEGIN before an END discards the partial block and turns
                           // collection off, so lines are skipped until the next BEGIN.
                           Log.d(tag, "Found lose Begin Certificate");
                           tempBuffer.setLength(0);
                           combineCerts = false;
                           endCert = false;
                  }
              }
          else if (line.contains("-----END CERTIFICATE-----"))
              {
                      if (combineCerts==true)
                  {
                              combineCerts = false;
                              endCert = true;
                  }
              else
                  {
                              // An END outside a block clears any pending text and is not kept.
                              Log.d(tag, "Found lose End Certificate");
                              tempBuffer.setLength(0);
                              combineCerts = false;
                              endCert = false;
                  }
              }

              if (combineCerts || endCert)
              {
          tempBuffer.append(line);
                   tempBuffer.append(nl);
              }

              if( endCert)
              {
                      certBuffer.append(tempBuffer.toString());
                     tempBuffer.setLength(0);
                   endCert=false;
              }
          }
      }
    catch (Exception ex)
    {
            Log.e(tag, ex.toString());
            certBuffer = null;
      }
  return certBuffer;
}
}
