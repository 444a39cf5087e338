/*
 * Tests the shared Executor by registering a Service under "svc" and comparing the JSON that
 * execute returns or throws. Commands and expected answers are written with single quotes and
 * turned into JSON before use. Because Executor.getInstance() is shared by every test, setUp sets
 * a fresh Gson and re-registers "svc" before each one, which undoes the "eve" replacement made in
 * addReplacesObjectOfSameName.
 */
package lml.jsonrpc.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import lml.jsonrpc.core.ResponseType;

public class ExecutorTest {

	public static class Service {
		private final String name;

		public Service(String name) {
			this.name = name;
		}

		public String name() {
			return name;
		}

		public String greet(String who) {
			return name + " greets " + who;
		}

		/**
		 * i + 1 is evaluated as an int before the string concatenation, so "41" gives "42 ..."
		 * rather than "411 ...".
		 */
		public String convert(int i, char c, boolean b, Date d, ResponseType t) {
			return i + 1 + " " + c + " " + b + " " + new SimpleDateFormat("yyyy-MM-dd").format(d) + " " + t;
		}

		public double half(double d) {
			return d / 2;
		}

		public void six(int a, int b, int c, int d, int e, int f) {
		}
	}

	@Before
	public void setUp() {
		Executor.getInstance().setGson(new Gson());
		Executor.getInstance().add("svc", new Service("bob"));
	}

	// JSON is written with ' for " to stay readable
	private static String json(String text) {
		return text.replace('\'', '"');
	}

	private static String run(String command) throws Exception {
		return Executor.getInstance().execute(json(command));
	}

	/**
	 * Returns the message of the exception thrown by execute; for the errors below, that message
	 * is itself an ERROR answer in JSON.
	 */
	private static String thrown(String command) {
		return assertThrows(Exception.class, () -> run(command)).getMessage();
	}

	@Test
	public void callsRegisteredMethod() throws Exception {
		assertEquals(json("{'type':'DATA','value':'bob greets ann'}"),
				run("{'class':'svc','method':'greet','params':[{'value':'ann'}]}"));
		assertEquals(json("{'type':'DATA','value':'bob'}"), run("{'class':'svc','method':'name'}"));
	}

	@Test
	public void convertsStringValues() throws Exception {
		// Each string value is converted to its parameter's type: "41" to 41, "xyz" to its first
		// char 'x', "TRUE" to true, the date text to a Date, and "ERROR" to the enum constant.
		assertEquals(json("{'type':'DATA','value':'42 x true 2024-02-29 ERROR'}"),
				run("{'class':'svc','method':'convert','params':[{'value':'41'},{'value':'xyz'},"
						+ "{'value':'TRUE'},{'value':'2024-02-29'},{'value':'ERROR'}]}"));
		// a JSON number is not converted: Gson's Double goes to the double parameter
		assertEquals(json("{'type':'DATA','value':1.5}"), run("{'class':'svc','method':'half','params':[{'value':3}]}"));
	}

	@Test
	public void answersErrors() throws Exception {
		// A missing or unregistered class, or a missing method field, makes execute throw instead
		// of returning an answer.
		assertEquals(json("{'type':'ERROR','value':['missing field class']}"), thrown("{'method':'name'}"));
		assertEquals(json("{'type':'ERROR','value':['class : nobody not found']}"),
				thrown("{'class':'nobody','method':'name'}"));
		assertEquals(json("{'type':'ERROR','value':['missing field method']}"), thrown("{'class':'svc'}"));

		// Unknown names, a wrong parameter count and inherited methods such as toString are
		// returned as an ERROR answer rather than thrown.
		assertEquals(json("{'type':'ERROR','value':['method : fly not found']}"), run("{'class':'svc','method':'fly'}"));
		assertEquals(json("{'type':'ERROR','value':['method : greet not found']}"), run("{'class':'svc','method':'greet'}"));
		assertEquals(json("{'type':'ERROR','value':['method : toString not found']}"),
				run("{'class':'svc','method':'toString','params':[]}"));
		// A call with six arguments is refused with this message even though the method exists.
		assertEquals(json("{'type':'ERROR','value':['number of argument is bad']}"),
				run("{'class':'svc','method':'six','params':[{'value':'1'},{'value':'2'},{'value':'3'},"
						+ "{'value':'4'},{'value':'5'},{'value':'6'}]}"));
	}

	@Test
	public void addReplacesObjectOfSameName() throws Exception {
		Executor.getInstance().add("svc", new Service("eve"));
		assertEquals(json("{'type':'DATA','value':'eve'}"), run("{'class':'svc','method':'name'}"));
	}

}
