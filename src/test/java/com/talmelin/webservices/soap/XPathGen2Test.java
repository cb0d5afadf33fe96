/*
 * Tests XPathGen2 on the shipped example, end to end, and tests its spreadsheet reader on its own.
 * The first test clears target/xsd, target/data and target/properties and copies the example
 * inputs in. It then runs main with no arguments and checks that the sample XML files, the two
 * properties files and the xlsx data source agree with one another. The second test writes the
 * same three rows into an xlsx workbook and an xls workbook, then reads two columns back as a map.
 */
package com.talmelin.webservices.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class XPathGen2Test {
	private static final String QUOTE_NS = "http://talmelin.com/quote";

	// The README's run: copy the example inputs into the directories that the shipped config names, then start
	@Test
	void mainWritesSchemasPropertiesAndDataSourceForTheExample() throws Exception {
		for (String dir : new String[] { "xsd", "data", "properties" }) {
			Path target = Paths.get("target", dir);
			if (Files.exists(target)) {
				try (Stream<Path> paths = Files.walk(target)) {
					// Reverse order deletes files before the directories that hold them, because
					// File.delete fails on a directory that still has entries; that failure only
					// returns false, so leftovers would go unnoticed.
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
		for (String dir : new String[] { "xsd", "data" }) {
			Path example = Paths.get("example", dir);
			try (Stream<Path> paths = Files.walk(example)) {
				for (Path path : (Iterable<Path>) paths::iterator) {
					// Files.walk gives the root first, and relativizing it gives an empty path, so
					// the target directory itself is created before its contents; Files.copy
					// throws if a target already exists, which is why the directories are cleared
					// above.
					Files.copy(path, Paths.get("target", dir).resolve(example.relativize(path).toString()));
				}
			}
		}

		XPathGen2.main(new String[0]);

		Path schemas = Paths.get("target/xsd/QuoteService");
		List<String> response = Files.readAllLines(schemas.resolve("res_GetQuote.xml"));
		assertTrue(String.join("\n", response).contains("GetQuoteResponse"));
		for (String line : response) {
			// Each line may hold neither a comment nor text between a start tag and an end tag, so
			// the sample values must be gone; the failing line is the assertion message.
			assertFalse(line.contains("<!--") || line.matches(".*>[^<]+</.*"), line);
		}
		assertFalse(Files.exists(schemas.resolve("req_GetQuote_init.xml")));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Namespace awareness is needed, or getElementsByTagNameNS would find no elements in the
		// quote namespace.
		Document request = factory.newDocumentBuilder().parse(schemas.resolve("req_GetQuote.xml").toFile());
		assertEquals(3, request.getElementsByTagNameNS(QUOTE_NS, "item").getLength());
		// The nested repeat is made first, so every item holds two options
		assertEquals(6, request.getElementsByTagNameNS(QUOTE_NS, "option").getLength());

		Properties reqProperties = load("target/properties/QuoteService/REQ_GetQuote.properties");
		// Keys join the path steps with underscores and keep the indexes; an attribute's value
		// joins with "@", so key GetQuote_item_id maps to //GetQuote/item@id.
		assertEquals("//GetQuote/item[2]", reqProperties.getProperty("GetQuote_item[2]"));
		assertEquals("//GetQuote/item[3]", reqProperties.getProperty("GetQuote_item[3]"));
		assertEquals("//GetQuote/item[3]/option[2]", reqProperties.getProperty("GetQuote_item[3]_option[2]"));
		assertEquals("//GetQuote/item@id", reqProperties.getProperty("GetQuote_item_id"));
		Properties resProperties = load("target/properties/QuoteService/RES_GetQuote.properties");
		// The response file must hold exactly these four keys; any extra key, such as an indexed
		// one, fails the test.
		assertEquals(Set.of("_GetQuoteResponse", "GetQuoteResponse_total", "GetQuoteResponse_currency", "_GetQuoteResponse_quoteId"), resProperties.stringPropertyNames());
		assertEquals("//GetQuoteResponse@quoteId", resProperties.getProperty("_GetQuoteResponse_quoteId"));

		try (Workbook dataSource = new XSSFWorkbook(new FileInputStream("target/data/QuoteService/GetQuote.xlsx"))) {
			Sheet data = dataSource.getSheet("DS_GetQuote");
			assertEquals("reqXPathVariable", data.getRow(0).getCell(0).getStringCellValue());
			Set<String> variables = new HashSet<String>();
			for (int i = 1; i <= data.getLastRowNum(); i++) {
				variables.add(data.getRow(i).getCell(0).getStringCellValue());
			}
			// Row 0 is the header, so reading starts at row 1; the comparison is between sets, so
			// a missing or extra name fails but a repeated row would not.
			assertEquals(reqProperties.stringPropertyNames(), variables);
			Row queries = dataSource.getSheet("Queries").getRow(0);
			// The Cell toString values are joined with spaces, so the header cells must be QS_ID,
			// Query and Variables; a missing cell would show as null.
			assertEquals("QS_ID Query Variables", queries.getCell(0) + " " + queries.getCell(1) + " " + queries.getCell(2));
		}
	}

	@Test
	void getDataFromGivenColumnsReadsXlsxAndXlsAndKeepsTheFirstValueOfAKey(@TempDir Path dir) throws Exception {
		String[][] rows = { { "reqXPath", "count" }, { "//GetQuote/item", "3" }, { "//GetQuote/item", "5" } };
		for (Workbook workbook : new Workbook[] { new XSSFWorkbook(), new HSSFWorkbook() }) {
			String file = dir.resolve(workbook instanceof XSSFWorkbook ? "book.xlsx" : "book.xls").toString();
			Sheet sheet = workbook.createSheet("REQ_GetQuote");
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				// The data goes in columns 1 and 2, and column 0 stays empty, so the reader must
				// use the given column indexes rather than the first columns.
				row.createCell(1).setCellValue(rows[i][0]);
				row.createCell(2).setCellValue(rows[i][1]);
			}
			try (OutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
			// The header row comes back as an entry, and for the repeated key the first value 3 is
			// kept, not 5.
			assertEquals(Map.of("reqXPath", "count", "//GetQuote/item", "3"), XPathGen2.getDataFromGivenColumns(file, "REQ_GetQuote", 1, 2));
		}
	}

	private static Properties load(String file) throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}
}
