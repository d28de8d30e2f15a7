/*
 * Performs one HTTP exchange over HttpURLConnection and reports the outcome to a ResponseListener.
 * The caller sets a listener, then runs execute either on its own thread through startBlocking or
 * on another thread through run. execute sends a POST when there is a body and a GET otherwise,
 * stores the status in resCode and the body in response, and calls the listener at the end on
 * every path. On failure, response becomes "ERROR", resCode stays -11 if no status was read, and
 * the exception is appended to a log file on external storage.
 */
package com.valnovio.gsharpaudition.network;

import android.os.Environment;
import android.util.Log;

import com.valnovio.gsharpaudition.utils.AppUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpRequest implements Runnable
{

    String url;
    /**
     * Every entry is copied onto the connection as a request property, in both the POST and the
     * GET branch.
     */
    Hashtable headers;
    /**
     * Holds the body only after a 200 reply; a non-200 status or an exception sets it to "ERROR".
     */
    String response = "";
    /**
     * -11 marks that no status was received. It survives only when the exchange fails before
     * getResponseCode returns.
     */
    int resCode = -11;
    String requestData = null;
    int reqId;
    /**
     * A non-null value selects the POST branch. The String constructor always sets it, so only a
     * null array passed to the byte[] constructor leads to a GET.
     */
    byte[] requestBody = null;

    ResponseListener listener;
    private boolean blocking = false;
    String filename;
    String stateLabel = "";
    String uuid = "";

    /**
     * data must be non-null, because getBytes is called on it directly. The bytes use the platform
     * default charset, which is UTF-8 on Android.
     */
    public HttpRequest(String url, String data, String filename, int reqId)
    {
        this.url = url;
        requestData = data;
        requestBody = data.getBytes();
        this.reqId = reqId;
        this.filename = filename;
        headers = new Hashtable();
    }

    /**
     * Stores the array reference as given, so a null array makes execute send a GET.
     */
    public HttpRequest(String url, byte[] requestData, String filename, int reqId)
    {
        this.url = url;
        requestBody = requestData;
        this.reqId = reqId;
        this.filename = filename;
        headers = new Hashtable();
    }

    public String getURL()
    {
        return url;
    }

    public String getFilename()
    {
        return filename;
    }

    public int getReqID()
    {
        return reqId;
    }

    public String getResponse()
    {
        return response;
    }

    public int getResCode()
    {
        return resCode;
    }

    public void setListener(ResponseListener listener)
    {
        this.listener = listener;
    }

    /**
     * Runs execute on the calling thread, so the listener has already fired by the time this
     * returns.
     */
    public void startBlocking()
    {
        stateLabel = "Blocking state: ";
        execute();
    }

    /**
     * Lets the request run on a Thread or an executor; the listener then fires on that thread, not
     * the caller's.
     */
    @Override
    public void run()
    {
        execute();
    }

    public void execute()
    {
        try
            {
                // The URL is encoded before it is parsed and stored back in url, so getURL returns
                // the encoded form afterwards.
                url = AppUtils.encodeQueryParams(url);
                URL javaURL = new URL(url);
                System.out.print("Connection start\n");

                // openConnection does not connect yet, so every property set below takes effect.
                // Once getOutputStream or getResponseCode runs, the headers can no longer change.
                HttpURLConnection conn = (HttpURLConnection) javaURL.openConnection();

                try
                    {
                        if (requestBody != null)
                            {
                                conn.setDoInput(true);
                                conn.setDoOutput(true);
                                conn.setUseCaches(true);
                                conn.setRequestMethod("POST");
                                // Both timeouts are 60000 ms, which is 60 seconds each for
                                // connecting and for reading. The GET branch sets neither, so GETs
                                // use the connection's defaults.
                                conn.setConnectTimeout(60000);
                                conn.setReadTimeout(60000);

                                // Set request headers
                                Enumeration keys = headers.keys();
                                while (keys.hasMoreElements())
                                    {
                                        String key = (String) keys.nextElement();
                                        conn.setRequestProperty(key, (String) headers.get(key));
                                    }

                                conn.setRequestProperty("Connection", "close");
                                // The length comes straight from the body, so a 1024-byte body
                                // sends Content-Length 1024.
                                conn.setRequestProperty("Content-Length", "" + requestBody.length);



                                OutputStream out = conn.getOutputStream();
                                try
                                    {
                                        out.write(requestBody);
                                        out.close();
                                    } finally
                                    {
                                        // This close runs even when write throws, so the stream is
                                        // released either way. An IOException from it is logged
                                        // and not rethrown.
                                        try
                                            {
                                                out.close();
                                                System.out.print("Data Sent\n");
                                            } catch (IOException e)
                                            {
                                                e.printStackTrace();
                                                logCrash(e);
                                            }
                                    }
                            } else
                            {
                                conn.setRequestMethod("GET");

                                Enumeration keys = headers.keys();
                                while (keys.hasMoreElements())
                                    {
                                        String key = (String) keys.nextElement();
                                        conn.setRequestProperty(key, (String) headers.get(key));
                                    }
                            }

                        Log.i("Request Method", " j" + conn.getRequestMethod());
                        // Finishes sending the request and reads the status line. A connection
                        // failure throws here and goes to the catch below, leaving resCode at -11.
                        resCode = conn.getResponseCode();
                        // 200 OK
                        System.out.print("resCodeRecieved\n");
                        if (resCode == HttpURLConnection.HTTP_OK)
                            {
                                InputStream in = conn.getInputStream();
                                System.out.print("InputStreamEstablished\n");
                                try
                                    {
                                        ByteArrayOutputStream sbRes = new ByteArrayOutputStream();

                                        int rc;
                                        byte[] respData = new byte[1024];

                                        // Reads in 1024-byte chunks until read returns -1; a
                                        // 2500-byte body arrives as 1024, 1024 and 452.
                                        while ((rc = in.read(respData)) > 0)
                                            {
                                                sbRes.write(respData, 0, rc);
                                            }

                                        // Decodes the collected bytes with the platform default
                                        // charset.
                                        response = sbRes.toString();

                                        in.close();
                                    } finally
                                    {
                                        try
                                            {
                                                in.close();
                                            } catch (IOException e)
                                            {
                                                e.printStackTrace();
                                            }
                                    }
                            } else
                            {
                                // Any status other than 200, including other 2xx codes such as
                                // 201, skips reading the body.
                                response = "ERROR";
                            }
                    } catch (Exception ex)
                    {
                        response = "ERROR";
                        ex.printStackTrace();
                        logCrash(ex);
                    } finally
                    {
                        // The finally block disconnects and notifies on success and failure alike.
                        // Because of this, a listener must be set before execute runs, or this
                        // line throws.
                        conn.disconnect();
                        listener.onRequestComplete(this);
                    }
            } catch (Exception e)
            {
                e.printStackTrace();
                logCrash(e);
                response = "ERROR";
                listener.onRequestComplete(this);
            }
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    /**
     * Appends a short header and the exception's stack trace to SafeGuard_CrashReport.log in a
     * SafeGuard directory on external storage. The directory and file are created when missing.
     * Append mode keeps earlier reports, and any IOException here is only printed.
     */
    public void logCrash(Throwable e)
    {

        String errorReport = e.toString() + "\n";
        String logTxt = "Report From CallHelper.java" + "\n";
        logTxt += "---------------------------------------" + "\n";
        logTxt += errorReport;
        String crashFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SafeGuard";
        File fileDir = new File(crashFileDir);
        fileDir.mkdirs();
        crashFileDir += "/" + "SafeGuard_CrashReport.log";
        File f = new File(crashFileDir);
        if (!f.exists())
            {
                try
                    {
                        f.createNewFile();
                    } catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
            }
        try
            {
                BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
                buf.append(logTxt);
                buf.newLine();
                // The PrintWriter writes straight into buf, so the close below flushes the header
                // and the trace to the file together.
                e.printStackTrace(new PrintWriter(buf));
                buf.close();
            } catch (IOException e1)
            {

                e1.printStackTrace();
            }

    }
}
