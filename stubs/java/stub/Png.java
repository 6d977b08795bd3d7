// Stand-in for the app's REST server (app/network/ApiService.kt), used by the Robolectric tests and
// the start command; never part of the app. Start it with StubServer.start().
// The CCTV snapshot and the stand-in plate reader: the plate travels in a PNG tEXt chunk "plate".
package stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final int SIZE = 16;

    private Png() {
    }

    /** A grey 16x16 RGB image carrying the plate in a tEXt chunk (none when plate is null). */
    static byte[] snapshot(String plate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(SIGNATURE);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(SIZE).putInt(SIZE).put(new byte[] {8, 2, 0, 0, 0}).array());
        if (plate != null) chunk(out, "tEXt", ("plate\0" + plate).getBytes(StandardCharsets.ISO_8859_1));
        byte[] pixels = new byte[SIZE * (1 + 3 * SIZE)]; // each row: filter byte 0, then RGB
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % (1 + 3 * SIZE) == 0 ? 0 : (byte) 0x80;
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(pixels);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The text of the tEXt chunk "plate", or null when the bytes are no PNG or carry none. */
    static String plate(byte[] png) {
        if (png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), SIGNATURE)) return null;
        ByteBuffer b = ByteBuffer.wrap(png, 8, png.length - 8);
        while (b.remaining() >= 12) {
            int length = b.getInt();
            String type = new String(png, b.position(), 4, StandardCharsets.US_ASCII);
            if (length < 0 || length > b.remaining() - 8) return null;
            String text = new String(png, b.position() + 4, length, StandardCharsets.ISO_8859_1);
            if (type.equals("tEXt") && text.startsWith("plate\0")) return text.substring(6);
            b.position(b.position() + 4 + length + 4);
        }
        return null;
    }
}
