// Stand-in for the game server's image service: a tiny PNG encoder (RGB, no AWT) that draws team
// flags, item/badge/avatar icons and territory shapes served under /files/... and territories/{id}/png.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    static final int[] PALETTE = {0xD32F2F, 0x1976D2, 0x388E3C, 0xFBC02D, 0x7B1FA2, 0xF57C00, 0x0097A7, 0x5D4037,
            0xFFFFFF, 0x212121, 0xC2185B, 0x689F38};

    private Png() {
    }

    static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16 & 255);
                        z.write(c >> 8 & 255);
                        z.write(c & 255);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Flag number n: three vertical stripes picked from the palette. */
    static byte[] flag(int n) {
        int w = 90, h = 60;
        int[] px = new int[w * h];
        int[] c = {PALETTE[n % 12], PALETTE[(n / 12 + n + 1) % 12], PALETTE[(n * 7 + 3) % 12]};
        for (int i = 0; i < px.length; i++)
            px[i] = c[(i % w) * 3 / w];
        return encode(w, h, px);
    }

    /** A square icon in a colour taken from the name, with a white centre dot. */
    static byte[] icon(String name) {
        int s = 64, colour = PALETTE[Math.abs(name.hashCode()) % 8];
        int[] px = new int[s * s];
        for (int i = 0; i < px.length; i++) {
            int dx = i % s - s / 2, dy = i / s - s / 2;
            px[i] = dx * dx + dy * dy < 100 ? 0xFFFFFF : colour;
        }
        return encode(s, s, px);
    }

    /** The territory ring filled with its team colour on a light background, 256 px square. */
    static byte[] territory(List<double[]> ring, int colour) {
        int s = 256;
        double[] b = Geo.bounds(ring);
        double span = Math.max(b[2] - b[0], b[3] - b[1]) * 1.2, cx = (b[0] + b[2]) / 2, cy = (b[1] + b[3]) / 2;
        int[] px = new int[s * s];
        for (int y = 0; y < s; y++)
            for (int x = 0; x < s; x++) {
                double[] p = {cx + (x + 0.5 - s / 2.0) / s * span, cy - (y + 0.5 - s / 2.0) / s * span};
                px[y * s + x] = Geo.contains(ring, p) ? colour : 0xEEEEEE;
            }
        return encode(s, s, px);
    }
}
