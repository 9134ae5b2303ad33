/*
 * Checks EpFileParser's paging cases on in-memory UTF-8 input.
 */
package net.beldalix.map20201001ff;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class EpFileParserTest {

	static ArrayList<String> parse(String text) throws Exception {
		return new EpFileParser(new ByteArrayInputStream(text.getBytes("UTF-8"))).parseEpFile();
	}

	@Test
	public void pagesEndAfterLastLineBreakOrAtLimit() throws Exception {
		// Each line is 600 chars but 1200 bytes. Pages count chars, and two lines do not fit in
		// 1000 chars, so each page holds exactly one line.
		String line = "é".repeat(599) + "\n";
		assertEquals(Arrays.asList(line, line, line), parse(line + line + line));
		String unbroken = "a".repeat(2500);
		assertEquals(Arrays.asList("a".repeat(1000), "a".repeat(1000), "a".repeat(500)), parse(unbroken));
		assertEquals(Arrays.asList(""), parse(""));
	}
}
