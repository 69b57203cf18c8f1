/*
 * Part of the stand-in server (see StubServer): the protobuf wire format, read and written by field number, for the
 * consent server's binary messages (schemas: the consent library's .proto files). No generated classes are needed.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes and encodes protobuf wire-format messages by field number. Reader splits a byte array
 * into Field records in their original order, and its accessors pick the last field with a given
 * number. Writer appends varint keys and values to an in-memory buffer, which toByteArray returns.
 */
final class Proto {
    private Proto() {
    }

    /** One field as read: a varint (wire type 0), a fixed number (1, 5) or length-delimited bytes (2). */
    static final class Field {
        final int number;
        final int wire;
        final long value;
        final byte[] bytes;

        Field(int number, int wire, long value, byte[] bytes) {
            this.number = number;
            this.wire = wire;
            this.value = value;
            this.bytes = bytes;
        }
    }

    static final class Reader {
        final List<Field> fields = new ArrayList<>();

        Reader(byte[] data) {
            int[] pos = {0};
            while (pos[0] < data.length) {
                long key = varint(data, pos);
                int number = (int) (key >>> 3);
                int wire = (int) (key & 7);
                switch (wire) {
                    case 0:
                        fields.add(new Field(number, wire, varint(data, pos), null));
                        break;
                    case 1:
                        fields.add(new Field(number, wire, fixed(data, pos, 8), null));
                        break;
                    case 5:
                        fields.add(new Field(number, wire, fixed(data, pos, 4), null));
                        break;
                    case 2: {
                        int len = (int) varint(data, pos);
                        if (len < 0 || pos[0] + len > data.length) throw new IllegalArgumentException("truncated protobuf field " + number);
                        byte[] b = new byte[len];
                        System.arraycopy(data, pos[0], b, 0, len);
                        pos[0] += len;
                        fields.add(new Field(number, wire, 0, b));
                        break;
                    }
                    // Group wire types 3 and 4 throw here, whereas protobuf parsers accept them.
                    default:
                        throw new IllegalArgumentException("unsupported protobuf wire type " + wire);
                }
            }
        }

        private static long varint(byte[] d, int[] pos) {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos[0] >= d.length) throw new IllegalArgumentException("truncated protobuf varint");
                byte b = d[pos[0]++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) return result;
            }
            throw new IllegalArgumentException("malformed protobuf varint");
        }

        private static long fixed(byte[] d, int[] pos, int n) {
            if (pos[0] + n > d.length) throw new IllegalArgumentException("truncated protobuf fixed field");
            long v = 0;
            for (int i = 0; i < n; i++) v |= (long) (d[pos[0]++] & 0xff) << (8 * i);
            return v;
        }

        private Field last(int number) {
            Field f = null;
            for (Field x : fields) if (x.number == number) f = x;
            return f;
        }

        String string(int number) {
            Field f = last(number);
            return f == null || f.bytes == null ? "" : new String(f.bytes, StandardCharsets.UTF_8);
        }

        long number(int number) {
            Field f = last(number);
            return f == null ? 0 : f.value;
        }

        boolean bool(int number) {
            return number(number) != 0;
        }

        /**
         * Only the last occurrence is parsed here, whereas protobuf merges every occurrence of a
         * singular embedded message field.
         */
        Reader message(int number) {
            Field f = last(number);
            return f == null || f.bytes == null ? null : new Reader(f.bytes);
        }

        /** A map field: each entry is a message with key = 1 and value = 2 (read here as text or as a number). */
        Map<String, Field> map(int number) {
            Map<String, Field> out = new LinkedHashMap<>();
            for (Field f : fields) {
                if (f.number != number || f.bytes == null) continue;
                Reader entry = new Reader(f.bytes);
                Field k = entry.last(1);
                String key = k == null ? "" : k.bytes != null ? new String(k.bytes, StandardCharsets.UTF_8) : String.valueOf(k.value);
                Field v = entry.last(2);
                out.put(key, v == null ? new Field(2, 0, 0, null) : v);
            }
            return out;
        }
    }

    static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        private void raw(long v) {
            while ((v & ~0x7fL) != 0) {
                out.write((int) ((v & 0x7f) | 0x80));
                v >>>= 7;
            }
            out.write((int) v);
        }

        private void key(int number, int wire) {
            raw(((long) number << 3) | wire);
        }

        Writer number(int number, long v) {
            if (v != 0) {
                key(number, 0);
                raw(v);
            }
            return this;
        }

        Writer bool(int number, boolean v) {
            return number(number, v ? 1 : 0);
        }

        Writer bytes(int number, byte[] b) {
            key(number, 2);
            raw(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        Writer string(int number, String s) {
            if (s != null && !s.isEmpty()) bytes(number, s.getBytes(StandardCharsets.UTF_8));
            return this;
        }

        Writer message(int number, Writer m) {
            return bytes(number, m.toByteArray());
        }

        Writer packed(int number, List<Long> values) {
            if (values.isEmpty()) return this;
            Writer w = new Writer();
            for (long v : values) w.raw(v);
            return bytes(number, w.toByteArray());
        }

        Writer stringMap(int number, Map<String, String> map) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                message(number, new Writer().string(1, e.getKey()).string(2, e.getValue()));
            }
            return this;
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
