/*
 * Runs JSON requests against objects registered by name, using reflection. `add` registers a
 * target object, and `setGson` must be called before `execute`. `execute` parses the message and
 * looks up the target. It then asks `getMethod` for a public method with a matching name and
 * argument count. Each argument is coerced to the method's declared type through
 * `extractSingleParamValue`. The call's result is returned as a serialized `Response` of type
 * `DATA`.
 */
package lml.jsonrpc.server;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lml.jsonrpc.core.MessageJSONRPC;
import lml.jsonrpc.core.Parameters;
import lml.jsonrpc.core.Response;
import lml.jsonrpc.core.ResponseType;

public class Executor {

	/**
	 * Unset until `setGson` is called, and `execute` dereferences it immediately.
	 */
	private Gson gson; 
	private final Map<String, Object> classes = new HashMap<String, Object>();
	/**
	 * Eagerly built single instance, so every caller shares the same `classes` map.
	 */
	private static final Executor instance = new Executor();

	public static Executor getInstance() {
		return instance;
	}

	private Executor() {
	}

	public void add(String className, Object clazz) {
		// Registering under a name already in use replaces the earlier object.
		classes.put(className, clazz);
		Field[] fields = clazz.getClass().getFields();
		for (Field field : fields) {
			field.setAccessible(true);
		}
	}

	public String execute(String command) throws Exception {

		Response rep = new Response();

		// chargement du json vers l'objet
		MessageJSONRPC cmdMsg = gson.fromJson(command, MessageJSONRPC.class);

		// récupération des informations : classe, méthode et paramètres
		String clazzName = cmdMsg.getClassName();
		Object clazz = classes.get(clazzName);
		List<String> errorMsg = new ArrayList<String>();
		// Missing class or method fields are thrown as an `Exception` whose message is the error
		// JSON. An unknown method or too many arguments instead returns the error JSON as a normal
		// result.
		if (clazzName == null) {
			rep.setType(ResponseType.ERROR);
			errorMsg.add("missing field class");
			rep.setValue(errorMsg);
			throw new Exception(gson.toJson(rep));
		} else if (clazz == null) {
			rep.setType(ResponseType.ERROR);
			errorMsg.add("class : " + clazzName + " not found");
			rep.setValue(errorMsg);
			throw new Exception(gson.toJson(rep));
		}

		List<Parameters> params = cmdMsg.getParams();

		String methodName = cmdMsg.getMethod();
		if (methodName == null) {
			rep.setType(ResponseType.ERROR);
			errorMsg.add("missing field method");
			rep.setValue(errorMsg);
			throw new Exception(gson.toJson(rep));
		}

		// on récupère la méthode
		Method m = getMethod(clazz.getClass(), methodName, params);

		if (m != null) {
			// on invoque la méthode
			Object result = null;
			int index = 0;
			if (params != null) {

				// The size is safe to index `params` with, because `getMethod` only matches
				// methods whose parameter count equals `params.size()`.
				Object[] parameters = new Object[m.getParameterTypes().length];

				// on traite les paramètres : remplissage de la liste de
				// paramètres
				for (Class cl : m.getParameterTypes()) {

					if (cl.isEnum()) {
						// The JSON value must be a string naming a constant. For example, `"RED"`
						// becomes `Color.RED`. Any other name makes `valueOf` throw
						// `IllegalArgumentException`.
						parameters[index] = Enum.valueOf(cl, (String) params.get(index).getValue());
					} else {
						parameters[index] = params.get(index).getValue();
						if (parameters[index] instanceof String) {
							// ce n'est pas le bon type
							parameters[index] = extractSingleParamValue(cl, (String) parameters[index]);
						}
					}

					index++;
				}

				// At this point `index` equals the method's parameter count. Only zero to five
				// arguments are dispatched, and anything more yields an error response.
				switch (index) {
				case 0:
					result = m.invoke(clazz);
					break;
				case 1:
					result = m.invoke(clazz, parameters[0]);
					break;
				case 2:
					result = m.invoke(clazz, parameters[0], parameters[1]);
					break;
				case 3:
					result = m.invoke(clazz, parameters[0], parameters[1], parameters[2]);
					break;
				case 4:
					result = m.invoke(clazz, parameters[0], parameters[1], parameters[2], parameters[3]);
					break;
				case 5:
					result = m.invoke(clazz, parameters[0], parameters[1], parameters[2], parameters[3], parameters[4]);
					break;
				default:
					rep.setType(ResponseType.ERROR);
					errorMsg.add("number of argument is bad");
					rep.setValue(errorMsg);
					return gson.toJson(rep);
				}
			} else {
				// `params` being null matched only zero-argument methods in `getMethod`, so
				// calling with no arguments is consistent.
				result = m.invoke(clazz);
			}

			rep.setType(ResponseType.DATA);
			rep.setValue(result);
			return gson.toJson(rep);

		} else {
			rep.setType(ResponseType.ERROR);
			errorMsg.add("method : " + methodName + " not found");
			rep.setValue(errorMsg);
			return gson.toJson(rep);
		}
	}

	private Object extractSingleParamValue(Class cl, String str) throws ParseException {

		// Types not checked below, such as `String` itself, pass through unchanged.
		Object obj = str;
		
		
		// Dates must be in year-month-day form, and a parse failure propagates out of `execute` as
		// a `ParseException`.
		if (cl == Date.class) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			obj = sdf.parse(str);
		}
		if (cl == Integer.class | cl == int.class) {
			// For example, `cl == int.class` with `"42"` gives `Integer` 42, which `Method.invoke`
			// unboxes for a primitive parameter.
			obj = Integer.parseInt(str);
		}
		if (cl == Long.class | cl == long.class) {
			obj = Long.parseLong(str);
		}
		if (cl == Byte.class | cl == byte.class) {
			obj = Byte.parseByte(str);
		}
		if (cl == Short.class | cl == short.class) {
			obj = Short.parseShort(str);
		}
		if (cl == Character.class | cl == char.class) {
			// Keeps only the first character and throws on an empty string.
			obj = str.charAt(0);
		}
		if (cl == Double.class | cl == double.class) {
			obj = Double.parseDouble(str);
		}
		if (cl == Float.class | cl == float.class) {
			obj = Float.parseFloat(str);
		}
		if (cl == Boolean.class | cl == boolean.class) {
			// Any text other than a case-insensitive `"true"` becomes false.
			obj = Boolean.parseBoolean(str);
		}
		
		return obj;

	}

	private Method getMethod(Class clazz, String name, List<Parameters> params) {

		Method m = null; // on cherche la méthode
		Method[] methods = clazz.getMethods();
		int paramsCount = 0;
		if (params != null) {
			paramsCount = params.size();
		}
		boolean find = false;
		int index = 0;
		// Stops at the first match. Because `getMethods` returns methods in no particular order,
		// overloads with equal argument counts may resolve to either one.
		while (index < methods.length & !find) {
			String str = methods[index].getName();
			int count = methods[index].getParameterCount();
			// Excludes methods inherited from `Object`, such as `toString` or `getClass`, from
			// being called.
			boolean exposed = methods[index].getDeclaringClass() != Object.class;
			if (exposed & str.equals(name) & paramsCount == count) {
				m = methods[index];
				find = true;
			} else {
				index++;
			}
		}

		return m;

	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}

}
