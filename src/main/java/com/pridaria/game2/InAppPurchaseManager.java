/*
 * Wraps the Play Billing client in static methods for one-time (INAPP) purchases, which the caller
 * polls through getters rather than callbacks. Init builds an instance whose constructor creates
 * three listeners and starts an asynchronous connection. A successful setup sets
 * mBillingSetupComplete and refreshes owned purchases, while a failure or disconnect schedules a
 * retry whose delay doubles each time. Product data flows from ClearQueryProducts and
 * AddQueryProduct through RequestProductInfo into mProductList and mProductDetailsMap, which the
 * index getters read. Purchase results from launchBillingFlow or RefreshPurchasesAsync pass
 * through CompleteTransaction, which keeps one Purchase in mTransactionPurchase until
 * RemoveTransactionReceiptData consumes it.
 */
package com.pridaria.game2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InAppPurchaseManager {

    /**
     * Must hold an Activity: RequestPurchaseProduct and RemoveTransactionReceiptData cast it to
     * Activity, so any other Context type throws ClassCastException there.
     */
    static private Context mContext;


    private static InAppPurchaseManager instance = null;
    
    final static int RC_REQUEST = 10001;

    /**
     * True only after onBillingSetupFinished reported OK and before any later disconnect callback;
     * false before Init.
     */
    public static boolean IsSetupDone() {
        if (mBillingClient == null) {
            return false;
        } else {
            return mBillingSetupComplete;
        }
    }

    /**
     * Result codes written by CompleteTransaction, FailedTransaction and CancelledTransaction. A
     * code stays until ClearPurchaseStatus, so the caller reads it and then clears it to avoid
     * handling the same result twice.
     */
    final static int PURCHASE_STATUS_NONE = 0;
    final static int PURCHASE_STATUS_SUCCEEDED = 1;
    final static int PURCHASE_STATUS_FAILED = 2;
    final static int PURCHASE_STATUS_CANCELLED = 3;
    final static int PURCHASE_STATUS_PENDING = 4;

    /**
     * Product IDs queued by AddQueryProduct and sent as one request by RequestProductInfo.
     */
    private static ArrayList<String> mQueryProductList;
    /**
     * IDs from the last successful product response, in response order; the index-based getters
     * read this list, so an index is only meaningful against it.
     */
    private static ArrayList<String> mProductList;

    private static BillingClient mBillingClient;
    private static BillingClientStateListener billingClientStateListener;

    private static PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Bound to the main looper, so delayed reconnect attempts run on the main thread whichever
     * thread the billing callback arrived on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean mBillingSetupComplete = false;

    /**
     * Keyed by product ID and never cleared, so details from earlier responses remain usable by
     * RequestPurchaseProduct even after mProductList is rebuilt.
     */
    private static Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();
    private static ProductDetailsResponseListener productDetailsResponseListener;
    /**
     * Next reconnect delay; reset to the start value after each successful setup.
     */
    private static long mReconnectMilliseconds = InAppPurchaseManager.RECONNECT_TIMER_START_MILLISECONDS;
    private static long mSkuDetailsResponseTime = -InAppPurchaseManager.SKU_DETAILS_REQUERY_TIME;

    private static String mSignatureBase64 = null;
    private static boolean mProductInfoAvailable = false;
    /**
     * Four hours in milliseconds: 1000 * 60 * 60 * 4 = 14,400,000.
     */
    private static final long SKU_DETAILS_REQUERY_TIME = 1000L * 60L * 60L * 4L;
    /**
     * True from the moment a consume is queued until its UI-thread runnable finishes; while true
     * the transaction JSON and signature getters return null.
     */
    private static boolean mRemovingTransactionData = false;
    /**
     * The single recorded purchase. While it is non-null, CompleteTransaction ignores every other
     * purchase, so a second product is not recorded until this one is consumed.
     */
    private static Purchase mTransactionPurchase = null;

    /**
     * Default value of mPurchaseStatus.
     */
    private static int mPurchaseStatus = PURCHASE_STATUS_NONE;

    /**
     * Set if a purchase is in progress that is deferred.
     */
    private static boolean mPurchasePending = false;
    private static final String TAG = "InAppPurchaseManager";
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * 15 * 60 * 1000 = 900,000 ms.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L; // 15 minutes

    /**
     * Returns the value of mPurchaseStatus.
     */
    public static int GetPurchaseStatus() {
        return mPurchaseStatus;
    }

    public static void ClearPurchaseStatus() {
        mPurchaseStatus = PURCHASE_STATUS_NONE;
    }
    
    /**
     * All state is static, so the new instance is not kept by the caller. Call this before
     * anything else: RefreshPurchasesAsync and the purchase flow assume mBillingClient exists.
     */
    public static void Init(Context context, String signatureBase64) {
        new InAppPurchaseManager(context, signatureBase64);
    }

    /**
     * Retries the billing service connection with exponential backoff, maxing out at the time
     * specified by RECONNECT_TIMER_MAX_TIME_MILLISECONDS.
     */
    private static void retryBillingServiceConnectionWithExponentialBackoff() {
        // The current delay is used first and then doubled, giving 1 s, 2 s, 4 s and so on. After
        // 512,000 ms the doubled value 1,024,000 exceeds the cap, so every later retry waits
        // 900,000 ms.
        handler.postDelayed(() -> mBillingClient.startConnection(billingClientStateListener),
                mReconnectMilliseconds);
        mReconnectMilliseconds = Math.min(mReconnectMilliseconds * 2,
                RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    InAppPurchaseManager(Context context, String signatureBase64) {

        instance = this;

        mContext = context;
        mSignatureBase64 = signatureBase64;

        mPurchaseStatus = PURCHASE_STATUS_NONE;
        mPurchasePending = false;

        mQueryProductList = new ArrayList<>();
        mProductList = new ArrayList<>();
        
        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                // Resetting the backoff here means a later disconnect starts again from 1 s.
                // Refreshing purchases picks up any purchase that finished while the client was
                // not connected.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready; query existing purchases.
                    mReconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                    mBillingSetupComplete = true;
                    RefreshPurchasesAsync();
                } else {
                    retryBillingServiceConnectionWithExponentialBackoff();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the setup-gated getters return false, 0 or nothing until
                // a reconnect succeeds.
                mBillingSetupComplete = false;
                retryBillingServiceConnectionWithExponentialBackoff();
            }
        };
        
        // Create a new PurchasesUpdatedListener reference.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> purchases) {
                if (mBillingClient == null) {
                    return;
                }
                Log.d(TAG, "onPurchasesUpdated");
                // USER_CANCELED is tested before the generic not-OK branch; otherwise a cancel
                // would be reported as PURCHASE_STATUS_FAILED.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    complain("Error purchasing: " + billingResult);
                    CancelledTransaction();
                } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    complain("Error purchasing: " + billingResult);
                    FailedTransaction();
                } else {
                    // Each purchase is passed on, but only the first one recorded is kept, because
                    // CompleteTransaction returns while mTransactionPurchase is set.
                    for (Purchase purchase : purchases) {
                        CompleteTransaction(purchase);
                    }
                    // An OK result with no purchases means nothing is pending any more, so the
                    // pending flag is dropped.
                    if (purchases.size() == 0) {
                        Log.d(TAG, "No purchases found!");
                        mPurchasePending = false;
                    }
                }
            }
        };
        
        // Create a ProductDetailsResponseListener
        productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        // Cleared before the emptiness check, so an OK response with no products
                        // leaves GetNumProducts at 0 and leaves mProductInfoAvailable as it was.
                        mProductList.clear();
                        // Process the result.
                        if (queryProductDetailsResult.getProductDetailsList() == null ||
                                queryProductDetailsResult.getProductDetailsList().isEmpty()) {
                            Log.e(TAG, "onProductDetailsResponse: Found null or empty ProductDetails. " +
                                    "Check to see if the Products you requested are correctly published " +
                                    "in the Google Play Console.");
                        } else {
                            for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList())
                            {
                                // Null entries are skipped, so mProductList never holds an ID
                                // without a matching map entry from this response.
                                if (productDetails == null) {
                                    continue;
                                }
                                String productID = productDetails.getProductId();
                                Log.e(TAG, "productID: " + productID);
                                mProductDetailsMap.put(productID, productDetails);
                                mProductList.add(productID);
                            }

                            // Set only when at least one product arrived; the index getters return
                            // null or 0 until then.
                            mProductInfoAvailable = true;
                        }
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    // These response codes are not expected.
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                        Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    default:
                        Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                }
                // An OK response stamps the time of the reply; any other code puts the stamp back
                // to its initial negative value.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mSkuDetailsResponseTime = SystemClock.elapsedRealtime();
                } else {
                    mSkuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;
                }
            }
        };
        
        // Initializing a Billing Client.
        Log.d(TAG, "Initializing a BillingClient.");
        // Pending purchases for one-time products must be enabled for PENDING purchase states to
        // be delivered. Automatic reconnection is enabled alongside the manual backoff in the
        // state listener.
        mBillingClient = BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        // Establish a connection to Google Play.
        // The connection attempt is asynchronous.
        // When the connection attempt is complete, the onBillingSetupFinished callback is called.
        Log.d(TAG, "Establish a connection to Google Play.");
        // Returns at once; mBillingSetupComplete stays false until onBillingSetupFinished reports
        // OK.
        mBillingClient.startConnection(billingClientStateListener);

    }

    /**
     * Re-queries owned purchases on resume, so a purchase whose state changed while the app was
     * paused, such as a completed pending purchase, is seen. Nothing happens before setup
     * completes.
     */
    public static void onResume(Game2Activity activity) {
        Log.d(TAG, "onResume");
        if (mBillingClient == null) {
            return;
        }
        if (mBillingSetupComplete) {
            RefreshPurchasesAsync();
        }
    }

    /**
     * Does not check mBillingClient, so Init must have run. Results go through the same
     * CompleteTransaction path as onPurchasesUpdated; on an error response no state changes.
     */
    static void RefreshPurchasesAsync() {
        Log.d(TAG, "RefreshPurchasesAsync");

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                    } else {
                        for (Purchase purchase : purchases) {
                            CompleteTransaction(purchase);
                        }

                        if (purchases.size() == 0) {
                            Log.d(TAG, "No purchases found!");
                            mPurchasePending = false;
                        }
                    }
                });

        Log.d(TAG, "Refreshing purchases started.");
    }

    /**
     * Logs an error in purchasing.
     */
    static void complain(String message) {
        Log.e(TAG, "**** Knighthood Error: " + message);
    }

    /**
     * For PURCHASED, the purchase is recorded and the status becomes SUCCEEDED. For PENDING, the
     * status becomes PENDING only the first time, because mPurchasePending blocks repeats. Any
     * other state changes nothing.
     */
    private static void CompleteTransaction(Purchase purchase) {
        if (mTransactionPurchase != null) {
            Log.d(TAG, "mTransactionPurchase already exists!!");
            return;
        }

        int purchaseState = purchase.getPurchaseState();
        Log.d(TAG, "purchaseState " + purchaseState);

        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "CompleteTransaction - Purchased!");
            
            //  Record the transaction for later perusal
            RecordTransaction(purchase);

            mPurchaseStatus = PURCHASE_STATUS_SUCCEEDED;
         } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "CompleteTransaction - Pending!");
            if (!mPurchasePending) {
                mPurchaseStatus = PURCHASE_STATUS_PENDING;
                mPurchasePending = true;
            }
        }
    }

    /**
     * Failed and cancelled purchases both clear the pending flag, so a later PENDING purchase is
     * reported afresh.
     */
    private static void FailedTransaction() {
        Log.d(TAG, "FailedTransaction");
        mPurchaseStatus = PURCHASE_STATUS_FAILED;
        mPurchasePending = false;
    }

    private static void CancelledTransaction() {
        Log.d(TAG, "CancelledTransaction");
        mPurchaseStatus = PURCHASE_STATUS_CANCELLED;
        mPurchasePending = false;
    }

    /**
     * Ignored until setup completes. Dropping mProductInfoAvailable makes the product getters
     * return null until a new non-empty response arrives.
     */
    public static void ClearQueryProducts() {
        if (mBillingClient == null)
            return;
        if (!mBillingSetupComplete)
            return;

        if (mQueryProductList != null) {
            mQueryProductList.clear();
            mProductInfoAvailable = false;
        }

    }

    /**
     * Silently dropped before setup completes or when the ID is null.
     */
    public static void AddQueryProduct(String strProductIdentifier) {
        if (mBillingClient == null)
            return;
        if (!mBillingSetupComplete)
            return;
        if (strProductIdentifier == null)
            return;

        if (mQueryProductList != null) {
            mQueryProductList.add(new String(strProductIdentifier));
        }
    }

    /**
     * Counts products from the last successful response, not the queued IDs, so it can be smaller
     * than the number queued.
     */
    public static int GetNumProducts() {
        if (mBillingClient == null)
            return 0;
        if (!mBillingSetupComplete)
            return 0;

        if (mProductList != null) {
            return mProductList.size();
        } else {
            return 0;
        }
    }
    
    /**
     * Sends every queued ID as an INAPP product in one asynchronous request. The reply reaches
     * productDetailsResponseListener, so poll IsProductInfoAvailable rather than reading results
     * straight after this call.
     */
    public static void RequestProductInfo() {
        if (mBillingClient == null)
            return;
        if (!mBillingSetupComplete)
            return;

        if (mQueryProductList != null) {
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String productIdentifier : mQueryProductList) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productIdentifier)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            mBillingClient.queryProductDetailsAsync(params, productDetailsResponseListener);
        }
    }

    public static boolean IsProductInfoAvailable() {
        if (mBillingClient == null) {
            return false;
        } else {
            if (!mBillingSetupComplete) {
                return false;
            } else {
                return mProductInfoAvailable;
            }
        }
    }

    /**
     * Linear search over mProductList. For a list [a, b, c] and "c" it returns 2; it returns -1
     * when product info is unavailable or the ID is absent.
     */
    private static int GetProductIdx(String strProductIdentifier) {
        int productIDx = -1;
        if (mProductInfoAvailable) {
            int idx = 0;
            for (String productId : mProductList) {
                if (productId == null) {
                    idx++;
                    continue;
                }
                ProductDetails productDetails = mProductDetailsMap.get(productId);
                if (productDetails != null) {
                    if (strProductIdentifier.equals(productDetails.getProductId())) {
                        return idx;
                    }
                }
                idx++;
            }
        }
        return productIDx;
    }

    /**
     * Valid indexes run from 0 to GetNumProducts() - 1; ArrayList.get throws
     * IndexOutOfBoundsException outside that range. It returns null while product info is
     * unavailable.
     */
    public static String GetProductTitle(int idx) {
        if (mProductInfoAvailable) {
            String productID = mProductList.get(idx);
            if (productID == null)
                return null;
            ProductDetails productDetails = mProductDetailsMap.get(productID);
            if (productDetails != null) {
                return productDetails.getTitle();
            }
        }
        return null;
    }

    public static String GetProductDescription(int idx) {
        if (mProductInfoAvailable) {
            String productID = mProductList.get(idx);
            if (productID == null)
                return null;
            ProductDetails productDetails = mProductDetailsMap.get(productID);
            if (productDetails != null) {
                return productDetails.getDescription();
            }
        }
        return null;
    }

    /**
     * Returns the locale-formatted price string of the one-time purchase offer.
     */
    public static String GetProductPrice(int idx) {

        if (mProductInfoAvailable) {
            String productID = mProductList.get(idx);
            if (productID == null)
                return null;
            ProductDetails productDetails = mProductDetailsMap.get(productID);
            if (productDetails != null) {
                return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
        }

        return null;
    }

    /**
     * Price in micros of the currency unit: 990,000 micros is 0.99.
     */
    public static long GetProductPriceRaw(int idx) {
        if (mProductInfoAvailable) {
            String productID = mProductList.get(idx);
            if (productID == null)
                return 0;
            ProductDetails productDetails = mProductDetailsMap.get(productID);
            if (productDetails != null) {
                return productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            }
        }
        return 0;
    }

    public static String GetProductCurrencyCode(int idx) {

        if (mProductInfoAvailable) {
            String productID = mProductList.get(idx);
            if (productID == null)
                return null;
            ProductDetails productDetails = mProductDetailsMap.get(productID);
            if (productDetails != null) {
                return productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }
        }
        return null;
    }

    public static String GetProductIdentifier(int idx) {

        if (mProductInfoAvailable) {
            String productID = mProductList.get(idx);
            if (productID == null)
                return null;
            ProductDetails productDetails = mProductDetailsMap.get(productID);
            if (productDetails != null) {
                return productDetails.getProductId();
            }
        }
        return null;
    }

    /**
     * Does nothing until product info is available. The ID is looked up in mProductDetailsMap and
     * the flow is launched from mContext as an Activity. The outcome arrives later through
     * purchasesUpdatedListener, which sets mPurchaseStatus.
     */
    public static void RequestPurchaseProduct(String strProductIdentifier) {
        if (!mProductInfoAvailable)
        {
            return;
        }
        if (mProductDetailsMap.size() > 0) {
            ProductDetails productDetails = mProductDetailsMap.get(strProductIdentifier);
            // An activity reference from which the billing flow will be launched.
            Activity activity = (Activity) mContext;
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                            .setProductDetails(productDetails)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            mBillingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Consumes the recorded purchase so it can be bought again and frees the slot for the next
     * one. It runs only after setup and only when a purchase is recorded.
     */
    public static void RemoveTransactionReceiptData() {
        Log.d(TAG, "RemoveTransactionReceiptData: " + (mBillingClient != null) + ", " + (mTransactionPurchase != null));

        if (mBillingClient == null)
            return;
        if (!mBillingSetupComplete)
            return;
        if (mTransactionPurchase == null)
            return;

        // Runs whatever the consume outcome is and always clears the pending flag.
        final ConsumeResponseListener listener = (billingResult, outToken) -> {
            Log.d(TAG, "Consumption successful. Delivering entitlement.");
            if (mBillingClient == null) {
                return;
            }
            Log.d(TAG, "billingResult.getResponseCode() = " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
            } else {
                // Handle successful consumption
                Log.d(TAG, "++ Consumption successful. Provisioning. ++");
            }
            mPurchasePending = false;
            Log.d(TAG, "End consumption flow.");
        };

        // Set before posting the runnable, so the JSON and signature getters stop returning data
        // immediately rather than once the UI thread runs it.
        mRemovingTransactionData = true;
        
        Activity activity = (Activity)mContext;
        activity.runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        if (mTransactionPurchase != null) {
                            Log.d(TAG, "consumeAsync - start");
                            mBillingClient.consumeAsync(
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(mTransactionPurchase.getPurchaseToken())
                                            .build(),
                                    listener);
                            // Cleared right after the consume is issued, not when it completes, so
                            // a new purchase can be recorded while the consume is still in flight.
                            mTransactionPurchase = null;
                        } else {
                            Log.d(TAG, "consumeAsync - Failed to find purchase!");
                        }
                        mRemovingTransactionData = false;
                    }
                });
    }

    /**
     * Looks up the product's index, derives the price as micros / 1,000,000 (990,000 gives 0.99),
     * reads the currency code and the recorded order ID, and writes them to the log. It stops
     * early when the ID is not in mProductList.
     */
    public static void RecordTransactionAnalytics(String strProductIdentifier)
    {
        Log.d(TAG, "RecordTransactionAnalytics - productID: " + strProductIdentifier);
        
        int productIdx = GetProductIdx(strProductIdentifier);
        Log.d(TAG, "RecordTransactionAnalytics - productIdx: " + productIdx);
        if (productIdx == -1)
        {
            return;
        }
        
        double productPrice = (GetProductPriceRaw(productIdx) / 1000000.0);
        Log.d(TAG, "RecordTransactionAnalytics - productPrice: " + productPrice);

        String currencyCode = GetProductCurrencyCode(productIdx);
        Log.d(TAG, "RecordTransactionAnalytics - currencyCode: " + currencyCode);

        String orderId = GetTransactionOrderId();
        Log.d(TAG, "RecordTransactionAnalytics - orderId: " + orderId);
    }

    private static String GetTransactionOrderId()
    {
        if (mTransactionPurchase == null)
        {
            return null;
        }
        return mTransactionPurchase.getOrderId();
    }

    /**
     * Returns null when no purchase is recorded or while a consume is being queued; a caller
     * verifying the receipt should read this and the signature before
     * RemoveTransactionReceiptData.
     */
    public static String GetTransactionJsonData()
    {
        if ((mTransactionPurchase != null) && (!mRemovingTransactionData))
        {
            return mTransactionPurchase.getOriginalJson();
        }

        return null;
    }
    public static String GetTransactionSignatureData()
    {
        if ((mTransactionPurchase != null) && (!mRemovingTransactionData)) {
            return mTransactionPurchase.getSignature();
        }

        return null;
    }

    // Record the current transaction if it was successful.
    private static void RecordTransaction(Purchase purchase)
    {
        Log.d(TAG, "RecordTransaction");
        if (mTransactionPurchase != null)
        {
            Log.d(TAG, "mTransactionPurchase already exists!");
            return;
        }
        mTransactionPurchase = null;
        try {
            mTransactionPurchase = new Purchase(purchase.getOriginalJson(), purchase.getSignature());
        } catch (JSONException e) {
            complain("Failed to parse purchase data.");
        }
    }
    
    public static void DeInit() {

    }

    /**
     * True from the first PENDING report until a failure, a cancel, an empty purchase list, or a
     * consume callback.
     */
    public static boolean IsPurchasePending() {
        return mPurchasePending;
    }
}
