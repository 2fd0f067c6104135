/*
 * Back-end stand-in, payment passwords, settlement, records, statement, transfer and channel payment. See Backend.
 */
package stub;

class PayApi {

	static void register(final Backend b) throws Exception {
	}
}
