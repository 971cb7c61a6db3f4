// Placeholder-art writer for gen.py: draws solid blocks, some with one short word on them, into a
// palette PNG. Reads its orders from standard input, one a line:
//   png PATH WIDTH HEIGHT          starts a new image (transparent), written when the next starts or at the end
//   rect X Y W H R G B             a solid block
//   word X Y W H R G B TEXT...     a solid block with TEXT centred on it in white
// Run: java Gen.java < orders.txt (JDK only: AWT, ImageIO).
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class Gen {
    /**
     * Read once at the start of main; if the file is not there, Font.createFont throws and no
     * image is written.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
    static final int LEVELS = 4; // text edge shades between block and white

    static Font base;
    static String path;
    /**
     * Row-major: pixel (i, j) sits at j * width + i, and a fresh array is all zeros, which flush
     * maps to the transparent palette entry.
     */
    static int[] argb; // the image being drawn, 0 = transparent
    static int width, height;

    public static void main(String[] args) throws Exception {
        base = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 9 keeps a TEXT with spaces in f[8]: "word 0 0 40 20 10 20 30 GO NOW"
            // gives f[8] = "GO NOW". A blank line or an unknown order matches no branch and is
            // skipped.
            String[] f = line.trim().split("\\s+", 9);
            if (f[0].equals("png")) {
                // The previous image is written before path and argb are replaced.
                flush();
                path = f[1];
                width = Integer.parseInt(f[2]);
                height = Integer.parseInt(f[3]);
                argb = new int[width * height];
            } else if (f[0].equals("rect") || f[0].equals("word")) {
                int x = Integer.parseInt(f[1]), y = Integer.parseInt(f[2]);
                int w = Integer.parseInt(f[3]), h = Integer.parseInt(f[4]);
                // Packs an opaque ARGB value: R G B of 10 20 30 give 0xff0a141e.
                int rgb = 0xff000000 | Integer.parseInt(f[5]) << 16 | Integer.parseInt(f[6]) << 8 | Integer.parseInt(f[7]);
                // Blocks must lie inside the current image, and a png order must come first: there
                // is no clipping, so a block reaching past an edge throws or wraps onto the next
                // row.
                for (int j = y; j < y + h; j++) {
                    for (int i = x; i < x + w; i++) {
                        argb[j * width + i] = rgb;
                    }
                }
                // The word comes after the fill, so its mask is blended over the block's own
                // colour.
                if (f[0].equals("word")) {
                    word(x, y, w, h, rgb, f[8]);
                }
            }
        }
        // Writes the last image; with no png order at all, path is still null and nothing is
        // written.
        flush();
    }

    // The word is drawn as a coverage mask and blended into the block in a few steps, so the
    // image keeps a small palette.
    static void word(int x, int y, int w, int h, int rgb, String text) {
        BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = mask.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Starts at 14 or 55% of the block height, whichever is smaller: h = 20 gives 11.
        float size = Math.min(14f, h * 0.55f);
        FontMetrics fm;
        // Each pass sets the font, then lowers size by 0.5, until the text fits in w - 6 (3 px
        // each side) or size reaches 6; text still too wide is drawn anyway and may be cut at the
        // block edge.
        do {
            g.setFont(base.deriveFont(size));
            fm = g.getFontMetrics();
            size -= 0.5f;
        } while (fm.stringWidth(text) > w - 6 && size > 6f);
        g.setColor(Color.WHITE);
        // Centred horizontally; the baseline is placed so the ascent-plus-descent box is centred:
        // h = 20, ascent 10, descent 3 gives a baseline at 3 + 10 = 13.
        g.drawString(text, (w - fm.stringWidth(text)) / 2, (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
        g.dispose();
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // Coverage 0..255 is rounded to 0..LEVELS: 128 gives 2 (t = 0.5), and anything
                // below about 32 rounds to 0 and leaves the block colour.
                int a = Math.round((mask.getRaster().getSample(i, j, 0) / 255f) * LEVELS);
                if (a > 0) {
                    argb[(y + j) * width + x + i] = blend(rgb, a / (float) LEVELS);
                }
            }
        }
    }

    /**
     * Moves each channel towards 255 by t: r = 100, t = 0.5 gives 100 + 77.5, rounded to 178; t =
     * 1 gives pure white.
     */
    static int blend(int rgb, float t) {
        int r = (rgb >> 16) & 255, gr = (rgb >> 8) & 255, b = rgb & 255;
        return 0xff000000 | Math.round(r + (255 - r) * t) << 16 | Math.round(gr + (255 - gr) * t) << 8 | Math.round(b + (255 - b) * t);
    }

    static void flush() throws Exception {
        if (path == null) {
            return;
        }
        // Maps each colour to its palette index in first-seen order; 0 is put first so index 0 is
        // always the transparent entry.
        Map<Integer, Integer> index = new LinkedHashMap<>();
        index.put(0, 0);
        for (int c : argb) {
            index.putIfAbsent(c, index.size());
        }
        // An IndexColorModel holds at most 256 entries, so an image with more distinct colours
        // cannot be written this way.
        if (index.size() > 256) {
            throw new IllegalStateException(path + ": more than 256 colours");
        }
        int n = index.size();
        byte[] r = new byte[n], g = new byte[n], b = new byte[n], a = new byte[n];
        for (Map.Entry<Integer, Integer> e : index.entrySet()) {
            int c = e.getKey(), k = e.getValue();
            r[k] = (byte) (c >> 16);
            g[k] = (byte) (c >> 8);
            b[k] = (byte) c;
            // The top byte is the alpha: 0 for the transparent entry, 0xff for every drawn colour.
            a[k] = (byte) (c >>> 24);
        }
        // Bits per pixel follow the palette size: 3 colours give 2 bits, 17 give 8;
        // TYPE_BYTE_BINARY takes the 1-, 2- and 4-bit models, TYPE_BYTE_INDEXED the 8-bit one.
        int bits = n <= 2 ? 1 : n <= 4 ? 2 : n <= 16 ? 4 : 8;
        IndexColorModel cm = new IndexColorModel(bits, n, r, g, b, a);
        BufferedImage img = new BufferedImage(width, height, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, cm);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                img.getRaster().setSample(i, j, 0, index.get(argb[j * width + i]));
            }
        }
        File out = new File(path);
        // Creates any missing folders on the way to the output file.
        out.getParentFile().mkdirs();
        ImageIO.write(img, "png", out);
        // Cleared so that a later flush with no new png order writes nothing.
        path = null;
    }
}
