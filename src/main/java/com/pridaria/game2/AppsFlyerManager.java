/*
 * Wraps the AppsFlyer SDK behind static calls. Initialise registers a conversion listener and
 * inits the SDK, Start sets the customer user id and sends the start request, and the Event
 * methods log in-app events. Both the listener and the start callback run asynchronously and write
 * static fields that the getters read, so callers poll IsStarted and IsConversionDataAvailable
 * before relying on those values. Calls must come in the order Initialise, Start, then events:
 * every event method, and the GetUID refresh, is silently skipped until the start request has
 * succeeded.
 */
package com.pridaria.game2;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AppsFlyerManager {
    
    public static final String LOG_TAG = "AppsFlyerManager";
    
    public static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final String DL_ATTRS = "dl_attrs";
    
    /**
     * Lifecycle flags. Initialise clears all four and then sets bInitialised, Start sets
     * bStartRequested, the start callback sets bStarted, and the conversion listener sets
     * bConversionDataAvailable. Only Initialise ever clears them.
     */
    static boolean bInitialised;
    static boolean bStartRequested;
    static boolean bStarted;
    static boolean bConversionDataAvailable;
    
    /**
     * Written only by onConversionDataSuccess, so they stay null or false until the first
     * callback. Initialise does not reset them, so values from an earlier callback survive a later
     * Initialise.
     */
    static String ConversionData_AdGroup;
    static String ConversionData_Campaign;
    static String ConversionData_Network;
    static boolean ConversionData_IsOrganic;
    static boolean ConversionData_IsFirstLaunch;
    
    static Object mutex = new Object();
    static String uid;
    
    /**
     * Holds the map passed to the most recent successful conversion callback.
     */
    static Map<String, Object> conversionData;

    /**
     * bInitialised becomes true only after init and the TCF setting return, so an exception in
     * either leaves Start disabled.
     */
    public static void Initialise(boolean debugLog) {
        bInitialised = false;
        bStartRequested = false;
        bStarted = false;
        bConversionDataAvailable=false;
        
        // A gap of 0 means the SDK counts a new session no matter how soon it follows the previous
        // one.
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(0);
        AppsFlyerLib.getInstance().setDebugLog(debugLog);
        
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Every attribute is logged before parsing, so the full payload is visible even if
                // a required key below is missing.
                for (String attrName : conversionData.keySet())
                {
                    Log.d(LOG_TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                
                // requireNonNull throws when is_first_launch is absent, which ends the callback
                // before any field or bConversionDataAvailable is set. Matching on toString
                // accepts both a Boolean true and the string "true". The flag is only ever set to
                // true here and never back to false.
                String isFirstLaunch = Objects.requireNonNull(conversionData.get("is_first_launch")).toString();
                if (isFirstLaunch.equals("true"))
                {
                    Log.d(LOG_TAG,"Conversion: First Launch");
                    ConversionData_IsFirstLaunch = true;
                }
                
                // Only an exact "Non-organic" takes this branch; any other status, such as
                // "Organic", falls to the else. A missing af_status throws, just as a missing
                // is_first_launch does above.
                if (Objects.requireNonNull(conversionData.get("af_status")).toString().equals("Non-organic"))
                {
                    // Each of adset, campaign and media_source is copied only when present. A
                    // missing key keeps the previous value, which is null on the first callback.
                    if( conversionData.get("adset") != null ) {
                        ConversionData_AdGroup =  conversionData.get("adset").toString();
                    }
                    if( conversionData.get("campaign") != null ) {
                        ConversionData_Campaign =  conversionData.get("campaign").toString();
                    }
                    if( conversionData.get("media_source") != null ) {
                        ConversionData_Network =  conversionData.get("media_source").toString();
                    }
                    ConversionData_IsOrganic = false;
                }
                else
                {
                    // Network gets the literal "Organic", while AdGroup and Campaign keep whatever
                    // they held before.
                    ConversionData_Network =  "Organic";
                    ConversionData_IsOrganic = true;
                    Log.d(LOG_TAG, "Conversion: This is an organic install.");
                }
                AppsFlyerManager.conversionData = conversionData;
                // Set after all the fields above are written, so it marks a completed parse.
                AppsFlyerManager.bConversionDataAvailable = true;
            }
            
            @Override
            public void onConversionDataFail(String errorMessage) {
                // Failure only logs; bConversionDataAvailable stays false and the conversion
                // fields keep their old values.
                Log.d(LOG_TAG, "error getting conversion data: " + errorMessage);
            }
            
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(LOG_TAG, "onAppOpenAttribution: This is fake call." );
            }
            
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(LOG_TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        
        // The listener is handed over at init, before Start sends anything, so it is already
        // registered when conversion data comes back.
        AppsFlyerLib.getInstance().init(DEV_KEY, conversionListener, Game2Activity.getContext());
        
        // Turns off the SDK's collection of TCF consent data.
        AppsFlyerLib.getInstance().enableTCFDataCollection(false);
        bInitialised = true;
    }
    
    // Sets the customer user id and starts the SDK; only the first call after initialisation has an effect.
    public static void Start (String playerid)
    {
        // All three checks must pass. After the first call, bStartRequested blocks every later
        // call until Initialise runs again.
        if(bInitialised == true)
        {
            if(bStartRequested == false)
            {
                if(bStarted == false)
                {
                    AppsFlyerLib.getInstance().setCustomerUserId(playerid);
                    // start is asynchronous: bStarted flips only in onSuccess, so IsStarted can
                    // stay false for a while after Start returns.
                    AppsFlyerLib.getInstance().start(Game2Activity.getContext(), DEV_KEY, new AppsFlyerRequestListener() {
                                @Override
                                public void onSuccess() 
                                {
                                    bStarted = true;
                                    Log.d(LOG_TAG, "Launch sent successfully, got 200 response code from server");
                                }
                                
                                @Override
                                public void onError(int errorCode, String errorDesc)
                                {
                                    // On error bStarted stays false and bStartRequested stays
                                    // true, so Start cannot resend, and every event method and the
                                    // GetUID refresh stay disabled until Initialise runs again.
                                    Log.d(LOG_TAG, "Launch failed to be sent:\n" + "Error code: " + errorCode+ "\n" + "Error description: " + errorDesc);
                                }
                            });
                    // Set whatever the outcome of the request, which caps Start at one start
                    // request per Initialise.
                    bStartRequested=true;
                }
            }
        }
    }

    public static boolean IsInitialised  ()
    {
        return bInitialised;
    }

    public static boolean IsStarted  ()
    {
        return bStarted;
    }

    public static boolean IsConversionDataAvailable  ()
    {
        return bConversionDataAvailable;
    }

    /**
     * These getters return the last parsed values without any check; before
     * IsConversionDataAvailable is true they may be null or false.
     */
    public static String GetConversionData_AdGroup ()
    {
        return ConversionData_AdGroup;
    }

    public static String GetConversionData_Campaign()
    {
        return ConversionData_Campaign;
    }

    public static String GetConversionData_Network ()
    {
        return ConversionData_Network;
    }

    public static boolean GetConversionData_IsOrganic ()
    {
        return ConversionData_IsOrganic;
    }

    public static boolean GetConversionData_IsFirstLaunch ()
    {
        return ConversionData_IsFirstLaunch;
    }

    public static String GetUID ()
    {
        // The UID is fetched from the SDK only after a successful start. Otherwise the cached uid
        // is returned, which is null if it has never been fetched.
        if((bInitialised == true) && (bStarted == true))
        {
            uid = AppsFlyerLib.getInstance().getAppsFlyerUID(Game2Activity.getContext());
        }
        return uid;
    }

    public static void EventTutorialCompletion(String IsSuccess)
    {
        if((bInitialised == true) && (bStarted == true))
        {
            // Each call builds a new map, so no values carry over between events.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_success", true); // always reported as successful
            // The IsSuccess string goes into af_content, not af_success.
            eventValue.put("af_content", IsSuccess);
            AppsFlyerLib.getInstance().logEvent(Game2Activity.getContext(), "af_tutorial_completion", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(LOG_TAG, "Event tutorial completion sent successfully");
                }
                @Override
                public void onError(int errorCode, String errorDesc) {
                    Log.d(LOG_TAG, "Event tutorial completion failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        }
    }

    public static void EventLogin()
    {
        if((bInitialised == true) && (bStarted == true))
        {
            // The id from AndroidHelper is attached unchanged as app_instance_id.
            String instance_id = AndroidHelper.getFirebaseAppInstanceID();
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("app_instance_id", instance_id);
            AppsFlyerLib.getInstance().logEvent(Game2Activity.getContext(), "af_login", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(LOG_TAG, "Event login sent successfully");
                }
                @Override
                public void onError(int errorCode, String errorDesc) {
                    Log.d(LOG_TAG, "Event login failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        }
    }

    public static void EventPurchase(String PriceInPennies, String CurrencyCode)
    {
        if((bInitialised == true) && (bStarted == true))
        {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // PriceInPennies is in minor units and af_revenue in major ones: "499" goes out as
            // "4.99".
            eventValue.put("af_revenue", new BigDecimal(PriceInPennies).movePointLeft(2).toPlainString());
            eventValue.put("af_currency", CurrencyCode);
            AppsFlyerLib.getInstance().logEvent(Game2Activity.getContext(), "af_purchase", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(LOG_TAG, "Event purchase sent successfully");
                }
                @Override
                public void onError(int errorCode, String errorDesc) {
                    Log.d(LOG_TAG, "Event purchase failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        }
    }

    public static void EventAdView(String AdType)
    {
        if((bInitialised == true) && (bStarted == true))
        {
            
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // AdType is sent unchanged as af_adrev_ad_type.
            eventValue.put("af_adrev_ad_type", AdType);
            AppsFlyerLib.getInstance().logEvent(Game2Activity.getContext(), "af_ad_view", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(LOG_TAG, "Event ad view sent successfully");
                }
                @Override
                public void onError(int errorCode, String errorDesc) {
                    Log.d(LOG_TAG, "Event ad view failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        }
    }

    public static void EventPlayerLevelUp(int PlayerLevel)
    {
        if((bInitialised == true) && (bStarted == true))
        {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            
            // The level is part of the event name and the value map stays empty. Level 5 logs
            // "af_level_achieved_5", so each level is a separate event name.
            AppsFlyerLib.getInstance().logEvent(Game2Activity.getContext(), "af_level_achieved_" + PlayerLevel, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(LOG_TAG, "Event Level Achieved sent successfully");
                }
                @Override
                public void onError(int errorCode, String errorDesc) {
                    Log.d(LOG_TAG, "Event Level Achieved failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        }
    }

    public static void EventChapterProgression(int ChapterNum)
    {
        if((bInitialised == true) && (bStarted == true))
        {
            Map<String, Object> eventValue = new HashMap<String, Object>();

            // Like the level event, the chapter number goes into the name: chapter 3 logs
            // "af_chapter_achieved_3" with no values.
            AppsFlyerLib.getInstance().logEvent(Game2Activity.getContext(), "af_chapter_achieved_" + ChapterNum, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(LOG_TAG, "Event Chapter Achieved sent successfully");
                }
                @Override
                public void onError(int errorCode, String errorDesc) {
                    Log.d(LOG_TAG, "Event Chapter Achieved failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        }
    }

    public static void EventClick()
    {}
    
    public static void EventImpression()
    {}
    
    public static void EventInstall()
    {}
    
    public static void EventLaunch()
    {}
    
    public static void EventReInstall()
    {}

}
