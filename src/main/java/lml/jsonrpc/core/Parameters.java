package lml.jsonrpc.core;

/**
 * One parameter of a command: {"value": ...}, kept as Gson decoded it.
 */
public class Parameters {

	private Object value;

	public Object getValue() {
		return value;
	}

}
