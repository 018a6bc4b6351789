/*
 * Turns an account server's answer into one number, taking the error code it names when that code
 * parses and the HTTP status otherwise.
 */
package app.account.server;

import org.apache.http.HttpResponse;

public class ResultParser {

    /**
     * The number of the error code an account server answers with ("USS-0103" gives 103), or the
     * HTTP status when the answer names no code.
     */
    public static int parseResultCode(HttpResponse response) {
        // Kept as the fallback for an answer that names no code or an unparsable one.
        int status = response.getStatusLine().getStatusCode();
        String code = TicketParser.parseCodeResponse(response);
        if (code == null) {
            return status;
        }
        try {
            // Parses what follows the first '-': "USS-0103" gives "0103", then 103. With no '-',
            // indexOf gives -1, so the whole code is parsed and "404" gives 404.
            return Integer.parseInt(code.substring(code.indexOf('-') + 1));
        } catch (NumberFormatException e) {
            return status;
        }
    }
}
