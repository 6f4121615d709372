/*
 * Part of the stand-in server (see StandInServer): the TCP service the app keeps a long link to.
 * Framing is shared with the native-library stand-in (stubs/c/csimpletcp.c): u32 little-endian
 * length, u8 flags (bit0: RC4), then the app's packet: u16 sid, u16 cid, u32 composite (bit0: zlib
 * body with a u32 length in front), and one msgpack map. The register request 6144/105 is answered
 * with a key (each char sent shifted up by one, as the app expects); from then on both directions
 * are RC4-encrypted. Other sid/cid pairs go to the handlers the API parts register.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.type.Value;
import org.msgpack.unpacker.BufferUnpacker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class TcpLink {

    public interface Handler {
        void handle(Connection connection, JsonObject body) throws Exception;
    }

    /** One packet the app sent, as kept for a run to read back. */
    public static class Packet {
        public final int sid;
        public final int cid;
        public final JsonObject body;
        /** Whether it came RC4-encrypted. */
        public final boolean encrypted;

        Packet(int sid, int cid, JsonObject body, boolean encrypted) {
            this.sid = sid;
            this.cid = cid;
            this.body = body;
            this.encrypted = encrypted;
        }
    }

    private static final MessagePack MSGPACK = new MessagePack();

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    public final List<Packet> received = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    TcpLink() {
        on(6144, 105, new Handler() {
            @Override
            public void handle(Connection connection, JsonObject body) throws IOException {
                connection.attributes.put("sn", stringOf(body, "sn"));
                connection.attributes.put("udid", stringOf(body, "udid"));
                String key = connection.newKey();
                StringBuilder shifted = new StringBuilder();
                for (char c : key.toCharArray()) {
                    shifted.append((char) (c + 1));
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("result", 0);
                reply.addProperty("key", shifted.toString());
                connection.send(6144, 105, reply);
                connection.startRc4(key);
            }
        });
        on(6144, 5, new Handler() {
            @Override
            public void handle(Connection connection, JsonObject body) throws IOException {
                connection.send(6144, 5, new JsonObject());
            }
        });
    }

    /** Registers the handler of one request; sid and cid as the app writes them (shorts allowed). */
    public void on(int sid, int cid, Handler handler) {
        handlers.put(key(sid, cid), handler);
    }

    private static int key(int sid, int cid) {
        return ((sid & 0xffff) << 16) | (cid & 0xffff);
    }

    void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Connection connection = new Connection(serverSocket.accept());
                        connections.add(connection);
                        connection.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "standin-tcp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    void stop() throws IOException {
        serverSocket.close();
        for (Connection connection : connections) {
            connection.close();
        }
    }

    /** Sends one packet to every open connection for which the filter holds (null: all). */
    public void broadcast(int sid, int cid, JsonObject body, String attribute, Object value) throws IOException {
        for (Connection connection : connections) {
            if (attribute == null || value.equals(connection.attributes.get(attribute))) {
                connection.send(sid, cid, body);
            }
        }
    }

    /** A body's int at key, 0 when absent. */
    static int intOf(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsInt() : 0;
    }

    /** A body's string at key, "" when absent. */
    static String stringOf(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    /** A reply body with this result. */
    static JsonObject result(int result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return o;
    }

    /** Packets the app sent with this sid/cid, oldest first. */
    public List<JsonObject> received(int sid, int cid) {
        List<JsonObject> out = new ArrayList<>();
        for (Packet p : received) {
            if (p.sid == (sid & 0xffff) && p.cid == (cid & 0xffff)) {
                out.add(p.body);
            }
        }
        return out;
    }

    public class Connection {
        private final Socket socket;
        private final OutputStream out;
        /** What the handlers know about this connection: "sn", "udid", "uid", "roomId". */
        public final Map<String, Object> attributes = new ConcurrentHashMap<>();
        private Rc4 sendRc4;
        private Rc4 recvRc4;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void start() {
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            }, "standin-tcp-conn");
            reader.setDaemon(true);
            reader.start();
        }

        private void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[5];
                    in.readFully(head);
                    int length = ByteBuffer.wrap(head, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() - 1;
                    byte[] packet = new byte[length];
                    in.readFully(packet);
                    if ((head[4] & 1) != 0) {
                        recvRc4.apply(packet);
                    }
                    ByteBuffer buf = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
                    int sid = buf.getShort() & 0xffff;
                    int cid = buf.getShort() & 0xffff;
                    int composite = buf.getInt();
                    byte[] body;
                    if ((composite & 1) != 0) {
                        byte[] zipped = new byte[buf.getInt()];
                        buf.get(zipped);
                        body = inflate(zipped);
                    } else {
                        body = new byte[buf.remaining()];
                        buf.get(body);
                    }
                    JsonObject json = decode(body);
                    received.add(new Packet(sid, cid, json, (head[4] & 1) != 0));
                    Handler handler = handlers.get(key(sid, cid));
                    if (handler != null) {
                        try {
                            handler.handle(this, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                // the app closed the link
            } finally {
                connections.remove(this);
                close();
            }
        }

        String newKey() {
            Random random = new Random();
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                key.append((char) ('a' + random.nextInt(26)));
            }
            return key.toString();
        }

        synchronized void startRc4(String key) {
            sendRc4 = new Rc4(key.getBytes());
            recvRc4 = new Rc4(key.getBytes());
        }

        /** Sends one packet; bodies over 1024 bytes go zlib-compressed, as the app's own sender does. */
        public synchronized void send(int sid, int cid, JsonObject body) throws IOException {
            byte[] raw = encode(body);
            ByteBuffer packet;
            if (raw.length > 1024) {
                byte[] zipped = deflate(raw);
                packet = ByteBuffer.allocate(12 + zipped.length).order(ByteOrder.LITTLE_ENDIAN);
                packet.putShort((short) sid).putShort((short) cid).putInt(1).putInt(zipped.length).put(zipped);
            } else {
                packet = ByteBuffer.allocate(8 + raw.length).order(ByteOrder.LITTLE_ENDIAN);
                packet.putShort((short) sid).putShort((short) cid).putInt(0).put(raw);
            }
            byte[] bytes = packet.array();
            if (sendRc4 != null) {
                sendRc4.apply(bytes);
            }
            ByteBuffer frame = ByteBuffer.allocate(5 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(bytes.length + 1).put((byte) (sendRc4 != null ? 1 : 0)).put(bytes);
            out.write(frame.array());
            out.flush();
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    static final class Rc4 {
        private final int[] s = new int[256];
        private int i;
        private int j;

        Rc4(byte[] key) {
            for (int n = 0; n < 256; n++) {
                s[n] = n;
            }
            for (int n = 0, m = 0; n < 256; n++) {
                m = (m + s[n] + (key[n % key.length] & 0xff)) & 255;
                int t = s[n];
                s[n] = s[m];
                s[m] = t;
            }
        }

        void apply(byte[] buf) {
            for (int n = 0; n < buf.length; n++) {
                i = (i + 1) & 255;
                j = (j + s[i]) & 255;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                buf[n] ^= (byte) s[(s[i] + s[j]) & 255];
            }
        }
    }

    static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        return out.toByteArray();
    }

    static byte[] inflate(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }

    /** JSON to the legacy msgpack map the app reads: all-digit keys become integer keys. */
    static byte[] encode(JsonObject body) throws IOException {
        BufferPacker packer = MSGPACK.createBufferPacker();
        pack(packer, body);
        return packer.toByteArray();
    }

    private static void pack(BufferPacker packer, JsonElement e) throws IOException {
        if (e == null || e.isJsonNull()) {
            packer.writeNil();
        } else if (e.isJsonObject()) {
            packer.writeMapBegin(e.getAsJsonObject().size());
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                // as the app packs them: an all-digit key that fits an int goes as that int
                if (entry.getKey().matches("\\d+") && new BigInteger(entry.getKey()).bitLength() < 32) {
                    packer.write(Integer.parseInt(entry.getKey()));
                } else {
                    packer.write(entry.getKey());
                }
                pack(packer, entry.getValue());
            }
            packer.writeMapEnd();
        } else if (e.isJsonArray()) {
            packer.writeArrayBegin(e.getAsJsonArray().size());
            for (JsonElement item : e.getAsJsonArray()) {
                pack(packer, item);
            }
            packer.writeArrayEnd();
        } else {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                packer.write(p.getAsBoolean());
            } else if (p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) < 9e15) {
                    packer.write(p.getAsLong());
                } else {
                    packer.write(d);
                }
            } else {
                packer.write(p.getAsString());
            }
        }
    }

    static JsonObject decode(byte[] body) throws IOException {
        if (body.length == 0) {
            return new JsonObject();
        }
        BufferUnpacker unpacker = MSGPACK.createBufferUnpacker(body);
        JsonElement e = toJson(unpacker.readValue());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonElement toJson(Value v) {
        if (v.isNilValue()) {
            return JsonNull.INSTANCE;
        } else if (v.isRawValue()) {
            return new JsonPrimitive(v.asRawValue().getString());
        } else if (v.isBooleanValue()) {
            return new JsonPrimitive(v.asBooleanValue().getBoolean());
        } else if (v.isIntegerValue()) {
            return new JsonPrimitive(v.asIntegerValue().getLong());
        } else if (v.isFloatValue()) {
            return new JsonPrimitive(v.asFloatValue().getDouble());
        } else if (v.isArrayValue()) {
            JsonArray array = new JsonArray();
            for (Value item : v.asArrayValue()) {
                array.add(toJson(item));
            }
            return array;
        } else {
            JsonObject object = new JsonObject();
            for (Map.Entry<Value, Value> entry : v.asMapValue().entrySet()) {
                Value k = entry.getKey();
                object.add(k.isRawValue() ? k.asRawValue().getString() : k.toString(), toJson(entry.getValue()));
            }
            return object;
        }
    }
}
