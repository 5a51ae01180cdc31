/*
 * Downloads a URL over HTTP into memory through one shared instance and reports progress as a
 * state code: 0 idle, 1 connecting, 2 reading, 3 data ready. fetch blocks the calling thread until
 * it finishes. Callers poll getState and collect the bytes with takeData, which sets the state
 * back to idle so a new fetch can start.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class DataFetcher
{
    private static DataFetcher instance = new DataFetcher();
    private volatile int state;
    private String url;
    private HttpConnection connection;
    private byte data[];                                                
    private volatile ByteArrayOutputStream buffer;
    private byte retries;

    private DataFetcher()
    {
        state = 0;
        url = "";
        connection = null;
        retries = 0;
        buffer = null;
    }

    public static DataFetcher getInstance()
    {
        return instance;
    }

    /**
     * Does nothing unless the state is idle, so unread data blocks new requests. A reply other
     * than 200 returns to idle without a retry. An exception closes the connection and calls fetch
     * again while the shared counter is below 3; the counter is reset only once it reaches 3.
     */
    public final void fetch(String url)
    {
        if (state == 0) {
            this.url = url;
            try {
                state = 1;
                connection = (HttpConnection) Connector.open(this.url);
                if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                    state = 2;
                    buffer = new ByteArrayOutputStream();
                    readData(connection.openInputStream());
                    state = 3;
                } else {
                    System.out.println("Not Connected");
                    state = 0;
                }
            } catch (Exception e) {
                System.out.println("Error in ConnectorThread.run = " + e + ", no of tries = " + retries);
                closeConnection();
                state = 0;
                if (retries < 3) {
                    retries++;
                    fetch(url);
                } else {
                    System.out.println("enough of trials in datafetcher");
                    retries = 0;
                }
            } finally {
                try {
                    closeConnection();
                } catch (Exception e) {
                    System.out.println("Error in ConnectorThread.run ... closing connection = " + e);
                }
            }
        }
    }

    private void closeConnection()
    {
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
            System.out.println("Error in ConnectorThread.run ... closing connection = " + e);
        }
        connection = null;
    }

    /**
     * Copies the stream into the buffer one byte at a time, then keeps a snapshot of it in data.
     * The stream is closed whether or not reading fails, and a failure is rethrown so that fetch
     * can retry.
     */
    private void readData(InputStream is) throws Exception
    {
        DataInputStream dis = new DataInputStream(is);
        int ch;

        try {
            while((ch = dis.read()) != -1)
                buffer.write(ch);

            data = buffer.toByteArray();
            buffer.close();
            state = 3;
        } catch (Exception e) {
            System.out.println("Error in ConnectorThread.getData(InputStream) = " + e);
            throw e;
        } finally {
            dis.close();
        }
    }

    /**
     * Gives the length of the array kept from the last successful download.
     */
    public final int getLength()
    {
        return data.length;
    }

    public final byte[] takeData()
    {
        state = 0;
        return data;
    }

    public final int getState()
    {
        return state;
    }
}
