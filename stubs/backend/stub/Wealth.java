/*
 * Back-end stand-in, the wealth account: transfers in and out, its log and daily interest. See Backend.
 */
package stub;

class Wealth {

	static void register(final Backend b) throws Exception {
	}

	/** A day of the stand-in's date has passed: interest accrues. */
	static void dayPassed(Backend b) throws Exception {
	}
}
