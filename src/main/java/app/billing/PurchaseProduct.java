/*
 * Products a purchase flow can target; BillingManager maps each one to a store product id.
 */
package app.billing;

public enum PurchaseProduct {
    AD_FREE,
    PRACTICE_ACCESS,
    TEST_PURCHASE
}
