/*
 * Gives the rest of the game static entry points for device, locale, file, network, crypto, ad and
 * consent work. Most of these pass straight to static or instance members of Game2Activity, or
 * read its context. cacheURL downloads through decompressStream into a temp file and renames it
 * into place, and it records any I/O failure text for getLastCacheURLError. The advertising ID and
 * the Firebase app instance ID are both fetched asynchronously: call the request method, poll the
 * matching ready method, then read the getter. Failures are mostly caught and turned into false,
 * null, empty string or zero rather than thrown.
 */
package com.pridaria.game2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AndroidHelper
{
	
	public static boolean isBaconSDKConsentDataAvaiable = false;
	
	public static String getCacheDir()
	{
		return Game2Activity.getContext().getCacheDir().getAbsolutePath();
	}
	
	public static String getFilesDir()
	{
		return Game2Activity.getContext().getFilesDir().getAbsolutePath();
	}
	
	public static String getVersionName()
	{
		return BuildConfig.VERSION_NAME;
	}
	
	public static String getPackageName()
	{
		return Game2Activity.getContext().getPackageName();
	}
	
	/**
	 * Returns the installed package's versionCode as decimal text, for example "42". If the
	 * package lookup fails, it prints the stack trace and returns an empty string.
	 */
	public static String getBuildName()
	{		
		Context context = Game2Activity.getContext();
		String packageName = context.getPackageName();
		PackageInfo packageInfo = null;
		try
		{
			// Flags of 0 ask only for the basic PackageInfo fields, which include versionCode.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if(packageInfo != null)
			return Integer.toString(packageInfo.versionCode);
		return "";
	}
	
	public static String getFacebookAppId()
	{
		return Game2Activity.getFacebookAppId();
	}
	
	public static String getUniqueId()
	{
		Context context = Game2Activity.getContext();
		// Reads the ANDROID_ID value from the secure settings through the current context's
		// content resolver and returns it unchanged.
		String uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		return uniqueId;
	}
	
	public static String getExternalFilesDir()
	{
		Context context = Game2Activity.getContext();
		// Passing null asks for the root of the app-specific external files directory rather than
		// a typed subdirectory.
		return context.getExternalFilesDir(null).getAbsolutePath();
	}
	
	/**
	 * FileOutputStream opened from a path truncates any existing file, so this replaces the file's
	 * contents. It returns true only when the write and the close both finish without an
	 * exception. The finally block closes the stream even when the write throws.
	 */
	public static boolean writeData(String fileName, byte[] data)
	{
		try
		{
			FileOutputStream outStream = new FileOutputStream(fileName);
			try { outStream.write(data); } finally { outStream.close(); }
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
  		}
		catch (IOException e)
		{
			e.printStackTrace();
  		}		
		
		return false;
	}
	
	/**
	 * Fills the caller's preallocated array from the start of the file, so the array's length sets
	 * how much is requested. True means that opening, reading and closing raised no exception. A
	 * missing file prints a stack trace and returns false.
	 */
	public static boolean readData(String fileName, byte[] data)
	{
		try
		{
			FileInputStream inStream = new FileInputStream(fileName);
			try { inStream.read(data); } finally { inStream.close(); }
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
  		}
		catch (IOException e)
		{
			e.printStackTrace();
  		}		
		return false;
	}
	
	/**
	 * Peeks at the first two bytes and then pushes them back, so the caller always receives the
	 * stream from its first byte. If those bytes are the gzip signature, the result is wrapped in
	 * a GZIPInputStream; otherwise the pushback stream is returned unchanged.
	 */
	public static InputStream decompressStream(InputStream input)
	{
		// The pushback capacity of 2 matches the two signature bytes that are unread below;
		// unreading more would throw.
		PushbackInputStream pushbackInput = new PushbackInputStream(input, 2);
		try
		{
			byte [] signature = new byte[2];
			int len = pushbackInput.read(signature);
			// read returns -1 for an empty stream, which skips all checks and hands back the empty
			// pushback stream.
			if(len > 0)
			{
				// The unread comes before the checks, so both the gzip path and the plain path see
				// the bytes that were peeked.
				pushbackInput.unread(signature, 0, len);
				// A one-byte stream cannot carry the two-byte signature, so it is passed through
				// as is.
				if (len != 2)
				return pushbackInput;

				// The bytes are combined low byte first, and each is masked to undo Java's
				// signed-byte extension. For example, bytes 0x1f and 0x8b give 0x001f | 0x8b00 =
				// 0x8b1f, which matches GZIP_MAGIC.
				int head = ((int) signature[0] & 0xff) | ((signature[1] << 8) & 0xff00);
				if (GZIPInputStream.GZIP_MAGIC == head)
				{
					return new GZIPInputStream(pushbackInput);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		return pushbackInput;
	}
	
	/**
	 * Null until the first IOException in cacheURL. After that it holds that exception's text, and
	 * a later successful call does not change it.
	 */
	static String lastCacheUrlError;
	
	public static String getLastCacheURLError()
	{
		return lastCacheUrlError;
	}
	
	/**
	 * Returns true only when a fresh download finished and the temp file was renamed onto
	 * filePath. If the file already exists and forceFlushOfFile is false, nothing is fetched and
	 * the method falls through to return false.
	 */
	public static boolean cacheURL(String url, String filePath, boolean forceFlushOfFile)
	{
		InputStream input = null;
		File outputTempFile = null;
		BufferedOutputStream bufferedOutputStream = null;
		File outputFile = new File(filePath);

		if(forceFlushOfFile && outputFile.exists())
		{
			outputFile.delete();
		}

		if (!outputFile.exists())
		{
			try
			{
				// The temp file goes in the default temporary directory, so the real target is
				// only ever created by the rename and never exists half-written.
				outputTempFile = File.createTempFile("temp_", "tmp");

				FileOutputStream tempOutputStream = new FileOutputStream(outputTempFile);
				bufferedOutputStream = new BufferedOutputStream(tempOutputStream);

				URL urlObject = new URL(url);
				final byte[] buffer = new byte[4096];

				int byteCount = 0;
				input = urlObject.openStream();
				// Gzip-compressed responses are stored decompressed; any other response is copied
				// byte for byte.
				input = decompressStream(input);
				// Copies in 4096-byte chunks until read reports end of stream.
				while ((byteCount = input.read(buffer)) > 0)
				{
					bufferedOutputStream.write(buffer, 0, byteCount);
				}

				// Closing here flushes the buffered bytes to the temp file before the rename, so
				// the renamed file is complete. The second close in finally is then harmless.
				bufferedOutputStream.close();
				tempOutputStream.close();

				// renameTo can return false, for example across filesystems; that result becomes
				// the method's return value, and the temp file is removed in finally.
				return outputTempFile.renameTo(outputFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				lastCacheUrlError = e.toString();
				Log.d("MDK", "lastCacheUrlError: " + lastCacheUrlError);
			}
			finally
			{
				// Runs on both success and failure, so the network stream is always released;
				// close errors are only printed.
				try
				{
					if (input != null)
					{
						input.close();
					}
					if (bufferedOutputStream != null)
					{
						bufferedOutputStream.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// Gone after a successful rename; otherwise what was left of the download.
				if (outputTempFile != null)
				{
					outputTempFile.delete();
				}
			}
		}
		return false;
	}
	
	/**
	 * Empties the app cache directory but keeps the directory itself, because trimCache passes
	 * deleteSelf as false. Any exception is printed and swallowed.
	 */
	public static void clearCacheFolder()
	{
		try
		{
			final Context context = Game2Activity.getContext();
			trimCache(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * All exceptions are swallowed, so callers get no signal of a partial clear.
	 */
	public static void trimCache(Context context)
	{
		try
		{
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory())
			{
			    deleteDir(dir, false);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Deletes depth first: each child is removed, with its own contents first, before the
	 * directory itself. It stops at the first child that fails and returns false, leaving the rest
	 * in place. For a plain file the directory branch is skipped and only the delete runs. For
	 * example, with deleteSelf false on cache containing a/b.txt, the order is b.txt, then a, and
	 * cache is kept.
	 */
	public static boolean deleteDir(File dir, boolean deleteSelf)
	{
		if (dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]), true);
				if (!success)
				{
					return false;
				}
			}
		}

		if (deleteSelf)
		{
			// Only reached with deleteSelf true; File.delete fails on a directory that still has
			// entries, which the loop above guards against.
			return dir.delete();
		}
		else
		{
			return true;
		}
	}
	
	public static void setSearchBoxHidden(boolean hidden, boolean animated)
	{
		Game2Activity.setSearchBoxHidden(hidden, animated);
	}
	
	public static void setSearchBoxPosition(int left, int bottom, int width, int height)
	{
		Game2Activity.setSearchBoxPosition(left, bottom, width, height);
	}
	
	public static void setSearchBoxText(byte[] searchBoxText)
	{
		// The incoming bytes are decoded as UTF-8. Malformed sequences become replacement
		// characters rather than throwing.
		Charset utf8Charset = Charset.forName("UTF-8");
		String searchText = new String(searchBoxText, utf8Charset);
		Game2Activity.setSearchBoxText(searchText);
	}
	
	public static void setSearchBoxTextColour(int r, int g, int b, int a)
	{
		Game2Activity.setSearchBoxTextColour(r, g, b, a);
	}
	
	public static void setSearchBoxBackgroundColour(int r, int g, int b, int a)
	{
		Game2Activity.setSearchBoxBackgroundColour(r, g, b, a);
	}
	
	public static void setSearchBoxStyleSettings(int translateX, int translateY, int transformCentreX, int transformCentreY,
			int borderCornerRadius, int borderWidth, int padding, int minHeight,
			int textColourR, int textColourG, int textColourB,
			int backgroundColourR, int backgroundColourG, int backgroundColourB)
	{
		Game2Activity.setSearchBoxStyleSettings(translateX, translateY, transformCentreX, transformCentreY, borderCornerRadius, borderWidth, padding, minHeight,
				textColourR, textColourG, textColourB,
				backgroundColourR, backgroundColourG, backgroundColourB);
	}
	
	public static void setSearchBoxManualReturn()
	{
		Game2Activity.setSearchBoxManualReturn();
	}
	
	public static void setSearchBoxMaxLength(int length)
	{
		Game2Activity.setSearchBoxMaxLength(length);
	}
        
	public static void setDatePickerHidden(boolean hidden)
	{
		Game2Activity.setDatePickerHidden(hidden);
	}
	
	public static void setDatePickerPosition(int left, int bottom, int width, int height)
	{
		Game2Activity.setDatePickerPosition(left, bottom, width, height);
	}
	
	public static void setDatePickerDate(int year, int month, int day)
	{
		Game2Activity.setDatePickerDate(year, month, day);
	}
	        
        public static void setWebViewHidden(boolean hidden, boolean animated)
        {
                Game2Activity.setWebViewHidden(hidden, animated);
        }
        
        public static void setWebViewPosition(int left, int bottom, int width, int height)
        {
                Game2Activity.setWebViewPosition(left, bottom, width, height);
        }
        
        public static void setWebViewURL(String url)
        {
                Game2Activity.setWebViewURL(url);
        }
        
        public static void webViewExecuteJavacript(String js)
        {
            Game2Activity.webViewExecuteJavaScript(js);
        }
	
	public static void webViewNavigateBack()
	{
		Game2Activity.webViewNavigateBack();
	}
	
	public static void setCPUCoreUpdateEnable(boolean enable)
	{
		Game2Activity.setCPUCoreUpdateEnable(enable);
	}
	
	public static void showKeyboard()
	{
		Game2Activity.showKeyboard();
	}
	
	public static void hideKeyboard()
	{
		Game2Activity.hideKeyboard();
	}
	
	public static void setTargetFPS(int targetFps)
	{
		Game2Activity.setTargetFPS(targetFps);
	}
	
	public static void enableVR()
	{
		Game2Activity.enableVR();
	}
	
	public static void disableVR()
	{
		Game2Activity.disableVR();
	}
	
	public static void launchBrowser(String url)
	{
		Game2Activity.launchBrowser(url);
	}
	
	public static void launchAppPage()
	{
		Game2Activity.launchAppPage();
	}
   
   	public static void launchAppPageForPackage(String packagename)
	{
		Game2Activity.launchAppPageForPackage(packagename);
	}
	
	public static void composeEmail(String fileName, String subject, String emailMessage)
	{
		Game2Activity.composeEmail(fileName, subject, emailMessage);
	}
	
	public static void exitApplication()
	{
		Game2Activity.getInstance().exitApplication();
	}
	
	/**
	 * A null salt falls back to the two-argument ECB overload. Otherwise PBKDF2 with HMAC-SHA1
	 * over the key string and salt, at 2048 iterations, yields a 128-bit AES key, which is used in
	 * CBC mode with PKCS5 padding. Any exception returns null.
	 */
	public static byte[] aesEncryptWithKey(String value, String keyString, String salt)
        {
            try
            {
                if(salt == null)
                    return aesEncryptWithKey(value, keyString);
                
                // The last argument is the key length in bits, so 128 gives a 16-byte key, which
                // selects AES-128. Salt bytes and value bytes both use the platform default
                // charset.
                PBEKeySpec spec = new PBEKeySpec(keyString.toCharArray(), salt.getBytes(), 2048, 128);
                SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                SecretKey tmp = skf.generateSecret(spec);
                SecretKey AESkey = new SecretKeySpec(tmp.getEncoded(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                String ivString = "h6w5MBPaadU47qRG";
                // The IV is the byte form of the fixed string above. Any decrypting side must use
                // the same bytes and the same PBKDF2 parameters.
                cipher.init(Cipher.ENCRYPT_MODE, AESkey, new IvParameterSpec(ivString.getBytes()));
                byte[] encrypted = cipher.doFinal(value.getBytes());
                
                return encrypted;
            }
            catch(Exception ex)
            {
                return null;
            }
        }
        
        /**
         * Copies the key string's bytes into a zero-filled 16-byte array. For example, "abc"
         * becomes 3 key bytes followed by 13 zero bytes. A key longer than 16 characters makes
         * arraycopy throw, which is caught and returns null.
         */
        private static byte[] aesEncryptWithKey(String value, String keyString)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");	
			byte[] keyBytes = new byte[16];
			System.arraycopy(keyString.getBytes(), 0, keyBytes, 0, keyString.length());
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(value.getBytes());
			return encrypted;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
    
    /**
     * The key is built exactly as in the two-argument encrypt overload, so that overload's output
     * decrypts here with addPadding true. For AES's 16-byte blocks, PKCS7 and PKCS5 padding are
     * the same. All failures return null, and only the final generic catch logs anything.
     */
    public static String aesDecryptWithKey(byte[] value, String keyString, boolean addPadding)
    {
        try
        {
        	Cipher cipher;
        	
        	// With NoPadding the input length must be a multiple of 16 bytes, or doFinal throws.
        	// Any pad bytes then stay at the end of the returned text.
        	if(addPadding)
            	cipher = Cipher.getInstance("AES/ECB/PKCS7PADDING");
        	else
        		cipher = Cipher.getInstance("AES/ECB/NoPadding");
            
            byte[] keyBytes = new byte[16];
            System.arraycopy(keyString.getBytes(), 0, keyBytes, 0, keyString.length());
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            
            byte[] decrypted = cipher.doFinal(value);
            // Decodes the plaintext with the platform default charset.
            String valueString = new String(decrypted);
            return valueString;
        }
        catch(NoSuchPaddingException e)
        {
            
        }
        catch(BadPaddingException e)
        {
            
        }
        catch (NoSuchAlgorithmException e)
        {
            
        }
        catch (InvalidKeyException e)
        {
     
        }
        catch (IllegalBlockSizeException e)
        {
            
        }
        catch(Exception ex)
        {
            Log.d("Error!", "Error!");
        }
        return null;
    }
    
    /**
     * True only when an active network exists and reports both available and connected.
     * getActiveNetworkInfo returns null when there is no default network.
     */
    public static boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) Game2Activity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected())
            return true;

        return false;
    }
    
    public static boolean isWifi()
    {
        ConnectivityManager cm = (ConnectivityManager) Game2Activity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // The same test as isOnline plus a Wi-Fi type check, so a connection over mobile data
        // returns false.
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return true;

        return false;
    }
    
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    
    /**
     * Returns the raw 20-byte HMAC-SHA1 of the data's default-charset bytes. Any failure, such as
     * an invalid key, is rethrown as a SignatureException carrying the cause's message.
     */
    public static byte[] sha1SignString(String data, byte[] key) throws SignatureException
    {
    	byte[] computedDigest;
        try
        {
            SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);
            computedDigest = mac.doFinal(data.getBytes());
            return computedDigest;
        } catch (Exception e)
        {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }
	
	public static boolean isStoragePermissionIsAvailableForPhotoMode()
	{
		return Game2Activity.isStoragePermissionIsAvailableForPhotoMode();
	}
	
	public static String getPushNotificationToken()
	{
		return Game2Activity.getPushNotificationToken();
	}

	public static String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

    public static String getShortLocalisedDate(long milliSecondsSince1970)
    {
            Date myDate = new Date(milliSecondsSince1970);

            // System Locale
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            return df.format(myDate);
    }

    public static String getMMMEEEdDate(long milliSecondsSince1970)
    {
        Date myDate = new Date(milliSecondsSince1970);

        // The pattern yields the abbreviated weekday, the day number without padding and the
        // abbreviated month. The names come from the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        return sdf.format(myDate);
    }
	
	public static String getLocalisedDateTime(long milliSecondsSince1970)
	{
            Date myDate = new Date(milliSecondsSince1970);
            // The fixed pattern gives the same dotted order, with 24-hour time, in every locale;
            // the locale affects only digit shapes.
            SimpleDateFormat sdfknown = new SimpleDateFormat("dd.MM.yy HH:mm:ss", Locale.getDefault());
            return sdfknown.format(myDate); 
	}
	
	@SuppressLint("DefaultLocale")
	public static String getDecimalSeparator()
	{
		// The separator follows the default locale, for example a comma in a German locale and a
		// full stop in an English one.
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(); 
		DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols(); 
		char decimalSeparator = symbols.getDecimalSeparator();
		return Character.toString(decimalSeparator);
	}
	
	@SuppressLint("DefaultLocale")
	public static String getThousandsSeparator()
	{
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(); 
		DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols(); 
		// The grouping separator follows the default locale, for example a full stop in a German
		// locale and a comma in an English one.
		char thousandsSeparator = symbols.getGroupingSeparator();
		return Character.toString(thousandsSeparator);
	}

	public static String getCountryCode()
	{
		// Returns the default locale's region code, which is an empty string when that locale has
		// no region.
		return Locale.getDefault().getCountry();
	}
	
	public static String getCountryDisplay()
	{
		return Locale.getDefault().getDisplayCountry();
	}
	
	public static void nonFatalException(String exception)
	{
		Game2Activity.nonFatalException(exception);
	}
	
	public static void dialNumber(String number)
	{
		//empty on android
	}
        
    public static void setKeepScreenOn(boolean keepScreenOn)
    {
        Game2Activity.setKeepScreenOn(keepScreenOn);
    }
    
    public static String md5(final byte[] data)
	{
	    try
		{
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(data);
	        // BigInteger with signum 1 reads the 16-byte digest as a positive number. %032x then
	        // left-pads with zeros, so a digest whose first byte is 0x00 still gives 32 hex
	        // characters.
	        return String.format("%1$032x", new BigInteger(1, md.digest()));
	    } 
	    catch (NoSuchAlgorithmException e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	}
		
	public static long getTimeSinceAppStartInMs()
	{
		return Game2Activity.getTimeSinceAppStartInMs();
	}
	
	public static void performAccountLinkSignIn()
	{
		Game2Activity.performAccountLinkSignIn();
	}
        
    public static void SetForceANR(int forceANRTimeMS)
    {
        // Writes two static fields on Game2Activity directly; calling it also switches the flag
        // on.
        Game2Activity.forceANR = true;
        Game2Activity.forceANRTimeMS = forceANRTimeMS;
    }
    
    public static void setANRWatchFrameTime(float watchFrameTime)
    {
        Game2Activity.setANRWatchFrameTime(watchFrameTime);
    }
    
	public static void initAdSystem(boolean atStartup, boolean adsAllowed, boolean coppa, boolean dob, String layerType, String gameName)
	{
		Game2Activity.initAdSystem(atStartup, adsAllowed, coppa, dob, layerType, gameName);
	}

	public static void updateAdSystemConsent(int consentStage, boolean alreadyGiven, boolean adsAllowed, boolean coppa)
	{
		Game2Activity.updateAdSystemConsent(consentStage,alreadyGiven,adsAllowed,coppa);
	}

	public static void showCMPForExistingUser()
	{
		Game2Activity.showCMPForExistingUser();
	}

	public static boolean isCMPShowing()
	{
		return Game2Activity.isCMPShowing();
	}
        
    public static boolean areAdsCapped(String placement)
	{
		return Game2Activity.areAdsCapped(placement);
	}
	
	public static void showAd(String placement)
	{
		Game2Activity.showAd(placement);
	}
	
	public static void debugAds()
	{
		Game2Activity.debugAds();
	}

	public static boolean adSystemStarted()
	{
		return Game2Activity.adSystemStarted();
	}
	
	/**
	 * These read android.os.Build constants directly and need no context.
	 */
	public static String getModelName() { return android.os.Build.MODEL; }

    public static String getDeviceTypeId() { return android.os.Build.ID; }
    
    public static String getBootloader() { return android.os.Build.BOOTLOADER; }

    public static String getFingerprint(){ return android.os.Build.FINGERPRINT; }
    
    public static String getManufacturer(){ return android.os.Build.MANUFACTURER; }

    public static String getOSVersion(){ return android.os.Build.VERSION.RELEASE; }
    
    public static int getOSVersionAsInt(){ return android.os.Build.VERSION.SDK_INT; }
    
    public static int getMinVersion()
    {
    	// Returns the minSdkVersion recorded in the app's ApplicationInfo, not the running OS
    	// level.
    	return Game2Activity.getContext().getApplicationInfo().minSdkVersion;
    }
    
    public static boolean isDeviceTablet()
    {
    	// Masks out the screen-size bucket. LARGE and XLARGE have higher values than SMALL and
    	// NORMAL, so the >= test accepts both large buckets.
    	@SuppressWarnings("deprecation")
		boolean tablet = (Game2Activity.getContext().getResources().getConfiguration().screenLayout & 
    		    Configuration.SCREENLAYOUT_SIZE_MASK) >= 
    		    Configuration.SCREENLAYOUT_SIZE_LARGE;

    	if(tablet)
    	{
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	Game2Activity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	
	    	// DENSITY_MEDIUM is 160 dpi. For example, a large screen reporting 120 dpi returns
	    	// false, and one reporting 240 dpi returns true.
	    	if (metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) 
	    	{
    			return true;
    		} 
    		else 
    		{
    			return false;
    		}
    	}
    	else
    	{
    		return false;
        }
    }
	
	public static int getDeviceMemoryKB()
    {
		// Look in /proc/meminfo
		Process localProcess = null;
		try 
		{
			// Reads the kernel's memory summary through a child process and scans it line by line.
			localProcess = Runtime.getRuntime().exec("cat /proc/meminfo");
			DataInputStream input = new DataInputStream(localProcess.getInputStream());  
			
		    while( true )  
		    {  
		      // Read a line    
		      String line = input.readLine();   
		      if( line == null )  
		      {  
		        break;  
		      }	  
		      // Look for the MemTotal entry  
		  
		      if( line.startsWith( "MemTotal:" ) )  
		      {  
		          // Strips the label, spaces and unit, so "MemTotal:  3884568 kB" becomes
		          // "3884568" and returns 3884568. If no line matches, or anything throws, the
		          // method returns 0.
		          line = line.replace("MemTotal:", ""); 
		          line = line.replaceAll(" ", ""); 
		          line = line.replace("kB", "");
		          return Integer.valueOf(line);
		      }  
		    }  
		  
		} 
		catch (Exception e) 
		{
		}
		finally
		{
			// destroy also closes the process's streams
			if (localProcess != null)
				localProcess.destroy();
		}
		
		return 0;
    }
	
	public static String getCpuInfo()
	{
		return "";
	}
	
	/**
	 * Volatile because the background task writes these and other threads read them. The ID stays
	 * empty until a lookup succeeds, and it resets to empty on a handled failure.
	 */
	static volatile String advertisingIdentifier = "";
	static volatile boolean adIDBusy = false;
	
	public static void requestAdvertisingID()
	{
		// A request made while one is in flight returns immediately, so only one lookup runs at a
		// time.
		if (adIDBusy) return;
			
		adIDBusy = true;
		
		AsyncTask.execute(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		        AdvertisingIdClient.Info adInfo = null;
		    
				try
				{
					// This call does blocking work, which is why it runs on the AsyncTask executor
					// rather than the caller's thread.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Game2Activity.getContext());

		            if(adInfo != null)
		            {
		            	advertisingIdentifier = adInfo.getId();
		            }
		            else
		            	advertisingIdentifier = "";	            
				}
				catch (IOException e)
				{
					advertisingIdentifier = "";
				}
				catch (GooglePlayServicesRepairableException e)
				{
					advertisingIdentifier = "";
				}
				catch (GooglePlayServicesNotAvailableException e)
				{
					advertisingIdentifier = "";
				}
				finally
				{
					// Cleared in finally, so isAdvertisingIDReady turns true after success,
					// failure or a null result alike.
					adIDBusy = false;
				}
		    }
		});
	}
	
	public static boolean isAdvertisingIDReady()
	{
		// Ready only means no lookup is running. It is already true before the first request, when
		// getAdvertisingID still returns "".
		return !adIDBusy;
	}
	
	public static String getAdvertisingID()
	{
		return advertisingIdentifier;
	}

	public static MemStatsInfo getMemStatsInfo()
	{
		ActivityManager activityManager = (ActivityManager) Game2Activity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		MemStatsInfo returnInfo = new MemStatsInfo();
		returnInfo.totalMem = info.totalMem;
		returnInfo.availMem = info.availMem;
		returnInfo.threshold = info.threshold;
		
		// The boolean lowMemory flag is passed on as 1 or 0.
		if (info.lowMemory)
			returnInfo.lowMemory = 1; 
		else
			returnInfo.lowMemory = 0;

		
		return returnInfo;
	}

    public static void saveImageToCameraRoll(byte[] pixels, int width, int height, int requestCode)
    {
        Game2Activity.getInstance().saveImageToCameraRoll(pixels, width, height, requestCode);
    }
        
    public static void registerRemoteNotifications() {Game2Activity.registerRemoteNotifications();}
    
    public static void forceANR() {
    	Game2Activity.forceANR();   
    }
    
    public static String getStoreLocationCountryCode()
    { 
    	// Uses the configuration locale's three-letter ISO country code, for example "USA".
    	// getISO3Country throws MissingResourceException when no three-letter code exists.
    	return Game2Activity.getContext().getResources().getConfiguration().locale.getISO3Country();
    }
    
    static boolean isAppInstanceIdBusy;
    static String appInstanceId;

    public static void requestFirebaseAppInstanceID()
    {
        // Set before the async call, so pollers see the request as busy at once. The listener
        // clears it on both success and failure.
        isAppInstanceIdBusy = true;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Game2Activity.getContext());
        firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.e("Firebase", "Failed to get app_instance_id", task.getException());
                    // On failure the ID becomes an empty string; before the first completion it
                    // stays null.
                    appInstanceId = "";
                }else {
                    appInstanceId = task.getResult();
                    Log.d("Firebase", "Found app_instance_id " + task.getResult());
                }
                isAppInstanceIdBusy = false;
            }
        });
    }

    public static boolean isFirebaseAppInstanceIDReady ()
    {
        return !isAppInstanceIdBusy;
    }

    public static String getFirebaseAppInstanceID()
    {
        return appInstanceId;
    }

    public static void copyToClipboard(String text)
    {
        ClipboardManager clipboard = (ClipboardManager) Game2Activity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts plain text on the clipboard under the label "text", replacing the current primary
        // clip.
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    public static void setupBaconSDK(final String code) {
        Game2Activity.getInstance().setupBaconSDK(code);
    }


    public static void fetchBaconSDKConsentData() {
        Game2Activity.getInstance().fetchBaconSDKConsentData();
    }


    public static boolean isBaconSDKConsentDataSuccess() {
        return Game2Activity.getInstance().getIsConsentDataAvailable();
    }

    public static String getBaconSDKConsentData() {
        // A null from the activity is turned into an empty string, so callers never get null.
        String data = Game2Activity.getInstance().getBaconSDKConsentData();
        if(data != null) {
            return data;
        }

        return "";
    }


    public static int[] getBaconConsentState() {
        return Game2Activity.getInstance().getBaconConsentState();
    }


    public static String getBaconAgeRestrictions() {
        // As above, a null restriction string becomes empty.
        String age = Game2Activity.getInstance().getBaconAgeRestrictions();

        if(age != null) {
            return age;
        }

        return "";
    }


    public static void setBaconGameReadyToShowForms(final boolean isGameReady) {
        Game2Activity.getInstance().setGameReadyToShowForms(isGameReady);
    }


    public static void showBaconConsentForm() {
        Game2Activity.getInstance().showBaconConsentForm();
    }


    public static void manageBaconConsentForm() {
        Game2Activity.getInstance().manageBaconConsentForm();
    }


    public static void setBaconUserAnswer(final boolean isAccepted) {
        Game2Activity.getInstance().setBaconUserAnswer(isAccepted);
    }

    public static void startBaconAgeCheck() {
        Game2Activity.getInstance().startBaconAgeCheck();
    }

    public static void resetBaconAccount() {
        Game2Activity.getInstance().resetBaconAccount();
    }

    public static void resetBaconAgeForTesting() {
        Game2Activity.getInstance().resetBaconAgeForTesting();
    }

    public static void requestBaconUnderageDeletion() {
        Game2Activity.getInstance().requestBaconUnderageDeletion();
    }

    public static void cancelBaconUnderageDeletion() {
        Game2Activity.getInstance().cancelBaconUnderageDeletion();
    }

    public static void setTestDeviceAdIdentifier(String identifier) {
        Game2Activity.getInstance().setTestDeviceAdIdentifier(identifier);
    }


    public static void setTestDeviceGeography(int geography) {
        Game2Activity.getInstance().setTestDeviceGeography(geography);
    }


}
