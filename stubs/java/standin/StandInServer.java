/*
 * Stand-in server: one JDK HttpServer on 127.0.0.1 and a free port that serves every outside service the
 * project calls, one handler per service, each in its own file of this package (the README names each).
 */
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    public final CertificationServer certification = new CertificationServer();
    public final PayServer pay = new PayServer();
    public final AccountServer accountServer = new AccountServer();
    public final AdServer ads = new AdServer();
    public final BallServer ball = new BallServer();
    public final AasServer aas = new AasServer();

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(executor);
        handle("/addr/", new AddressServer());
        handle("/game-ms-user-core/api/realname/", certification);
        handle("/mobile_", pay);
        handle("/authen/", accountServer);
        handle("/accounts/", accountServer);
        handle("/adword/", ads);
        handle("/game-ms-user-core/api/ball/", ball);
        handle("/aas/", aas);
    }

    /** Serves the handler under the path prefix (for example "/aas/"). */
    public StandInServer handle(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
        return this;
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    /** The server's base URL, ending in a slash: http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }
}
