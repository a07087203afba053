/*
 * Builds the list of SSAP servers and name resolvers for an SSAPDownloadController2. Entries come
 * from an XML node list parsed by the controller or from a VOTable registry read with the SAVOT
 * pull parser. Each title gets its waveband appended, and each server's index is its position in
 * the list. The server list belongs to the instance, and the constructor always loads the bundled
 * list and then the resolvers from a Skycat configuration resource. A server URL that cannot be
 * parsed is reported and skipped, and the rest of the load goes on.
 */
package spv.controller.vo;

import cds.savot.model.FieldSet;
import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTD;
import cds.savot.model.SavotTable;
import cds.savot.model.TDSet;
import cds.savot.model.TRSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jsky.catalog.skycat.SkycatCatalog;
import jsky.catalog.skycat.SkycatConfigEntry;
import jsky.catalog.skycat.SkycatConfigFile;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import spv.util.ExceptionHandler;
import spv.util.properties.SpvProperties;

class ServerHandler2 {
	
	/**
	 * Each reload assigns a new list instead of clearing this one, so a list returned earlier by
	 * getServers keeps its old entries.
	 */
	private List<SSAPServer2> servers;
	private List<NameResolver> resolvers = new ArrayList<NameResolver>();
	private SSAPDownloadController2 downloadController;

	ServerHandler2(SSAPDownloadController2 controller) throws IOException {
		downloadController = controller;
		servers = new ArrayList<SSAPServer2>();
		URL serverlist = this.getClass().getResource("/config/vo/ssap_servers.xml");
		buildServerList(serverlist);
		buildResolverList();
	}
	
	List<SSAPServer2> getServers() {return servers;}
	
	void getServers(URL serverlist) throws IOException {
		// The parser is chosen by URL text alone: a URL containing this substring is read as a
		// VOTable registry, and any other as a node list. Both paths replace this instance's list.
		if (serverlist.toString().contains("vor10")) {
			// Newer SSAP service registry
			getServersFromNewRegistry(serverlist);
		} else {
			// default ssap servers list
			buildServerList(serverlist);
		}
	}
	
	// use built-in SAVOT-parser
	private void getServersFromNewRegistry(URL serverlist) throws IOException {
		// A response whose content type is not VOTable or XML gives a null stream, and the method
		// fails with an IOException before any parsing.
		InputStream is = openStream(serverlist.openConnection());
		if (is == null) {
			throw new IOException("Invalid registry: not a VOTable or XML document.");
		}
		// FULL mode builds the whole table model before returning, which is why the stream can be
		// closed before the rows are read.
		SavotPullParser parser = new SavotPullParser(is, SavotPullEngine.FULL, "UTF-8");
		SavotResource resource = parser.getVOTable().getResources().getItemAt(0);
		is.close();
		if (resource == null) {
			throw new IOException("Invalid registry: no resource element found in resource set.");
		}
		if (resource.getTableCount() < 1) {
			throw new IOException("Invalid registry: no SSAP servers found.");
		}
		SavotTable table = resource.getTables().getItemAt(0);
		int nameIndex = -1;
		int titleIndex = -1;
		int wavebandIndex = -1;
		int accessURLIndex = -1;
		FieldSet fields = table.getFields();
		int count = fields.getItemCount();
		// Column names match case-insensitively, and if a name repeats, the later column wins.
		for (int i = 0; i < count; i++) {
			SavotField field = fields.getItemAt(i);
			String name = field.getName();
			if (name.equalsIgnoreCase("shortName")) {
				nameIndex = i;
			}
			if (name.equalsIgnoreCase("title")) {
				titleIndex  = i;
			}
			if (name.equalsIgnoreCase("waveband")) {
				wavebandIndex = i;
			}
			if (name.equalsIgnoreCase("accessURL")) {
				accessURLIndex = i;
			}
		}
		// All four columns are required. Because this check runs before the list is replaced, an
		// unusable registry leaves the previous server list in place.
		if (nameIndex < 0 || titleIndex < 0 || wavebandIndex < 0 || accessURLIndex < 0) {
			throw new IOException("Invalid registry: a shortName, title, waveband or accessURL column is missing.");
		}
		TRSet rows = table.getData().getTableData().getTRs();
		servers = new ArrayList<SSAPServer2>();
		for (int i = 0; i < rows.getItemCount(); i++) {
			TDSet cells = rows.getTDSet(i);
			// cell.getContent() returns the content of the current cell
			SavotTD cell = cells.getItemAt(nameIndex);
			String name = cell.getContent();
			cell = cells.getItemAt(titleIndex);
			String title = cell.getContent();
			cell = cells.getItemAt(wavebandIndex);
			String waveband = cell.getContent();
			cell = cells.getItemAt(accessURLIndex);
			String url = cell.getContent();
			// An empty waveband leaves the title unchanged; title "X" with waveband "Optical"
			// becomes "X (Optical)".
			if (waveband.length() > 0) {
				title += " " + "(" + waveband + ")";
			}
			try {
				// servers.size() is the next free position, so indices stay contiguous. If the
				// second of three rows has a malformed URL, that row is dropped and the other two
				// servers get indices 0 and 1.
				SSAPServer2 server = new SSAPServer2(name, title, url, downloadController, servers.size());
				servers.add(server);
			} catch (MalformedURLException e) {
				// The bad row is reported through the controller and skipped, and later rows still
				// load.
				downloadController.handleException(e);
			}		
		}				
	}
	
