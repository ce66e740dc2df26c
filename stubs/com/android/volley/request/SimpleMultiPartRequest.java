// Stand-in for the volleyplus fork of Volley (not served on any registry here): a multipart/form-data POST of string fields and
// files, whose answer is the body as a string.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMultiPartRequest extends Request<String>
{
    private final String boundary = "volley" + System.nanoTime();
    private final Response.Listener<String> listener;
    private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
    private final Map<String, String> files = new LinkedHashMap<String, String>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addStringParam(String name, String value)
    {
        stringParams.put(name, value);
    }

    public void addFile(String name, String filePath)
    {
        files.put(name, filePath);
    }

    @Override
    public String getBodyContentType()
    {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : stringParams.entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            File f = new File(file.getValue());
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            body.write(Files.readAllBytes(f.toPath()));
            write(body, "\r\n");
        }
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s)
    {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected void deliverResponse(byte[] body)
    {
        listener.onResponse(new String(body, StandardCharsets.UTF_8));
    }
}
