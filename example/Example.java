import com.google.gson.Gson;

import lml.jsonrpc.server.Executor;

/**
 * Registers a small calculator under "calc" and executes each argument as a JSON command.
 */
public class Example {

	public static class Calculator {
		public int add(int a, int b) {
			return a + b;
		}
	}

	public static void main(String[] args) {
		Executor executor = Executor.getInstance();
		executor.setGson(new Gson());
		executor.add("calc", new Calculator());
		for (String command : args) {
			try {
				System.out.println(executor.execute(command));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

}
