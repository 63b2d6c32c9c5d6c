/*
 * Captures what GaussJordanHou.main prints by swapping System.out for a UTF-8 buffer, restoring
 * the real stream in finally even if main throws. It then reads the four coefficients from the a:
 * b: c: d: line and checks each against 1/3, 0, 2/3 and 1 within 1e-12.
 */
package com.quadabex.SpiritLevelCamera;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class GaussJordanHouTest {
	// The sample's first row has x=0, so its leading zero must be pivoted away.
	@Test
	public void mainSolvesItsSample() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			GaussJordanHou.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Fields are split by two spaces, and each \S+ takes one number up to the next space.
		Matcher m = Pattern.compile("a:(\\S+)  b:(\\S+)  c:(\\S+)  d:(\\S+)").matcher(buf.toString(StandardCharsets.UTF_8));
		assertTrue(m.find());
		double[] expected = {1.0 / 3, 0, 2.0 / 3, 1};
		for (int i = 0; i < 4; i++) assertEquals(expected[i], Double.parseDouble(m.group(i + 1)), 1e-12);
	}
}
