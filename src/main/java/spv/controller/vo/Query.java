/*
 * Builds a first-family query from the server's base URL.
 */
package spv.controller.vo;

/** The SSAP query of a server of the first family. */
class Query extends Query2 {
    Query(SSAPServer server) { super(server.getURL()); }
}
