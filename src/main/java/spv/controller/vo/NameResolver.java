/*
 * One resolver for each configured name server; the VO spectra window lists them by name and calls
 * resolve on a background thread.
 */
package spv.controller.vo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jsky.catalog.skycat.SkycatConfigEntry;

/**
 * A name server of the skycat configuration: resolves a target name to its J2000 position by
 * filling the entry's URL template (%id) and reading the "%J ra dec" line of the plain text reply.
 */
class NameResolver {
    private String name;
    private SkycatConfigEntry entry;

    NameResolver(String name, SkycatConfigEntry entry) {
	this.name = name;
	this.entry = entry;
    }

    // Shown in the resolver list of the window.
    public String toString() { return name; }

    /** Returns {ra, dec} in degrees. */
    double[] resolve(String target) throws IOException {
	// Spaces become +, so " M 31 " is sent as M+31, and every %id in the template is replaced.
	String id = URLEncoder.encode(target.trim(), StandardCharsets.UTF_8);
	URL url = new URL(entry.getURL().replace("%id", id));
	try(BufferedReader in = new BufferedReader(
		new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
	    String line;
	    while((line = in.readLine()) != null) {
		// The first %J line decides: "%J 10.6847 41.2690 = ..." gives {10.6847, 41.2690}, and
		// later lines are never read.
		if(!line.startsWith("%J ")) continue;
		String[] words = line.substring(3).trim().split("\\s+");
		try {
		    return new double[]{Double.parseDouble(words[0]), Double.parseDouble(words[1])};
		} catch(RuntimeException e) {
		    // A line with fewer than two words, or with a word that is not a number, fails here,
		    // so the caller only ever sees an IOException.
		    throw new IOException(name + ": cannot read the position in \"" + line + "\"");
		}
	    }
	}
	// Reached when the reply has no %J line at all.
	throw new IOException(name + ": " + target + " not found");
    }
}
