/*
 * hasPurchase always answers false, so callers always take the unpaid path.
 */
package app.url;

/** Stand-in for the billing service, which is not rebuilt: it answers unpaid. */
public class BillingInfo {
  public boolean hasPurchase() {
    return false;
  }
}
