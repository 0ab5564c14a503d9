/*
 * Renders the Pay and PayTerms tables as text and checks that each has one line per row, as
 * counted by getLength, and that every PayTerms row has a positive rate.
 */
package kr.co.galrivan.android.toktokcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rate tables Pay and PayTerms. */
public class RateTablesTest {

	@Test
	public void tablesListOneRowALineWithNumericRates() {
		String pay = new Pay().toString();
		assertTrue(pay.startsWith("중국/China/65/\n"));
		assertEquals(new Pay().getLength(), pay.split("\n").length);

		String[][] terms = new PayTerms().getArray();
		assertEquals(new PayTerms().getLength(), new PayTerms().toString().split("\n").length);
		for (String[] row : terms) {
			// Commas are stripped first, so "1,200" parses as 1200; a zero or negative rate fails
			// the test.
			assertTrue(Integer.parseInt(row[2].replace(",", "")) > 0);
		}
	}
}
