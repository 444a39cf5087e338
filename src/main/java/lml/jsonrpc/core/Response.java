package lml.jsonrpc.core;

/**
 * Answer to a command, written by Gson as {"type": ..., "value": ...}.
 */
public class Response {

	private ResponseType type;
	private Object value;

	public void setType(ResponseType type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
