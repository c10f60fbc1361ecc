/*
 * Stand-in for the app's backend: the media the local server (BackendServer) serves in place of
 * the clip's uploads. Photos are solid-colour PNGs; the video is a one-second MP4 (H.264 baseline,
 * one 16x16 frame of plain colour shown ten times) that it builds byte by byte.
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class BackendMedia {
    static final int SMARTPHONE_WIDTH = 480, SMARTPHONE_HEIGHT = 360, HD_WIDTH = 640, HD_HEIGHT = 480, THUMB_SIZE = 160;

    static int[] size(String render) {
        if ("g1_thumb_square".equals(render)) {
            return new int[]{THUMB_SIZE, THUMB_SIZE};
        }
        if ("g1_smartphone".equals(render)) {
            return new int[]{SMARTPHONE_WIDTH, SMARTPHONE_HEIGHT};
        }
        return new int[]{HD_WIDTH, HD_HEIGHT};
    }

    static byte[] png(String colour, int width, int height) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- MP4 ----

    private static final int FRAMES = 10, FRAME_MS = 100, SIDE = 16;

    /** Writes bits most significant first, with Exp-Golomb codes as H.264 uses them. */
    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current, count;

        Bits u(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(0, length - 1);
            return u(value + 1, length);
        }

        Bits se(int value) {
            return ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        Bits align() {
            while (count != 0) {
                u(0, 1);
            }
            return this;
        }

        /** rbsp_trailing_bits, then the NAL unit with its header and emulation prevention bytes. */
        byte[] nal(int header) {
            u(1, 1);
            align();
            byte[] rbsp = out.toByteArray();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte b : rbsp) {
                if (zeros >= 2 && (b & 0xff) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    private static byte[] sps() {
        return new Bits().u(66, 8).u(0xC0, 8).u(10, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1)
                .ue(SIDE / 16 - 1).ue(SIDE / 16 - 1).u(1, 1).u(1, 1).u(0, 1).u(0, 1).nal(0x67);
    }

    private static byte[] pps() {
        return new Bits().ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2)
                .se(0).se(0).se(0).u(0, 1).u(0, 1).u(0, 1).nal(0x68);
    }

    /** An IDR picture of one I_PCM macroblock in the colour. */
    private static byte[] idr(Color colour) {
        int r = colour.getRed(), g = colour.getGreen(), b = colour.getBlue();
        int y = clip(16 + (65 * r + 129 * g + 25 * b) / 256);
        int cb = clip(128 + (-37 * r - 74 * g + 112 * b) / 256);
        int cr = clip(128 + (112 * r - 94 * g - 18 * b) / 256);
        Bits bits = new Bits().ue(0).ue(7).ue(0).u(0, 4).ue(0).u(0, 1).u(0, 1).se(0);
        bits.ue(25).align();
        for (int i = 0; i < 256; i++) {
            bits.u(y, 8);
        }
        for (int i = 0; i < 64; i++) {
            bits.u(cb, 8);
        }
        for (int i = 0; i < 64; i++) {
            bits.u(cr, 8);
        }
        return bits.nal(0x65);
    }

    /** A P picture that skips its macroblock, repeating the picture before. */
    private static byte[] skip(int frameNum) {
        return new Bits().ue(0).ue(5).ue(0).u(frameNum, 4).u(0, 1).u(0, 1).u(0, 1).se(0).ue(SIDE * SIDE / 256).nal(0x41);
    }

    private static int clip(int value) {
        // PCM samples are kept above 0, as older decoders reject a zero sample.
        return Math.max(1, Math.min(255, value));
    }

    private static class Box {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final String type;

        Box(String type) {
            this.type = type;
        }

        Box i32(long... values) {
            for (long value : values) {
                out.write((int) (value >> 24));
                out.write((int) (value >> 16));
                out.write((int) (value >> 8));
                out.write((int) value);
            }
            return this;
        }

        Box i16(int... values) {
            for (int value : values) {
                out.write(value >> 8);
                out.write(value);
            }
            return this;
        }

        Box i8(int... values) {
            for (int value : values) {
                out.write(value);
            }
            return this;
        }

        Box raw(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        Box add(Box child) {
            return raw(child.bytes());
        }

        Box text(String value) {
            return raw(value.getBytes(java.nio.charset.Charset.forName("US-ASCII")));
        }

        byte[] bytes() {
            byte[] body = out.toByteArray();
            Box box = new Box(null);
            box.i32(body.length + 8).text(type).raw(body);
            return box.out.toByteArray();
        }
    }

    private static final long[] MATRIX = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};

    static byte[] mp4(String colour) {
        byte[] sps = sps();
        byte[] pps = pps();
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        Box sizes = new Box("stsz").i32(0, 0, FRAMES);
        for (int i = 0; i < FRAMES; i++) {
            byte[] nal = i == 0 ? idr(Color.decode(colour)) : skip(i);
            Box sample = new Box(null).i32(nal.length).raw(nal);
            samples.write(sample.out.toByteArray(), 0, sample.out.size());
            sizes.i32(nal.length + 4);
        }
        byte[] ftyp = new Box("ftyp").text("isom").i32(512).text("isomiso2avc1mp41").bytes();
        byte[] mdat = new Box("mdat").raw(samples.toByteArray()).bytes();
        int duration = FRAMES * FRAME_MS;

        Box avcC = new Box("avcC").i8(1, 66, 0xC0, 10, 0xFF, 0xE1).i16(sps.length).raw(sps).i8(1).i16(pps.length).raw(pps);
        Box avc1 = new Box("avc1").i8(0, 0, 0, 0, 0, 0).i16(1, 0, 0).i32(0, 0, 0).i16(SIDE, SIDE).i32(0x00480000, 0x00480000, 0)
                .i16(1).raw(new byte[32]).i16(0x0018, 0xFFFF).add(avcC);
        Box stbl = new Box("stbl")
                .add(new Box("stsd").i32(0, 1).add(avc1))
                .add(new Box("stts").i32(0, 1, FRAMES, FRAME_MS))
                .add(new Box("stss").i32(0, 1, 1))
                .add(new Box("stsc").i32(0, 1, 1, FRAMES, 1))
                .add(sizes)
                .add(new Box("stco").i32(0, 1, ftyp.length + 8));
        Box minf = new Box("minf")
                .add(new Box("vmhd").i32(1).i16(0, 0, 0, 0))
                .add(new Box("dinf").add(new Box("dref").i32(0, 1).add(new Box("url ").i32(1))))
                .add(stbl);
        Box mdia = new Box("mdia")
                .add(new Box("mdhd").i32(0, 0, 0, 1000, duration).i16(0x55C4, 0))
                .add(new Box("hdlr").i32(0, 0).text("vide").i32(0, 0, 0).text("VideoHandler").i8(0))
                .add(minf);
        Box trak = new Box("trak")
                .add(new Box("tkhd").i32(3, 0, 0, 1, 0, duration, 0, 0).i16(0, 0, 0, 0).i32(MATRIX).i32(SIDE << 16, SIDE << 16))
                .add(mdia);
        Box moov = new Box("moov")
                .add(new Box("mvhd").i32(0, 0, 0, 1000, duration, 0x00010000).i16(0x0100, 0).i32(0, 0).i32(MATRIX).i32(0, 0, 0, 0, 0, 0, 2))
                .add(trak);
        Box file = new Box(null).raw(ftyp).raw(mdat).add(moov);
        return file.out.toByteArray();
    }
}
