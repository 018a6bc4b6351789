/*
 * Adapts any object that has writer, readLine and readPassword methods to ConsoleIO by calling
 * those methods through reflection.
 */
package reflect.console.throw_;

import app.core.console.UncheckedException;

import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * The reflective console.
 */
public class ReflectiveConsole implements ConsoleIO {

	public Object target;

	public PrintWriter writer;

	/**
	 * Fetches the writer once. getDeclaredMethod finds only methods declared by the target's own
	 * class, so inherited ones fail here with an exception.
	 */
	public ReflectiveConsole(Object target) throws Exception {
		this.target = target;
		Class<?> cl = target.getClass();
		Method writerMethod = cl.getDeclaredMethod("writer");
		writer = (PrintWriter) writerMethod.invoke(target);
	}

	@Override
	public void println(String message) {
		writer.println(message);
	}

	@Override
	public void print(String message) {
		writer.print(message);
	}

	/**
	 * Flushes first so pending prompts appear. Visible input uses readLine, with null kept as
	 * null; hidden input uses readPassword. Reflection errors are rethrown unchecked.
	 */
	@Override
	public char[] readChars(boolean visible) {
		try {
			writer.flush();
			if (visible) {
				String text = (String) target.getClass().getDeclaredMethod("readLine").invoke(target);
				return text != null ? text.toCharArray() : null;
			}
			return (char[]) target.getClass().getDeclaredMethod("readPassword").invoke(target);
		} catch (Exception e) {
			throw new UncheckedException(e);
		}
	}

}
