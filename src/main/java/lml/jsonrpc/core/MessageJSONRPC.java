package lml.jsonrpc.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Command read by Gson: {"class": name, "method": name, "params": [{"value": ...}, ...]}.
 */
public class MessageJSONRPC {

	@SerializedName("class")
	private String className;
	private String method;
	private List<Parameters> params;

	public String getClassName() {
		return className;
	}

	public String getMethod() {
		return method;
	}

	public List<Parameters> getParams() {
		return params;
	}

}
