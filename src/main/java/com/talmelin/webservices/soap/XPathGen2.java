/*
 * Generates, for each chosen operation of a SOAP service, named XPath variables for its request
 * and response bodies and saves them as properties files and a spreadsheet. main reads a config
 * XML and has parseWSDL write blank sample responses through SoapUI. It has changeXMLSchema expand
 * a request template using repeat counts read from a spreadsheet. It then walks each message's
 * Body with generateXPathVariablesAndStoreInGlobalMap, which fills the two static ordered maps
 * through getXPath and xPathVariableConstructor. xPathWriter writes those maps out, and main
 * clears them before the next operation, so each output holds one operation's variables.
 */
package com.talmelin.webservices.soap;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlImporter;
import com.eviware.soapui.model.iface.Operation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathGen2 {
	/**
	 * Maps each request variable name to its XPath in registration order. It is static and shared,
	 * so it must be cleared after each operation is written; otherwise earlier names would be
	 * written again and would force numbered suffixes.
	 */
	public static LinkedHashMap<String, String> finalListOfReqXPathsPerOperation = new LinkedHashMap<String, String>();
	/**
	 * Same as the request map, but for response variables.
	 */
	public static LinkedHashMap<String, String> finalListOfResXPathsPerOperation = new LinkedHashMap<String, String>();
	/**
	 * Holds the last suffix number used for each base name. One counter serves both the request
	 * and response maps, and an entry is reset to 1 whenever its name is newly added to either
	 * map.
	 */
	public HashMap<String, Integer> variableCounter = new HashMap<String, Integer>();
	/**
	 * Set by main from the config and read by xPathWriter. workBookName is appended to it
	 * directly, so the configured value must end with a path separator.
	 */
	public static String propertiesDir = "";

	/**
	 * Imports the WSDL and, for the selected operations of its first interface, writes a blank
	 * sample request or response to req_<op>.xml or res_<op>.xml under xsdFilePath+serviceName. It
	 * returns the processed names in WSDL order. Existing output files are left as they are, but
	 * their names are still returned. An empty list comes back only when the first interface is
	 * null.
	 */
	private List<String> parseWSDL(String xsdFilePath,String wsdlUrl,String wsOperation,String serviceName,String schemaType,String operationsArr[]) throws Exception{
		String xsdComplFilePath = null;
		List<String> operationsList = new ArrayList<String>();
		// A non-empty first entry restricts processing to the listed names, and contains() then
		// needs an exact, case-sensitive match with the operation name.
		if(operationsArr.length>0 && operationsArr[0]!=""){
			operationsList = Arrays.asList(operationsArr);
		}
		WsdlProject project = new WsdlProject();
		// The path is joined without a separator, so xsdFilePath must end with one. mkdir creates
		// only the last level, so the parent directory must already exist.
		File file = new File(xsdFilePath+serviceName);//Location of the schema files
		if(file.exists()==false) {
			if (file.mkdir()) {
				System.out.println("Directory is created!");
			}
		}
		WsdlInterface[] wsdls = WsdlImporter.importWsdl(project, wsdlUrl);
		WsdlInterface wsdl = wsdls[0];
		List<String> operations = new ArrayList<String>();
		if (wsdl != null) {

			StringWriter writer = new StringWriter();
			
			for (Operation operation : wsdl.getAllOperations()) {
				WsdlOperation op = (WsdlOperation) operation;
				String opName = op.getName();
				// When no names were configured (a single empty entry), each operation name is
				// added, so every operation gets processed.
				if(operationsArr.length<=1 && operationsArr[0]==""){
					operationsList.add(opName);
				}
				if(operationsList.contains(opName)){
					operations.add(opName);			
					String xmlFile = "";
					if(schemaType.equals("Request"))
						xmlFile = op.createRequest(true);
					else
						xmlFile = op.createResponse(true);	
					writer.write(xmlFile);
					// main passes null here, and equalsIgnoreCase(null) is false, so its runs
					// always write temp1.xml, which is overwritten for each operation.
					if (opName != null && opName.equalsIgnoreCase(wsOperation)) {
						xsdComplFilePath = xsdFilePath+serviceName+"/temp.xml";
					} else {
						xsdComplFilePath = xsdFilePath+serviceName+"/temp1.xml";
					}
					String resultOutputFilePath = xsdFilePath+serviceName+"/";
					// The message round-trips through the temp file so it can be reread line by
					// line below. The StringWriter is emptied afterwards, so the next operation's
					// message does not append to this one.
					PrintWriter pwriter = new PrintWriter(xsdComplFilePath, "UTF-8");
					pwriter.println(writer);
					pwriter.close();
					writer.getBuffer().setLength(0);
					FileInputStream fstream = new FileInputStream(xsdComplFilePath);
					BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
					String strFilePath = "";
					if(schemaType.equals("Request"))
						strFilePath = resultOutputFilePath + "req_" + op.getName() + ".xml";
					else
						strFilePath = resultOutputFilePath + "res_" + op.getName() + ".xml";
					File fileObj = new File(strFilePath);
					// An existing output file is not replaced, so hand edits to it survive reruns.
					if (fileObj.exists() == false) {
						PrintWriter printwriter = new PrintWriter(strFilePath, "UTF-8");
						String strLine;
						while ((strLine = br.readLine()) != null) {
							// The dateTimeTagFormat attribute text is dropped. A '???' quoted
							// value becomes "{{gStrTransactionType}}", and ?XXX? becomes
							// {{gStrTransactionType}}.
							strLine = strLine.replaceAll("dateTimeTagFormat='xsd:strict'", "");
							strLine = strLine.replaceAll("\\'\\?\\?\\?\\'", "\"{{gStrTransactionType}}\"");
							strLine = strLine.replaceAll("\\?XXX\\?", "{{gStrTransactionType}}");
							// Greedily empties everything between the first > and the last </ on
							// the line, so <ns:id>?</ns:id> becomes <ns:id></ns:id>.
							strLine=strLine.replaceAll(">.*</", "></");
							// Any line containing a comment opener is dropped whole, including any
							// element written on the same line.
							if(!strLine.contains("<!--")){
								printwriter.println(strLine);
							}
						}
						fstream.close();
						printwriter.close();
						br.close();
					} else {
						System.out.println(schemaType+" schema for "+opName+" is alreday available!");
					}
				}
			}
			return operations;
			
			
		} else {
			List<String> emptyOperationsArray =  new ArrayList<String>();
			return emptyOperationsArray;
		}

	}

	/**
	 * Walks nList depth-first. Each element's children are handled by the recursive call before
	 * this level's element and attribute paths go to xPathVariableConstructor, so deeper variables
	 * are registered first. Every non-element node (whitespace text, comments) is removed from doc
	 * along the way. The same doc is returned, mutated.
	 */
	private Document generateXPathVariablesAndStoreInGlobalMap(NodeList nList, Document doc,String fileType) throws IOException {

		List<String> xPaths = new ArrayList<String>();
		int count = nList.getLength();
		int i = 0;
		// The node list is live: after a removal the next node moves to the same index
		while (i < count) {
			Node n = nList.item(i);
			String nodeXPath = getXPath(n);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				xPaths.add(nodeXPath);
				NodeList nListTemp = n.getChildNodes();
				doc = generateXPathVariablesAndStoreInGlobalMap(nListTemp, doc,fileType);

				Element el = (Element) n;
				NamedNodeMap attrNodeMap = el.getAttributes();
				ArrayList<String> attrMap = new ArrayList<String>();
				for (int s = 0; s < attrNodeMap.getLength(); s++) {
					attrMap.add(attrNodeMap.item(s).getNodeName());
				}
				// Iterate through the attribute names
				int numAttr = attrMap.size();
				String attributeName = "";
				for (int j = 0; j < numAttr; j++) {
					attributeName = attrMap.get(j);
					// Attribute paths append @name straight onto the element path with no slash,
					// e.g. //GetX/id@type. xPathVariableConstructor recognises them by that @.
					xPaths.add(nodeXPath+"@" + attributeName);
				}
				i++;
			} else {

				// The removal shrinks the live list, so i stays put and count drops instead.
				n.getParentNode().removeChild(n);
				count--;
			}
		}
		// Any fileType other than "Request" is registered as "Response".
		if (fileType.equals("Request")) {
			xPathVariableConstructor(xPaths, "Request");
		} else {
			xPathVariableConstructor(xPaths, "Response");
		}

		return doc;
	}

	/**
	 * Turns each path into a variable name by joining its last three '/' segments with '_', then
	 * stores it in the request or response map. getXPath paths begin with "//", so split yields
	 * two leading empty strings and short paths gain leading underscores. For example, //GetX/id
	 * splits to ["", "", "GetX", "id"] and gives _GetX_id, while //GetX gives __GetX. xPathWriter
	 * later strips one leading underscore.
	 */
	private void xPathVariableConstructor(List<String> xPaths,String fileType) {
		String variableName = "";
		String xPathStr = "";
		if (xPaths.size() > 0) {
			for (int xPathCount = 0; xPathCount < xPaths.size(); xPathCount++) {
				xPathStr = xPaths.get(xPathCount);
				if (xPathStr.contains("@")) {
					// For an attribute, the @ in the last segment becomes _, so //GetX/id@type
					// yields _GetX_id_type.
					variableName = xPathStr.split("/")[xPathStr.split("/").length - 1];
					variableName = variableName.replace("@", "_");
					if (xPathStr.split("/").length > 2) {						
						variableName = xPathStr.split("/")[xPathStr.split("/").length - 3] + "_"+ xPathStr.split("/")[xPathStr.split("/").length - 2]+"_" + variableName;
					}else if(xPathStr.split("/").length > 1){
						variableName = xPathStr.split("/")[xPathStr.split("/").length - 2]+"_" + variableName;
					}
				} else {
					if (xPathStr.split("/").length > 2) {
						variableName = xPathStr.split("/")[xPathStr.split("/").length - 3] + "_"+ xPathStr.split("/")[xPathStr.split("/").length - 2]+"_" + xPathStr.split("/")[xPathStr.split("/").length - 1];
					}else if(xPathStr.split("/").length > 1){
						variableName = xPathStr.split("/")[xPathStr.split("/").length - 3] + "_"+ xPathStr.split("/")[xPathStr.split("/").length - 2]+"_" + xPathStr.split("/")[xPathStr.split("/").length - 1];
					}
				}
				if(fileType.equals("Request"))
				{
					// On a repeated name, the counter is bumped and appended: a second
					// GetX_Item_id is stored as GetX_Item_id_2 and a third as GetX_Item_id_3,
					// while the first keeps the bare name.
					if(finalListOfReqXPathsPerOperation.containsKey(variableName))
					{
						System.out.println("Request VariableName:"+variableName+" already exists in Datasheet");
						variableCounter.put(variableName, variableCounter.get(variableName)+1);
						variableName = variableName+"_"+variableCounter.get(variableName);	
						finalListOfReqXPathsPerOperation.put(variableName, xPathStr);
					}else{
						variableCounter.put(variableName, 1);
						finalListOfReqXPathsPerOperation.put(variableName, xPathStr);
					}
				}else if(fileType.equals("Response")){
					if(finalListOfResXPathsPerOperation.containsKey(variableName))
					{
						System.out.println("Response VariableName:"+variableName+" already exists in Datasheet");
						variableCounter.put(variableName, variableCounter.get(variableName)+1);
						variableName = variableName+"_"+variableCounter.get(variableName);
						finalListOfResXPathsPerOperation.put(variableName, xPathStr);
					}else{
						variableCounter.put(variableName, 1);
						finalListOfResXPathsPerOperation.put(variableName, xPathStr);
					}
				}
			}
		}
	}

	/**
	 * Climbs to the document root or the first Body/Header ancestor, either of which yields "/",
	 * so a child of Body gets "//" plus its name. Prefixes are dropped, e.g. ns:Order becomes
	 * Order. A 1-based position is added only when earlier siblings share the full name, so a
	 * third <item> gives item[3], while the first stays plain even if more follow. The stop check
	 * compares literal prefixed names only.
	 */
	private String getXPath(Node node) {
		Node parent = node.getParentNode();
		String nodeName = node.getNodeName();
		int index = 1;
		if (parent == null || nodeName.equals("soapenv:Body")||nodeName.equals("soap:Body")||nodeName.equals("soap:Header")) {
			return "/";
		}
		Node temp = node.getPreviousSibling();
		while (temp != null) {
			if (temp.getNodeName().equals(nodeName)) {
				index++;
			}
			temp = temp.getPreviousSibling();
		}
		if (index == 1) {
			return getXPath(parent) + "/"+ node.getNodeName().substring(node.getNodeName().lastIndexOf(":") + 1);
		}
		return getXPath(parent) + "/"+ node.getNodeName().substring(node.getNodeName().lastIndexOf(":") + 1)+ "["+index+"]";
	}

	/**
	 * Writes one operation's output. The workbook gets a DS_ sheet listing request variable names
	 * under a fixed header row, plus a Queries sheet that holds only its header. REQ_ and RES_
	 * properties files map each name to its XPath. In main, workBookName is the service and
	 * workSheetName is the operation.
	 */
	private void xPathWriter(LinkedHashMap<String, String> reqdataMap,LinkedHashMap<String, String> resdataMap, String workBookName, String workSheetName, String path) throws IOException, URISyntaxException {
		final String queriesHdr[] = { "QS_ID", "Query", "Variables"};
		final String dataHdr[] = { "reqXPathVariable", "DS_01", "DS_02", "DS_03", "DS_04", "DS_05", "DS_06",
				"DS_07", "DS_08", "DS_09", "DS_10"};
		XSSFRow datarow = null;
		Cell datacell = null,querycell=null;
		XSSFWorkbook workbook = new XSSFWorkbook();
		// Capping the name at 25 characters keeps "DS_" plus the name within Excel's 31-character
		// sheet-name limit.
		int maxLength = (workSheetName.length() < 25) ? workSheetName.length() : 25;
		XSSFSheet dataSpreadsheet = workbook.createSheet("DS_" + workSheetName.substring(0,maxLength));
		XSSFSheet querySpreadsheet = workbook.createSheet("Queries");
		Set<Map.Entry<String, String>> set = reqdataMap.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		String variableName = "";
		int rowid = 0;
		datarow = dataSpreadsheet.createRow(rowid);
		for (int i = 0; i < dataHdr.length; i++) {
			datacell = datarow.createCell(i);
			datacell.setCellValue(dataHdr[i]);
		}
		XSSFRow queryrow = querySpreadsheet.createRow(rowid);
		for (int i = 0; i < queriesHdr.length; i++) {
			querycell = queryrow.createCell(i);
			querycell.setCellValue(queriesHdr[i]);
		}
		Map.Entry<String, String> me;
		Properties reqProp = new Properties();
		while (it.hasNext()) {
			rowid = rowid + 1;
			me = it.next();
			variableName = me.getKey();
			String  xPath = reqdataMap.get(variableName);
			// One leading underscore is stripped, so __GetX becomes _GetX. If two names become
			// equal this way, the later one wins in the properties file, but both still get
			// spreadsheet rows.
			reqProp.setProperty(variableName.startsWith("_") ? variableName.substring(1) : variableName,xPath);
			
			datarow = dataSpreadsheet.createRow(rowid);
			datacell = datarow.createCell(0);
			datacell.setCellValue(variableName.startsWith("_") ? variableName.substring(1) : variableName);

			
		}
		File propDir = new File(propertiesDir + workBookName);

		if (!propDir.exists()) {
			propDir.mkdirs();

		}
		
		File f = new File(propertiesDir + workBookName + "/" +"REQ_"+workSheetName+".properties");
		OutputStream out1 = new FileOutputStream(f);
		reqProp.store(out1, workSheetName + " Request property file");
		reqProp.clear();
		// Clearing the entry-set view empties reqdataMap itself, which here is the static request
		// map.
		set.clear();
		Set<Map.Entry<String, String>> resSet = resdataMap.entrySet();
		Iterator<Map.Entry<String, String>> resit = resSet.iterator();
		variableName = "";
		rowid = 0;
		Properties resProp = new Properties();
		// Response variables go only to the RES_ properties file; the spreadsheet lists request
		// names only.
		while (resit.hasNext()) {
			rowid = rowid + 1;
			me = resit.next();
			variableName = me.getKey();
			String  xPath = resdataMap.get(variableName);
			resProp.setProperty(variableName.startsWith("_") ? variableName.substring(1) : variableName,xPath);
		}
		File f1 = new File(propertiesDir + workBookName + "/" +"RES_"+workSheetName+".properties");
		OutputStream out2 = new FileOutputStream(f1);
		resProp.store(out2, workSheetName + " Response property file");
		resProp.clear();
		// Sizes each column that has a header cell.
		for (int i = 0; i < dataSpreadsheet.getRow(0).getLastCellNum(); i++) {
			dataSpreadsheet.autoSizeColumn(i);
		}
		try {
			File dir = new File(path + workBookName);
			if (!dir.exists()) {
				dir.mkdir();
			}
			Path filePath = Paths.get(path + workBookName + "/" + workSheetName + ".xlsx");
			// An existing workbook is kept, although both properties files above are rewritten on
			// every run.
			if (Files.notExists(filePath)) {
				FileOutputStream out = new FileOutputStream(
						new File(path + workBookName + "/" + workSheetName + ".xlsx"));
				workbook.write(out);
				out.close();
				System.out.println("Data source file for " + workSheetName + " has been generated");
			} else {
				System.out.println("Data source file for  " + workSheetName + " is alreday available");
			}
		} catch (FileAlreadyExistsException e) {
			System.out.println("File is already available");
		}			
	}
	
	/**
	 * Chooses XSSF for paths ending in xlsx and HSSF for those ending in xls, then returns the
	 * named sheet. Loading errors, including the non-Excel IllegalArgumentException, are caught
	 * and printed rather than passed to the caller.
	 */
	public static Sheet getSheet(String excelFilePath,String SheetName) {
		Workbook workBook = null;
		try {
			File f = new File(excelFilePath);
			FileInputStream inputStream = new FileInputStream(f);
			if (excelFilePath.endsWith("xlsx")) {
				workBook = new XSSFWorkbook(excelFilePath);
			} else if (excelFilePath.endsWith("xls")) {
				workBook = new HSSFWorkbook(inputStream);
			} else {
				inputStream.close();
				throw new IllegalArgumentException("The specified file " + excelFilePath + " is not Excel file");
			}
			inputStream.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return workBook.getSheet(SheetName);
	}
	
	/**
	 * Reads every row, header included, into a map from the trimmed, formatted text of column
	 * col1Index to that of col2Index (both 0-based). DataFormatter returns the text as Excel
	 * displays it. For a repeated key, the first row wins.
	 */
	public static HashMap<String, String> getDataFromGivenColumns(String excelFilePath,String worksheetName,int col1Index,int col2Index) throws IOException{
		HashMap<String, String> excelData = new HashMap<>();
		Sheet sheet = getSheet(excelFilePath, worksheetName);
		DataFormatter fmt = new DataFormatter();
		Iterator<Row> rows = sheet.rowIterator();
		String key = "";
		String value = "";
		while (rows.hasNext()) {
			Row row = rows.next();
			key = fmt.formatCellValue(row.getCell(col1Index)).trim();
			value = fmt.formatCellValue(row.getCell(col2Index)).trim();
			if(!excelData.containsKey(key)){
				excelData.put(key, value);
			}
			key = "";
			value = "";
		}
		System.out.println("Data read from excel " + excelData);
		return excelData;
	}
	
	/**
	 * Builds req_<operationName>.xml from req_<operationName>_init.xml by repeating elements.
	 * Column B of the REQ_ sheet in <dataSource>/<service>/<operationName>_init.xlsx holds XPaths,
	 * and column C holds repeat counts. After writing the result, it deletes the template and
	 * returns the new path even if the deletion fails. Any earlier failure is printed, and "" is
	 * returned.
	 */
	private static String changeXMLSchema(String schemaDir,String dataSource,String service,String operationName){
		try{
			
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			schemaDir = schemaDir + service+"/";
			Document doc = builder.parse(schemaDir + "req_"+operationName+"_init.xml");
			String dataPath = dataSource+"/"+service+"/"+operationName+"_init.xlsx";
			String final_path_schema = "";
			HashMap<String, String> data = new HashMap<String, String>();
			// Truncates the sheet name to 25 characters, matching the cap used in xPathWriter.
			int op_length=(operationName.length()<25)?operationName.length():25;
			data = getDataFromGivenColumns(dataPath,"REQ_"+operationName.substring(0,op_length),1,2);
			// Drops the header row's entry, whose column B text is reqXPath.
			data.remove("reqXPath");
			String key,value;
			// Orders keys longest first, so deeper paths are expanded before their ancestors, and
			// a cloned ancestor carries its expanded children. For example, //Op/Order/Item with
			// count 3, then //Op/Order with count 2, yields two Order elements with three Item
			// children each. Equal lengths fall back to string order, so distinct keys never
			// collide in the TreeMap.
			Map<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>() {	
				@Override
				public int compare(String s1, String s2) {
					if (s1.length() > s2.length()) {
			            return -1;
			        } else if (s1.length() < s2.length()) {
			            return 1;
			        } else {
			            return s1.compareTo(s2);
			        }				
				}
			});
			treeMap.putAll( data );
			Iterator<Map.Entry<String, String>> it = treeMap.entrySet().iterator();
			Map.Entry<String,String> p;
			while(it.hasNext()){
				p = it.next();
				value = p.getValue();
				key = p.getKey();
				// A blank count leaves that path untouched.
				if(!value.equals("")){
					XPathFactory xpathFact = XPathFactory.newInstance();
					XPath xPath =  xpathFact.newXPath();
					// The path is evaluated against the document element, with no namespace
					// context set.
					NodeList nodes = (NodeList) xPath.evaluate(key, 
					     doc.getDocumentElement(), XPathConstants.NODESET);
					// The count is parsed as a float and truncated, so "3", "3.0" and "3.7" all
					// mean 3, and 1 or less adds nothing. Copies of the first match are appended
					// count-1 times at the end of its parent, after any other children.
					int count = (int)Float.parseFloat(value);
					Node n;
					for(int i=0;i<count-1;i++){
						n = nodes.item(0).getParentNode();
						n.appendChild(nodes.item(0).cloneNode(true));
					}
				}
			}
			TransformerFactory tf = TransformerFactory.newInstance();			
			Transformer transformer = tf.newTransformer();
			// The written request has no XML declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			String output = writer.getBuffer().toString();		

			final_path_schema =  schemaDir+"req_"+operationName + ".xml";
			BufferedWriter out = new BufferedWriter(new FileWriter(final_path_schema));
			try {
				out.write(output);
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				out.close();
			}
			try{
			// Deleting the template means a rerun for this operation needs a fresh _init.xml.
			Files.delete(Paths.get(schemaDir+"req_"+operationName + "_init.xml"));
			System.out.println("Deletion successful.");
			return final_path_schema;
			}catch(Exception e){
				System.out.println("Unable to delete file");
				e.printStackTrace();
				return final_path_schema;	        
			}				
		}catch(Exception e){
			System.out.println(e);
		}	
		return "";
	}
	
	/**
	 * Locates config.xml under ../XPathGenerator/config, resolved from the parent of the
	 * code-source location, and drives the whole generation from it.
	 */
	public static void main(String[] args) throws Exception {
		String wsdlUrl = "";
		String dataSrcDir = "";
		String serviceName = "";
		String operationsStr = "";
		String xsdDefPath = "";

		XPathGen2 xPathGenObj = new XPathGen2();
		
		CodeSource codeSource = XPathGen2.class.getProtectionDomain().getCodeSource();
	    File jarFile = new File(codeSource.getLocation().toURI().getPath());
	    String jarDir = jarFile.getParentFile().getPath();
		
		String configFile = jarDir+"/../XPathGenerator/config/config.xml";

		System.out.println("Reading config file located at " + configFile);
		File fXmlFile = new File(configFile);
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(fXmlFile);
		doc.getDocumentElement().normalize();
		NodeList nList = doc.getElementsByTagName("configData");

		// Each configData element overwrites the values, so the last one wins, and each must
		// contain all six child tags.
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) nNode;
				wsdlUrl = eElement.getElementsByTagName("WSDLUrl").item(0).getTextContent();
				dataSrcDir = eElement.getElementsByTagName("DataSourceDirectory").item(0).getTextContent();
				propertiesDir = eElement.getElementsByTagName("PropertyDirectory").item(0).getTextContent();
				serviceName = eElement.getElementsByTagName("ServiceName").item(0).getTextContent();
				operationsStr = eElement.getElementsByTagName("Operations").item(0).getTextContent();
				xsdDefPath = eElement.getElementsByTagName("XSDDirectory").item(0).getTextContent();
			}
		}
		List<String> operations = new ArrayList<String>();
		List<String> tempOperations = new ArrayList<String>();
		List<String> operationsToProcess = new ArrayList<String>();
		// Names are split on commas without trimming, so surrounding spaces stay. An empty
		// Operations value gives [""], which selects every operation.
		String operationsArr[] = operationsStr.split(",");
		
		// Only response samples are generated here; each request comes from changeXMLSchema below.
		operations = xPathGenObj.parseWSDL(xsdDefPath, wsdlUrl, null, serviceName,"Response",operationsArr);
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		
		// Keeps the configured order and matches names case-insensitively. If nothing matches,
		// every operation parseWSDL returned is processed.
		for(int j=0;j<operationsArr.length;j++){
			for(int i=0;i<operations.size();i++){
				if(operations.get(i).equalsIgnoreCase(operationsArr[j])){
					operationsToProcess.add(operations.get(i));
					break;
				}
			}
		}
		if(operationsToProcess.size()>0){
			tempOperations = operationsToProcess;
		}else{
			tempOperations = operations;
		}
		int op = 0;
		String reqSchemaXML = null;
		while(op<tempOperations.size()){
			String operationNm = tempOperations.get(op);
			reqSchemaXML = changeXMLSchema(xsdDefPath, dataSrcDir, serviceName,operationNm);
			String resSchemaXML = xsdDefPath + serviceName+ "/" + "res_" + operationNm + ".xml";
			Document reqXmlDoc = docBuilder.parse(reqSchemaXML);
			Node node;
			// The default parser is not namespace-aware, so tags match with their literal
			// prefixes, and only the soapenv: and soap: Body elements are found.
			if(reqXmlDoc.getElementsByTagName("soapenv:Body").item(0)!=null){
				node = reqXmlDoc.getElementsByTagName("soapenv:Body").item(0);	
			}else{
				node = reqXmlDoc.getElementsByTagName("soap:Body").item(0);
			}
			NodeList nodeList = node.getChildNodes();	
			// The returned document is not needed; only the filled static maps are used.
			xPathGenObj.generateXPathVariablesAndStoreInGlobalMap(nodeList, reqXmlDoc,"Request");		
			Document resXmlDoc = docBuilder.parse(resSchemaXML);
			if(resXmlDoc.getElementsByTagName("soapenv:Body").item(0)!=null){
				node = resXmlDoc.getElementsByTagName("soapenv:Body").item(0);	
			}else{
				node = resXmlDoc.getElementsByTagName("soap:Body").item(0);
			}
			nodeList = node.getChildNodes();
			xPathGenObj.generateXPathVariablesAndStoreInGlobalMap(nodeList, resXmlDoc, "Response");						
			// Output goes under dataSrcDir+serviceName, which is joined without a separator.
			xPathGenObj.xPathWriter(finalListOfReqXPathsPerOperation,finalListOfResXPathsPerOperation, serviceName,operationNm, dataSrcDir);
			// The request map is already emptied inside xPathWriter; clearing both here keeps the
			// next operation from inheriting names.
			finalListOfReqXPathsPerOperation.clear();
			finalListOfResXPathsPerOperation.clear();
			op=op+1;
		}
		
		System.out.println("Task completed!!");
	}

}
