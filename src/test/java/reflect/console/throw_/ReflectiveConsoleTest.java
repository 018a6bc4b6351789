/*
 * Drives ReflectiveConsole against FakeConsole, a plain object with writer, readLine and
 * readPassword methods, showing calls reach the target by method name. readChars(true) reads a
 * visible line, readChars(false) the password; an exception thrown by the target arrives two
 * causes deep inside UncheckedException. The final output check shows print adds no line break
 * while println adds the system separator.
 */
package reflect.console.throw_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.core.console.UncheckedException;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.junit.Test;

public class ReflectiveConsoleTest {

	public static class FakeConsole {
		final StringWriter out = new StringWriter();
		final PrintWriter writer = new PrintWriter(out);
		String line = "name";

		public PrintWriter writer() {
			return writer;
		}

		public String readLine() {
			return line;
		}

		public char[] readPassword() {
			throw new IllegalStateException("no tty");
		}
	}

	@Test
	public void readsAndWritesThroughTheTarget() throws Exception {
		FakeConsole fake = new FakeConsole();
		ConsoleIO console = new ReflectiveConsole(fake);
		console.print("Name: ");
		assertArrayEquals("name".toCharArray(), console.readChars(true));
		console.println("hi");
		console.print("Password: ");
		try {
			console.readChars(false);
			fail();
		} catch (UncheckedException e) {
			assertTrue(e.getCause().getCause() instanceof IllegalStateException);
		}
		assertEquals("Name: hi" + System.lineSeparator() + "Password: ", fake.out.toString());
	}
}
