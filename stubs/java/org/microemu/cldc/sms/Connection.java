/*
 * Stand-in for the phone's SMS network, which cannot be had here.
 * MicroEmulator's Connector opens org.microemu.cldc.<protocol>.Connection, so every
 * "sms://" URL of the program reaches this class.
 *   sms://<number>  sends: each message is recorded in SENT and printed with its number.
 *   sms://:<port>   receive() waits for a message to that port; close() ends a waiting
 *                   receive() with an IOException.
 * A billing number never answers by itself: only deliver(), called by a test, puts a
 * message on a port.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** every message sent, as {number, text} */
    public static final Vector SENT = new Vector();

    /** waiting messages by port */
    private static final Hashtable INBOX = new Hashtable();

    /** ports that a connection listens on */
    private static final Vector OPEN_PORTS = new Vector();

    private String number;
    private String port;
    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String target = name.substring("sms://".length());
        Connection c = new Connection();
        if (target.startsWith(":")) {
            c.port = target.substring(1);
            synchronized (INBOX) {
                if (OPEN_PORTS.contains(c.port)) {
                    throw new IOException("port in use: " + c.port);
                }
                OPEN_PORTS.addElement(c.port);
            }
        } else {
            c.number = target;
        }
        return c;
    }

    /** puts a message from the given number on a port, as the network would */
    public static void deliver(String port, String from, String text) {
        synchronized (INBOX) {
            inbox(port).addElement(new Sms(from, text));
            INBOX.notifyAll();
        }
    }

    private static Vector inbox(String port) {
        Vector v = (Vector) INBOX.get(port);
        if (v == null) {
            v = new Vector();
            INBOX.put(port, v);
        }
        return v;
    }

    public Message newMessage(String type) {
        return new Sms(number, "");
    }

    public void send(Message msg) throws IOException {
        if (closed || number == null) {
            throw new IOException("not a sending connection");
        }
        String text = ((TextMessage) msg).getPayloadText();
        synchronized (SENT) {
            SENT.addElement(new String[] {number, text});
            SENT.notifyAll();
        }
        System.out.println("SMS to " + number + ": " + text);
    }

    public Message receive() throws IOException {
        if (port == null) {
            throw new IOException("not a receiving connection");
        }
        synchronized (INBOX) {
            Vector v = inbox(port);
            while (!closed && v.isEmpty()) {
                try {
                    INBOX.wait();
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
            if (closed) {
                throw new IOException("connection closed");
            }
            Message m = (Message) v.elementAt(0);
            v.removeElementAt(0);
            return m;
        }
    }

    public void close() {
        synchronized (INBOX) {
            if (!closed && port != null) {
                OPEN_PORTS.removeElement(port);
            }
            closed = true;
            INBOX.notifyAll();
        }
    }

    private static final class Sms implements TextMessage {
        private final String address;
        private String text;

        Sms(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