	List<NameResolver> getResolvers() {return resolvers;}
	
	/**
	 * Replaces the list with the entries of the given node list; a null node list leaves the new
	 * list empty.
	 */
	void buildServerList(URL serverlist) throws IOException {
		servers = new ArrayList<SSAPServer2>();
		List nodes = downloadController.initializeListFromURL(serverlist);
		if (nodes != null) {
			addToServerList(nodes);
			// Only a list URL without a host is followed by the user registry named by the
			// SSAPServers property. Its entries are appended after the first list's entries and
			// numbered on from them.
			if ((serverlist.getHost() == null) || (serverlist.getHost().length() == 0)) {
				try {
					URL userRegistry = new URL(SpvProperties.GetProperty("SSAPServers"));
					nodes = downloadController.initializeListFromURL(userRegistry);
					addToServerList(nodes);
				} catch (MalformedURLException e) {
					// the property may hold an invalid URL
				} catch (IOException e) {
					// An unreadable user registry is reported, and the bundled list stays.
					downloadController.handleException(e);
				}
			}
		}
	}
	
	/**
	 * Each node's children are scanned by tag name, case-insensitively. A missing shortname leaves
	 * the name null, and any other missing tag leaves an empty string.
	 */
	private void addToServerList(List nodes) {
		for (Object nodeObject : nodes) {
			String serverName = null;
			String serverTitle = "";
			String serverWaveband = "";
			String serviceURL = "";
			Node node = (Node)nodeObject;
			NodeList localNodes = node.getChildNodes();
			for (int i = 0; i < localNodes.getLength(); i++) {
				Node localNode = localNodes.item(i);
				String nodeName = localNode.getNodeName();
				if (nodeName.equalsIgnoreCase("shortname")) {
					// The text of the element is its text content, "" when empty. If a tag repeats,
					// its last value is kept.
					serverName = localNode.getTextContent();
				}
 				if (nodeName.equalsIgnoreCase("title")) {
 					serverTitle = localNode.getTextContent();
				}
 				if (nodeName.equalsIgnoreCase("CoveragesSpectral")) {
					serverWaveband = localNode.getTextContent();
				}
				if (nodeName.equalsIgnoreCase("serviceurl")) {
					serviceURL = localNode.getTextContent();
				}
			}
			// A non-empty waveband is appended to the title in parentheses, as in the registry
			// path.
			if (serverWaveband.length() > 0) {
				serverTitle += " " + "(" + serverWaveband + ")";
			}
			try {
				SSAPServer2 server = new SSAPServer2(serverName, serverTitle, serviceURL, downloadController, servers.size());
				servers.add(server);
			} catch (MalformedURLException e) {
				// Unlike the registry path, a malformed URL here is reported through the global
				// ExceptionHandler, not through the controller.
				ExceptionHandler.handleException(e);
			}		
		}
	}
		
	/**
	 * Each name server in the Skycat configuration becomes one resolver, keeping the catalog's
	 * name and config entry, in the file's order.
	 */
	private void buildResolverList() {
		URL url = this.getClass().getResource("/resources/skycat.cfg");
		SkycatConfigFile file = new SkycatConfigFile("Resolvers", url);
		List nameServers = file.getNameServers();
		Iterator iter = nameServers.iterator();
		while (iter.hasNext()) {
			SkycatCatalog catalog = (SkycatCatalog)iter.next();
			String name = catalog.getName();
			SkycatConfigEntry entry = catalog.getConfigEntry();
			NameResolver resolver = new NameResolver(name, entry);
			resolvers.add(resolver);
		}		
	}
	
	/**
	 * given a connection, open a stream if its content type
	 * is a votable or xml, else return null.
	 */
	private InputStream openStream(URLConnection connection) throws IOException {
		String contentType = connection.getContentType();
		// A connection that reports no content type gives null, which getServersFromNewRegistry
		// turns into an "invalid registry" IOException.
		if (contentType == null) return null;
		// Prefix matching lets parameters such as a charset follow the media type.
		if (contentType.startsWith("application/x-votable+xml") 
				|| contentType.startsWith("application/xml")
				|| contentType.startsWith("text/xml") 
				|| contentType.startsWith("txt/xml")) {
			return connection.getInputStream();
		} else {
			return null;
		}
	}		
}
