/*
 * Output is by print and println, and input by readChars, which returns the typed line as a char
 * array.
 */
package reflect.console.throw_;

/**
 * Line-based console input and output.
 */
public interface ConsoleIO {

	void println(String message);

	void print(String message);

	/**
	 * Reads one line; when visible is false the typed characters are not echoed.
	 */
	char[] readChars(boolean visible);
}
