/*
 * Runs one-time in-app purchases through Play Billing, and also loads product prices into views.
 * connectAndStart opens a billing connection and then either fills a TextView with a price or
 * calls startPurchase. startPurchase may first run an integrity check behind a non-cancelable
 * dialog, then looks up purchases the user already owns. If the chosen product is owned but not
 * yet unlocked locally, it is unlocked and a message is shown; otherwise product details are
 * fetched and the billing flow launched. Results come back to onPurchasesUpdated, which
 * acknowledges purchases and unlocks only those matching the shared selectedProduct field.
 */
package app.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obremex.mathstricks.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.analytics.EventLogger;
import app.core.AppConfig;
import app.integrity.IntegrityChecker;

/**
 * Registers itself as the client's PurchasesUpdatedListener, so every result of launchBillingFlow
 * is delivered to onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final AppCompatActivity activity;
    private QueryProductDetailsParams productDetailsParams;
    private List productList;
    private BillingClient billingClient;
    /**
     * The product the current flow is for. handleAlreadyOwned and applyPurchases unlock only
     * purchases that match it, so nothing is unlocked while it is null.
     */
    private PurchaseProduct selectedProduct;
    private PurchaseProduct pendingProduct;
    private IntegrityChecker integrityChecker;
    private AlertDialog progressDialog;
    /**
     * Replaced from AppConfig in the constructor; it is also reported with each completed purchase
     * event.
     */
    private boolean integrityCheckEnabled = false;
    /**
     * The pre-payment check runs only when both this and integrityCheckEnabled are true.
     */
    private boolean preCheckEnabled = true;
    private final boolean verificationBypassed = false;
    private final List knownProductIds = Arrays.asList("adfree", "practice_access");

    /**
     * These four ids are final fields set from literals, which makes them constant expressions;
     * that is what lets applyPurchases use them as switch case labels.
     */
    final String adFreeProductId = "adfree";
    final String practiceProductId = "practice_access";
    final String testPurchaseProductId = "android.test.purchased";
    final String testCancelledProductId = "android.test.cancelled";
    /**
     * The order matters: buildProductList must fill productList before productDetailsParams is
     * built from it. initBillingClient may leave billingClient null if the builder throws.
     */
    public BillingManager(AppCompatActivity activity){
        this.activity = activity;
        this.selectedProduct = null;
        integrityChecker = new IntegrityChecker(activity);
        integrityCheckEnabled = AppConfig.INTEGRITY_CHECK_ENABLED;
        buildProductList();
        initBillingClient();
        productDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
    }

    /**
     * Only the two products added at the end go into productList. Every details query uses that
     * list, both for the price lookup and for the purchase flow.
     */
    private void buildProductList(){
        QueryProductDetailsParams.Product productOne =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(adFreeProductId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
        QueryProductDetailsParams.Product productTwo =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(practiceProductId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
        QueryProductDetailsParams.Product productThree =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(testPurchaseProductId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        productList = new ArrayList();
        productList.add(productOne);
        productList.add(productTwo);
    }

    /**
     * The client reports to this object, and pending purchases are allowed; that is why
     * applyPurchases filters on purchase state.
     */
    private void initBillingClient() {
        try {
            this.selectedProduct = null;
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
            // A null client makes loadPriceIntoView and connectAndStart try initialisation again
            // before they use it.
            billingClient = null;
            AppConfig.logClickEvent(activity, "mtw_billing_init_failure", "billing_client", null, null);
        }
    }
    /**
     * Records the product as both selected and pending, then logs the start. With the pre-check
     * on, the check tag is "pre_purchase_" plus the enum name, e.g. "pre_purchase_AD_FREE". The
     * flow continues to queryExistingPurchases only when the check succeeds and the token also
     * passes TokenValidator. Every failure dismisses the dialog and offers the Play Store install
     * dialog.
     */
    public void startPurchase(PurchaseProduct product) {
        this.selectedProduct = product;
        this.pendingProduct = product;
        EventLogger.logPurchaseStarted(activity, product);
        if (integrityCheckEnabled && preCheckEnabled) {
                Log.d("MTWBillingManager", "\ud83d\udd12 Running PRE-PAYMENT integrity check...");
                showVerifyingDialog();
                String correctCheck = "pre_purchase_" + product.name();
                integrityChecker.runIntegrityCheck(correctCheck, new IntegrityChecker.Callback() {
                    @Override
                    public void onSuccess(String token) {
                        // Integrity check PASSED
                        Log.d("MTWBillingManager", "\u2705 PRE-PAYMENT integrity check PASSED");

                        // A successful callback alone is not enough; the returned token must also
                        // pass local validation.
                        if (IntegrityChecker.TokenValidator.isValid(token)) {
                            {
                                // Token is valid - proceed with purchase
                                Log.d("MTWBillingManager", "\u2705 Token validation PASSED");
                                // The progress dialog is dismissed before the owned-purchase
                                // lookup, which may show its own dialog.
                                hideVerifyingDialog();

                                // Now proceed with existing purchases check
                                queryExistingPurchases(product);

                                // queryExistingPurchases is asynchronous, so this event is logged
                                // before its result arrives.
                                AppConfig.logClickEvent(activity, "pre_payment_integrity_passed",
                                        product.name(), null, null);
                            }
                        } else
                            {
                                // Token validation failed
                                Log.e("MTWBillingManager", "\u274c Token validation FAILED");
                                hideVerifyingDialog();
                                // An invalid token reaches the same install dialog as a failed
                                // check, with "invalid_token" as the error.
                                showIntegrityFailure("invalid_token", product);
                            }
                    }

                    @Override
                    public void onFailure(String error) {
                        // Integrity check FAILED - block payment
                        Log.e("MTWBillingManager", "\u274c PRE-PAYMENT integrity check FAILED: " + error);
                        hideVerifyingDialog();
                        AppConfig.logClickEvent(activity, "pre_payment_integrity_failed",
                                product.name(), error, null);

                        // Show dialog to install official app
                        showIntegrityFailure(error, product);
                    }
                });
        } else {
            // Pre-check disabled - proceed with normal purchase flow
            Log.d("MTWBillingManager", "\u26a0\ufe0f Integrity check DISABLED - proceeding without verification");
            // With no check, the flow goes straight to the owned-purchase lookup.
            queryExistingPurchases(product);
        }
    }
    /**
     * Must run on the UI thread; showIntegrityFailure posts it there. AD_FREE is shown as "Remove
     * Ads", and every other product, TEST_PURCHASE included, as "Practice Mode Access".
     */
    private void showInstallRequiredDialog(String error, PurchaseProduct product) {
        String productName = product == PurchaseProduct.AD_FREE ? "Remove Ads" : "Practice Mode Access";

        new AlertDialog.Builder(activity, 2131952554)
                .setTitle("Unable to Process Purchase")
                .setMessage("We couldn't verify your app installation for " + productName + ".\n\n" +
                        "For security reasons, purchases are only available through the official Google Play Store version.\n\n" +
                        "Would you like to install the official version?")
                .setCancelable(true)
                .setPositiveButton("Install from Play Store", (dialog, which) -> {
                    openPlayStore();
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNeutralButton("More Info", (dialog, which) -> {
                    // Opens a second dialog explaining the install requirement.
                    showWhyInstallDialog();
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void openPlayStore() {
        try {
            final String appPackageName = activity.getPackageName();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName));
                activity.startActivity(intent);
                AppConfig.logClickEvent(activity, "redirected_to_play_store", "integrity_failure", null, null);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Could not open Play Store", Toast.LENGTH_SHORT).show();
        }
    }

    private void showWhyInstallDialog() {
        new AlertDialog.Builder(activity, 2131952554)
                .setTitle("Why is this required?")
                .setMessage("For your security and to prevent fraud:\n\n" +
                        "\u2022 Purchases are verified through Google Play\n" +
                        "\u2022 This protects your payment information\n" +
                        "\u2022 Ensures you receive all app updates\n" +
                        "\u2022 Provides purchase protection\n\n" +
                        "Apps from unofficial sources cannot be verified for secure purchases.")
                .setPositiveButton("Got it", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Posted to the UI thread because the caller may be on a billing callback. The guard stops a
     * second dialog stacking on one already showing. The dialog can't be cancelled, so only
     * hideVerifyingDialog removes it.
     */
    private void showVerifyingDialog() {
        activity.runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            progressDialog = new AlertDialog.Builder(activity, 2131952554)
                    .setMessage("Verifying app security...")
                    .setCancelable(false)
                    .create();
            progressDialog.show();
        });
    }

    private void hideVerifyingDialog() {
        activity.runOnUiThread(() -> {
            // Does nothing if no dialog was ever created or it was already dismissed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

    private void showIntegrityFailure(String error, PurchaseProduct product) {
        activity.runOnUiThread(() -> {
            // A finishing activity can no longer show a dialog, so the dialog is skipped.
            if (!activity.isFinishing()) {
                showInstallRequiredDialog(error, product);
            }
        });
    }

    /**
     * Asks Play for INAPP purchases the user owns. On OK, if there are none, or handleAlreadyOwned
     * didn't unlock and show anything, it goes on to fetch details and launch the flow. On
     * ITEM_ALREADY_OWNED it only handles the owned list. Any other code ends the flow with the log
     * line alone.
     */
    private void queryExistingPurchases(PurchaseProduct product) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    Log.d("MTWBillingManager", "queryPurchasesAsync() responseCode: " + billingResult.getResponseCode());

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Short-circuits, so handleAlreadyOwned only sees a non-empty list. For
                        // example, an owned adfree purchase with AD_FREE selected and isAdFree
                        // false is unlocked and returns true, so no new billing flow starts.
                        if (purchases == null || purchases.isEmpty() || !handleAlreadyOwned(purchases)) {
                            queryProductDetails(product);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        if (purchases != null && !purchases.isEmpty()) {
                            handleAlreadyOwned(purchases);
                        }
                    }
                });
    }

    /**
     * Returns true only when a message dialog was shown, which means result was set and the
     * activity isn't finishing. The loop stops at the first owned purchase matching
     * selectedProduct. If that product is already flagged in the "paymentDetails" preferences, it
     * returns false at once so the caller continues to the purchase flow.
     */
    private boolean handleAlreadyOwned(List purchases) {
        Log.i("MTWBillingManager", "In processItemAlreadyOwned()");
        Integer result = null;
        PurchaseProcessor purchaseDetails = new PurchaseProcessor();
        if (purchases != null && !purchases.isEmpty() && this.selectedProduct != null) {
            SharedPreferences paymentDetails = activity.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);

            for (Iterator iterator = purchases.iterator(); iterator.hasNext(); ) {
                Purchase purchase = (Purchase) iterator.next();
                // Each purchase visited is acknowledged before matching, including purchases of
                // other products, until the loop breaks.
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                }
                if (purchase.getProducts().contains(adFreeProductId) && this.selectedProduct.equals(PurchaseProduct.AD_FREE)) {
                    if (!paymentDetails.getBoolean("isAdFree", false)) {
                        // result holds a string resource id that is later passed to
                        // showMessageDialog.
                        result = 2131886281;
                        purchaseDetails.unlockAdFree(activity);
                        break;
                    }

                    return false;
                }

                if (purchase.getProducts().contains(practiceProductId) && this.selectedProduct.equals(PurchaseProduct.PRACTICE_ACCESS)) {
                    if (!paymentDetails.getBoolean("accessPracticeMode", false)) {
                        result = 2131886285;
                        purchaseDetails.unlockPracticeAccess(activity);
                        break;
                    }

                    return false;
                }

                //for test
                if (purchase.getProducts().contains(testPurchaseProductId) && this.selectedProduct.equals(PurchaseProduct.TEST_PURCHASE)) {
                    result = 2131886288;
                    break;
                }
            }
        }

        // When the activity is finishing this returns false, even if an unlock already happened,
        // so the caller goes on to query details.
        if (!activity.isFinishing() && result != null) {
            this.showMessageDialog(result);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The query runs only once ensureConnected reports a ready client. It always asks for the full
     * productList, and launchBillingFlow picks the entry for product. A non-OK result or a null
     * list ends the flow silently.
     */
    public void queryProductDetails(PurchaseProduct product) {
        ensureConnected(() -> billingClient.queryProductDetailsAsync(productDetailsParams,
                (billingResult, productDetailsList) -> {
                    Log.i("MTWBillingManager", "Product Details Response " + billingResult.getResponseCode());

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                        launchBillingFlow(productDetailsList, product);
                    }
                }));
    }


    /**
     * Runs onReady at once if the client is connected. Otherwise it starts a connection and runs
     * onReady only when setup returns OK. A failed setup or a disconnect drops the request with
     * only a log line, and it is not retried.
     */
    private void ensureConnected(Runnable onReady) {
        if (billingClient.isReady()) {
            if (onReady != null) onReady.run();
            return;
        }

        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i("MTWBillingManager", "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                            if (onReady != null) onReady.run();
                        } else {
                            Log.w("MTWBillingManager", "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Log.w("MTWBillingManager", "onBillingServiceDisconnected()");
                    }
                });
    }

    /**
     * Stops on an empty list, on a product that isn't found, or on a product without one-time
     * offer details. Otherwise it launches the flow for that single product. The returned code is
     * only logged, because the purchase outcome arrives in onPurchasesUpdated.
     */
    private void launchBillingFlow(List productDetailsList, PurchaseProduct purchaseProduct) {
        if(productDetailsList.isEmpty()){
            return;
        }
        ProductDetails foundProduct = findProductDetails(productDetailsList, purchaseProduct);
        if (foundProduct != null) {
            if(foundProduct.getOneTimePurchaseOfferDetails() == null){
                Log.e("MTWBillingManager", "Purchase details are null");
                return;
            }
            List productDetailsParamsList = new ArrayList();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(foundProduct)
                            .build()
            );
            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)

                            .build();

            // Launch the billing flow
            BillingResult billingResult = this.billingClient.launchBillingFlow(this.activity, billingFlowParams);
            Log.i("MTWBillingManager", "startBillingFlow billingResult " + billingResult.getResponseCode());
        } else {
            Log.e("MTWBillingManager", "Could not find product details for: " + purchaseProduct);
        }
    }

    /**
     * Linear scan that returns the first entry whose id is the store id mapped from the enum, or
     * null if none. For example, PRACTICE_ACCESS over [adfree, practice_access] returns the second
     * entry.
     */
    private ProductDetails findProductDetails(List productDetailsList, PurchaseProduct purchaseProduct) {
        ProductDetails foundProduct = null;

        for (ProductDetails product : (List<ProductDetails>) productDetailsList) {
            switch (purchaseProduct) {
                case AD_FREE:
                    if (product.getProductId().equals(adFreeProductId)) {
                        foundProduct = product;
                    }
                    break;
                case PRACTICE_ACCESS:
                    if (product.getProductId().equals(practiceProductId)) {
                        foundProduct = product;
                    }
                    break;
                case TEST_PURCHASE:
                    if (product.getProductId().equals(testPurchaseProductId)) {
                        foundProduct = product;
                    }
                    break;
                default:
                    break;
            }

            if (foundProduct != null) {
                break;
            }
        }

        return foundProduct;
    }

    /**
     * Acknowledges by purchase token; Play refunds one-time purchases that stay unacknowledged for
     * three days. A failed acknowledgement shows an error dialog with the response code formatted
     * into the message.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener listener = billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i("MTWBillingManager", activity.getResources().getString(2131886280));
            } else {
                showErrorDialog(2131886283, billingResult.getResponseCode());
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }


    /**
     * Must be called on the main thread and throws otherwise; that is why connectAndStart posts it
     * with runOnUiThread. A null obj uses the resource as is, otherwise obj fills its format
     * argument, such as a response code. OK opens MainActivity.
     */
    public void showErrorDialog(int errorId, Object obj) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(activity, 2131952554);

            mDialog.setNeutralButton("OK", (dialog, which) -> {
                Intent newIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(newIntent);
                dialog.dismiss();
            });

            if (obj == null) {
                mDialog.setMessage(errorId);
            } else {
                String errorMsg = activity.getResources().getString(errorId, obj);
                mDialog.setMessage(errorMsg);
            }

            AlertDialog alertDialog = mDialog.create();
            alertDialog.show();
        } else {
            throw new RuntimeException("Dialog could be shown only from the main thread");
        }
    }

    /**
     * Only OK with a non-empty list leads to unlocking. Cancelled, already-owned and other codes
     * are just logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        Log.d("MTWBillingManager", "onPurchasesUpdated - ResponseCode: " + billingResult.getResponseCode());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && !purchases.isEmpty()) {
                Log.d("MTWBillingManager", "Processing purchase (pre-check already passed)");
                // Collects the delivered purchases; applyPurchases reads them back through
                // getPurchases.
                PurchaseProcessor result = new PurchaseProcessor();

                // Handle successful purchases
                for (Purchase purchase : (List<Purchase>) purchases) {

                    result.addPurchase(purchase);
                }
                applyPurchases(purchases, result);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i("MTWBillingManager", "onPurchasesUpdated() - user cancelled the purchase flow");

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.i("MTWBillingManager", "onPurchasesUpdated() - item already owned by the user");
        } else {
            Log.w("MTWBillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
    }
    /**
     * Skips purchases not in state 1 (Purchase.PurchaseState.PURCHASED), so pending ones are
     * neither acknowledged nor unlocked. For example, an adfree purchase while PRACTICE_ACCESS is
     * selected is acknowledged but unlocks nothing.
     */
    private void applyPurchases(List purchases, PurchaseProcessor result) {
        if (result == null || result.getPurchases() == null) {
            return;
        }

        for (Purchase purchase : (List<Purchase>) result.getPurchases()) {
            if (purchase.getPurchaseState() != 1) {
                continue;
            }

            // Acknowledge if needed
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }

            // Only the first product id is read, which is enough because launchBillingFlow always
            // sends a single product.
            String purchaseName = (String) purchase.getProducts().get(0);

            switch (purchaseName) {
                case adFreeProductId:
                    if (this.selectedProduct != null && this.selectedProduct.equals(PurchaseProduct.AD_FREE)) {
                        result.unlockAdFree(this.activity);
                        showPurchaseSuccessDialog(PurchaseProduct.AD_FREE);
                        EventLogger.logPurchaseCompleted(activity, PurchaseProduct.AD_FREE, integrityCheckEnabled);
                    }
                    break;

                case practiceProductId:
                    if (this.selectedProduct != null && this.selectedProduct.equals(PurchaseProduct.PRACTICE_ACCESS)) {
                        result.unlockPracticeAccess(this.activity);
                        showPurchaseSuccessDialog(PurchaseProduct.PRACTICE_ACCESS);
                        EventLogger.logPurchaseCompleted(activity, PurchaseProduct.PRACTICE_ACCESS, integrityCheckEnabled);
                    }
                    break;

                case testPurchaseProductId:
                    if (this.selectedProduct != null && this.selectedProduct.equals(PurchaseProduct.TEST_PURCHASE)) {
                        // The test product shows a success message but unlocks nothing.
                        showPurchaseSuccessDialog(PurchaseProduct.TEST_PURCHASE);
                    }
                    break;
            }
        }
    }
    /**
     * The dialog can't be cancelled, and confirming it recreates the activity so the screen
     * reflects what was unlocked. If the activity is finishing, strId is null, or building the
     * dialog throws, it recreates straight away; every path ends in recreate.
     */
    private void showMessageDialog(Integer strId) {
        try{
            if (!this.activity.isFinishing() && strId != null) {
                new AlertDialog.Builder(this.activity)
                        .setMessage(strId)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> this.activity.recreate())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                this.activity.recreate();
            }
        }catch(Exception e){
            this.activity.recreate();
        }

    }

    private void showPurchaseSuccessDialog(PurchaseProduct product) {
        // -1 marks a product with no message, which sends it down the direct-recreate branch.
        int message = -1;

        switch (product) {
            case AD_FREE:
                message = 2131886286;
                break;
            case PRACTICE_ACCESS:
                message = 2131886287;
                break;
            case TEST_PURCHASE:
                message = 2131886289;
                break;
        }

        try{
            if (!activity.isFinishing() && message != -1) {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> activity.recreate())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }else {
                this.activity.recreate();
            }
        }catch(Exception e){
            this.activity.recreate();
        }

    }

    /**
     * Queries without ensureConnected, so the client must already be connected; connectAndStart
     * calls this only after setup returns OK. Only AD_FREE and PRACTICE_ACCESS have cases, so
     * TEST_PURCHASE leaves the view unchanged.
     */
    public void loadPriceIntoView(TextView brandedTextView, PurchaseProduct purchaseProduct) {
        if(this.billingClient == null){
            initBillingClient();
        }

        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && list != null
                            && !list.isEmpty()) {

                        for (ProductDetails productDetails : (List<ProductDetails>) list) {
                            String productId = productDetails.getProductId();

                            String formattedPrice =
                                    productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                            switch (purchaseProduct) {

                                case AD_FREE:
                                    if (adFreeProductId.equals(productId)) {
                                        brandedTextView.setText(formattedPrice);
                                        AppConfig.preferredLanguage = formattedPrice;
                                    }
                                    break;

                                case PRACTICE_ACCESS:
                                    if (practiceProductId.equals(productId)) {
                                        brandedTextView.setText(formattedPrice);
                                        AppConfig.countryCode = formattedPrice;
                                    }
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * The entry point for both uses. A non-null view loads a price, and a null view starts a
     * purchase. Each call starts a new connection. A setup error is posted to the UI thread
     * because showErrorDialog throws off the main thread.
     */
    public void connectAndStart(TextView brandedTextView, PurchaseProduct purchaseProduct) {
        if(this.billingClient == null){
            initBillingClient();
        }
        // Cleared here, so purchase updates that arrive before startPurchase sets a product unlock
        // nothing.
        this.selectedProduct = null;
        if (billingClient != null) {
            billingClient.startConnection(
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.i("MTWBillingManager", "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                                if(brandedTextView != null){
                                    loadPriceIntoView(brandedTextView, purchaseProduct);
                                }else{
                                    startPurchase(purchaseProduct);
                                }
                            } else {
                                Log.w("MTWBillingManager", "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                                activity.runOnUiThread(() -> showErrorDialog(2131886283, billingResult.getResponseCode()));
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            Log.w("MTWBillingManager", "onBillingServiceDisconnected()");
                        }
                    }
            );
        }
    }
}
