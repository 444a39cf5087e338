/*
 * Marks a Response as holding a result (DATA) or error messages (ERROR).
 */
package lml.jsonrpc.core;

public enum ResponseType {
	DATA, ERROR
}
