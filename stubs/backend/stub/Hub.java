/*
 * Back-end stand-in, the me hub: user data, bank card, notices, feedback and the pages it opens. See Backend.
 */
package stub;

class Hub {

	static void register(final Backend b) throws Exception {
	}
}
