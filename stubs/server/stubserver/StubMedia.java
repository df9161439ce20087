// Stub API server: a working replacement of the app's HTTP API for tests and the start command.
// This file makes the media it serves (small real images, MP4, AAC and MP3 files, built in code)
// and parses multipart/form-data request bodies.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class StubMedia {
    private StubMedia() { }

    /** Builds the bytes of a media file from its name: the extension picks the format, the name the colours. */
    static byte[] make(String name) throws IOException {
        // The hue comes from the low 16 bits of the name's hash, so the same name always gives the
        // same colour, while saturation and brightness are fixed.
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.6f, 0.85f);
        // Without a dot, lastIndexOf gives -1, so ext is the whole lower-cased name and normally
        // hits the JPEG default.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp4": return mp4(c, 96, 160, 8, 8);
            case "aac": return aac(3);
            case "mp3": return mp3(3);
            case "png": return image(c, 128, 128, 0, "png");
            case "gif": return image(c, 90, 160, 0, "gif");
            default: return image(c, 180, 320, 0, "jpg");
        }
    }

    /** A plain picture: background colour, a lighter band whose place depends on frame. */
    static byte[] image(Color c, int w, int h, int frame, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.brighter().brighter());
        g.fillOval(w / 4, h / 3, w / 2, w / 2);
        g.setColor(c.darker());
        g.fillRect(0, (frame * 13) % h, w, h / 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, out)) throw new IOException("no ImageIO writer for " + format);
        return out.toByteArray();
    }

    /** An ISO-BMFF file (ftyp, moov, mdat) with one Motion-JPEG video track ("mp4v", object type 0x6C). */
    static byte[] mp4(Color c, int w, int h, int frames, int fps) throws IOException {
        List<byte[]> samples = new ArrayList<>();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            byte[] jpg = image(c, w, h, i, "jpg");
            samples.add(jpg);
            data.write(jpg);
        }
        int timescale = 1000, delta = timescale / fps, durationMs = frames * delta;
        byte[] ftyp = box("ftyp", cat(ascii("isom"), i32(512), ascii("isom"), ascii("iso2"), ascii("mp41")));
        byte[] moov = moov(samples, w, h, durationMs, delta, 0);
        // The first moov pass only measures its length, because the stco chunk offset must point
        // past ftyp, moov and the 8-byte mdat header to the first sample. The second pass has the
        // same length, since the offset is a fixed 4-byte field.
        moov = moov(samples, w, h, durationMs, delta, ftyp.length + moov.length + 8);
        return cat(ftyp, moov, box("mdat", data.toByteArray()));
    }

    private static byte[] moov(List<byte[]> samples, int w, int h, int dur, int delta, int chunkOffset) {
        byte[] matrix = cat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
        byte[] mvhd = full("mvhd", 0, 0, cat(i32(0), i32(0), i32(1000), i32(dur), i32(0x10000), i16(0x100), new byte[10],
                matrix, new byte[24], i32(2)));
        byte[] tkhd = full("tkhd", 0, 3, cat(i32(0), i32(0), i32(1), i32(0), i32(dur), new byte[8], i16(0), i16(0), i16(0),
                i16(0), matrix, i32(w << 16), i32(h << 16)));
        byte[] mdhd = full("mdhd", 0, 0, cat(i32(0), i32(0), i32(1000), i32(dur), i16(0x55C4), i16(0)));
        byte[] hdlr = full("hdlr", 0, 0, cat(i32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0")));
        byte[] vmhd = full("vmhd", 0, 1, new byte[8]);
        byte[] dinf = box("dinf", full("dref", 0, 0, cat(i32(1), full("url ", 0, 1, new byte[0]))));
        // ES descriptor: ES_ID 1; decoder config: object type 0x6C (JPEG), visual stream; SL config 2.
        byte[] dcd = cat(new byte[] {4, 13, 0x6C, 0x11}, new byte[3], i32(0), i32(0));
        byte[] esd = cat(new byte[] {3, (byte) (3 + dcd.length + 3)}, i16(1), new byte[] {0}, dcd, new byte[] {6, 1, 2});
        byte[] name = new byte[32];
        byte[] mp4v = box("mp4v", cat(new byte[6], i16(1), new byte[16], i16(w), i16(h), i32(0x480000), i32(0x480000),
                i32(0), i16(1), name, i16(0x18), i16(-1), full("esds", 0, 0, esd)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] s : samples) sizes.writeBytes(i32(s.length));
        byte[] stbl = box("stbl", cat(
                full("stsd", 0, 0, cat(i32(1), mp4v)),
                full("stts", 0, 0, cat(i32(1), i32(samples.size()), i32(delta))),
                full("stsc", 0, 0, cat(i32(1), i32(1), i32(samples.size()), i32(1))),
                full("stsz", 0, 0, cat(i32(0), i32(samples.size()), sizes.toByteArray())),
                full("stco", 0, 0, cat(i32(1), i32(chunkOffset)))));
        byte[] minf = box("minf", cat(vmhd, dinf, stbl));
        byte[] trak = box("trak", cat(tkhd, box("mdia", cat(mdhd, hdlr, minf))));
        return box("moov", cat(mvhd, trak));
    }

    /** ADTS AAC-LC, 44.1 kHz mono, silent frames (each a 4-byte raw block: empty SCE + END). */
    static byte[] aac(int seconds) {
        byte[] raw = {0x00, (byte) 0xC8, 0x00, 0x07};
        int len = 7 + raw.length;
        byte[] frame = cat(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3),
                (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC}, raw);
        // Three seconds give 3*44100/1024 = 132300/1024 = 129 frames after truncation, each frame
        // standing for 1024 samples.
        return repeat(frame, seconds * 44100 / 1024);
    }

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz mono, silent 417-byte frames. */
    static byte[] mp3(int seconds) {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        // Three seconds give 132300/1152 = 114 frames after truncation.
        return repeat(frame, seconds * 44100 / 1152);
    }

    // ---- multipart/form-data ----

    static final class Part {
        final String name, filename, contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Splits a multipart/form-data body into its parts (name, optional filename, bytes). */
    static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return parts;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter followed by two dashes is the closing boundary, so parsing ends there.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            // Math.max gives an empty part rather than an exception when dataEnd falls before the
            // start of the data.
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            String name = param(headers, "name"), filename = param(headers, "filename"), type = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            }
            // Parts whose Content-Disposition has no name parameter are dropped, but parsing goes
            // on with the next part.
            if (name != null) parts.add(new Part(name, filename, type, data));
            pos = next;
        }
        return parts;
    }

    private static String param(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- byte helpers ----

    private static byte[] box(String type, byte[] payload) {
        return cat(i32(8 + payload.length), ascii(type), payload);
    }

    private static byte[] full(String type, int version, int flags, byte[] payload) {
        return box(type, cat(i32((version << 24) | flags), payload));
    }

    private static byte[] i32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] i16(int v) {
        return ByteBuffer.allocate(2).putShort((short) v).array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    private static byte[] repeat(byte[] frame, int times) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < times; i++) out.writeBytes(frame);
        return out.toByteArray();
    }
}
