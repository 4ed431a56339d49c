package standin;

/**
 * Stand-in for the payment service that sells the ad removal (BaseActivity.aliPay). No payment
 * service can be reached here, so every purchase answers unpaid; only a test's own call to
 * setPaid makes it answer paid.
 */
public final class BillingStandIn {
	private static boolean paid;

	private BillingStandIn() {
	}

	/** Buys item; true when it is paid. */
	public static boolean pay(String item) {
		return paid;
	}

	/** For tests only. */
	public static void setPaid(boolean answer) {
		paid = answer;
	}
}
