package com.zentenia.billing.v3;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's activities that offer in-app purchases; each subclass names its layouts,
 * analytics key and product. No purchase flow runs in this part of the app.
 */
public abstract class BillingActivity extends Activity {
    /**
     * Every member here is abstract, so each subclass must supply all of them; none has a default.
     */
    protected abstract String getFlurryKey();

    protected abstract String getRemoveAdsPurchaseId();

    /**
     * The layouts are returned as resource IDs.
     */
    protected abstract int getRootLayout();

    protected abstract int getPortraitLayout();

    protected abstract int getLandscapeLayout();

    protected abstract View getRemoveAdsButton();

    protected abstract String getItemPurchasedNotification(String product, boolean subscription);

    protected abstract void onItemPurchased(String product, boolean subscription);

    protected abstract void onRestoreFinished();
}
