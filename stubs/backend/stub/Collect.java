/*
 * Back-end stand-in, collecting money by QR code and by scanning the customer's payment code. See Backend.
 */
package stub;

class Collect {

	static void register(final Backend b) throws Exception {
	}
}
