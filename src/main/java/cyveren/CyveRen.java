/*
 * Applet that signs a fixed sample text with the private key held on a PKCS#11 token and reports
 * the outcome as a string. init builds a SunPKCS11 provider from system properties and keeps it in
 * etpkcs11. authenticate then runs signPdf inside a privileged block with the user's PIN and
 * returns the text left in sign_status. signPdf relies on init having run first, because it opens
 * the token key store through etpkcs11. Failures are logged or turned into the exception's text
 * rather than thrown to the caller.
 */
package cyveren;

import com.lowagie.text.pdf.codec.Base64;

import java.applet.Applet;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.AuthProvider;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CyveRen extends Applet implements ActionListener {
    /**
     * Result of the last signPdf run, written inside the privileged block so authenticate can
     * return it; if signPdf throws, it keeps its previous value, which is null before any run.
     */
    String sign_status;
    int width, height;
    String pkcs11config="";
    /**
     * Token provider shared by init and signPdf; it stays null if provider setup fails.
     */
    AuthProvider etpkcs11=null;
    public void init() {
        try {
            try
            {
                AccessController.doPrivileged
                (
                    new PrivilegedAction()
                    {
                       public Object run()
                       {
                           try
                           {
                               // Each setting goes on its own line. The library path and slot
                               // default to the values shown unless the cyveren.pkcs11.library and
                               // cyveren.pkcs11.slot system properties override them, so with no
                               // properties set the slot is 0.
                               pkcs11config =     "name = SC_Reader"+
                               		     	System.getProperty("line.separator")+
                               		     	"library = "+System.getProperty("cyveren.pkcs11.library", "c:\\windows\\system32\\eTPKCS11.dll")+
                               		     	System.getProperty("line.separator")+
                               		     	"slot = "+System.getProperty("cyveren.pkcs11.slot", "0")+
                               		     	System.getProperty("line.separator")+
                               		     	"showInfo = true";
                               // The leading "--" makes configure treat the argument as inline
                               // configuration text instead of a file name. The configured
                               // provider it returns is then registered with addProvider.
                               etpkcs11 = (AuthProvider) Security.getProvider("SunPKCS11").configure("--" + pkcs11config);
                               Security.addProvider(etpkcs11);
                               
                           }
                           catch ( Throwable ex ) {
                                // The failure is logged and swallowed, so etpkcs11 stays null and
                                // init goes on to the layout steps.
                                Logger.getLogger(CyveRen.class.getName()).log(Level.SEVERE,null, ex);
                           }
                           return null;
                       }
                    }
                );

                 
            } catch (Throwable ex) {
               Logger.getLogger(CyveRen.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Size and background are set after provider setup, so the applet still lays out when
            // the token could not be configured.
            width = getSize().width;
            height = getSize().height;
            setBackground(Color.black);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            Logger.getLogger(CyveRen.class.getName()).log(Level.SEVERE, null, ex);
        }
  }
  
  /**
   * Takes the user's PIN and returns the message signPdf produced, or the earlier sign_status if
   * signPdf threw.
   */
  public String authenticate(final String pin) {
      AccessController.doPrivileged
      (
          new PrivilegedAction()
          {
              public Object run() 
              {
                  try 
                  {
                      sign_status = signPdf(pin);
                  } 
                  catch ( Throwable ex ) 
                  {
                    Logger.getLogger(CyveRen.class.getName()).log(Level.SEVERE,null, ex);
                  }
                  return null;
               }  
          }
      );

      return sign_status;

  }
    /**
     * Logs into the token key store with the PIN and signs the sample bytes with SHA1withRSA using
     * the first alias's key. It then verifies that signature against the alias's certificate. On a
     * verified X.509 certificate it returns "ok>" followed by the certificate text; otherwise it
     * returns a fixed message, or the text of any Exception raised.
     */
    public String signPdf(final String inputPin) throws Throwable
    {
        KeyStore.PasswordProtection pin = null;
        try{
               pin = new KeyStore.PasswordProtection(inputPin.toCharArray());
               KeyStore.Builder keyStoreBuilder = KeyStore.Builder.newInstance("PKCS11", etpkcs11, pin); 
               KeyStore keyStore = keyStoreBuilder.getKeyStore();
               Enumeration e = keyStore.aliases();
               // Only the first alias the token lists is used; a token with no aliases throws
               // NoSuchElementException, which the last catch turns into its text.
               String alias= String.valueOf(e.nextElement());
               PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
               Certificate[] chain = null;
               chain = keyStore.getCertificateChain(alias);

               String stringToConvert = "This String is 76 characters long and will be converted to an array of bytes";
               // The same byte array is fed to both signing and verification, so both passes see
               // identical input.
               byte[] file = stringToConvert.getBytes();
               byte[] signature = null;
               Signature sha1WithRsa = Signature.getInstance("SHA1withRSA");
               sha1WithRsa.initSign(privateKey); 
               sha1WithRsa.update(file);
               signature = sha1WithRsa.sign();

               // The branch below runs only when this lookup yields a private key; otherwise the
               // success message is returned without verifying.
               Key key = keyStore.getKey(alias, "12345".toCharArray());      
               if(key instanceof PrivateKey)
               { 
	                /* Get certificate of public key */        
	                Certificate cert = keyStore.getCertificate(alias);
	
	                /* Get public key */
	                cert.getPublicKey();

	                // Verify the signature        
	                sha1WithRsa.initVerify(cert);
	                // initVerify resets the Signature object, so the signed bytes must be supplied
	                // again before verify.
	                sha1WithRsa.update(file);        
	                boolean verifies = sha1WithRsa.verify(signature);        
	                System.out.println("signature verifies: " + verifies);

	                // A failed verification skips the certificate details and falls through to the
	                // fixed success message below.
	                if(verifies){
	                  
	                    if(cert instanceof X509Certificate)
	                    {
	                        X509Certificate x509cert;
	                        x509cert = (X509Certificate) cert;
	                        
	                        // Subject
	                        Principal principal = x509cert.getSubjectDN();
	                        String subjectDn = principal.getName();  
	                       //Issuer
	                        principal = x509cert.getIssuerDN();
	                        String issuerDn = principal.getName();
	                        System.out.println(issuerDn);
	                        // Valid from, to

			                        x509cert.checkValidity();
	                        // Serial number
	                        BigInteger serialNumber = x509cert.getSerialNumber();
	                        System.out.println(serialNumber);
	                        // Reached only if checkValidity passed; an expired or not-yet-valid
	                        // certificate throws instead, and the catch below returns that
	                        // exception's text.
	                        return "ok>"+x509cert.toString();
	                    }
	                    else
	                    {
	                        return "Certificatul nu este valid";
	                    }
	                }
			   return "Fisierul a fost semnat cu succes!";
                }
                else
                {
                    return "Fisierul a fost semnat cu succes!";
                }
        }catch( KeyStoreException ex ){
            // Each catch returns the exception's toString, its class name plus message, so callers
            // get text; Throwables that are not Exceptions still propagate to authenticate, which
            // logs them.
            return ex.toString();
		}
		catch(NoSuchAlgorithmException ex ){
            return ex.toString();
		}catch(UnrecoverableKeyException ex ){
            return ex.toString();
		}catch(Exception ex ){
            return ex.toString();
		}

    }
    private static byte[] streamToByteArray(Base64.InputStream rangeStream) {
        byte[] byteDocument=null;
        
        return byteDocument; 
    }
    public void actionPerformed(ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

   
}
