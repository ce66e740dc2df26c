package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadPostTest
{
    private HttpServer server;
    private String url;
    private String received;
    private String answer;
    private Host host;
    private String userfile;

    @Before
    public void startServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)
                    + exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        host = new Host();
        File file = File.createTempFile("art", ".png");
        Files.write(file.toPath(), new byte[] { 'P', 'N', 'G', 1, 2 });
        userfile = file.getPath();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private Map<Object, Object> upload(String to) throws Exception
    {
        host.call("uploadPost", to, "u-1", "3", "14", userfile, "my art");
        return host.event("uploadPostCompleted");
    }

    @Test
    public void theFormReachesTheServerAndItsAnswerComesBack() throws Exception
    {
        answer = "{\"result\":1,\"pub\":7}";
        Map<Object, Object> data = upload(url);
        assertEquals("success", data.get("status"));
        assertEquals(7.0, data.get("pub"));
        for (String part : new String[] { "name=\"uuid\"\r\n\r\nu-1\r\n", "name=\"cate_pk\"\r\n\r\n3\r\n", "name=\"sub_cate_pk\"\r\n\r\n14\r\n",
                "name=\"content\"\r\n\r\nmy art\r\n", "name=\"userfile\"; filename=", "PNG\u0001\u0002\r\n", "multipart/form-data; boundary=" })
            assertTrue(part, received.contains(part));
    }

    @Test
    public void aRefusedPostOrAnUnreachableServerFails() throws Exception
    {
        answer = "{\"result\":0}";
        assertEquals("fail", upload(url).get("status"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("fail", upload("http://127.0.0.1:" + closedPort + "/upload").get("status"));
    }
}
