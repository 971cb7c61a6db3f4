/*
 * Checks AztecWriter in two ways. The natural-size matrix is square and, redrawn as an image,
 * decodes back to the input text with the ZXing reader. A requested size yields a matrix of
 * exactly that size, and any format other than AZTEC is refused.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

public class AztecWriterTest {

    @Test
    public void encodesAStringThatReadsBackFromAScaledMatrix() throws Exception {
        // A width and height of 0 ask for the natural size, one cell per module.
        BitMatrix natural = new AztecWriter().encode("STAGE 12", BarcodeFormat.AZTEC, 0, 0);
        assertEquals(natural.getWidth(), natural.getHeight());

        // asked for 100x80: whole multiple min(100/n, 80/n), centred in exactly that size
        BitMatrix scaled = new AztecWriter().encode("STAGE 12", BarcodeFormat.AZTEC, 100, 80);
        assertEquals(100, scaled.getWidth());
        assertEquals(80, scaled.getHeight());

        // Draws each module as a 4x4 block inside an 8-pixel white quiet zone so the reader can
        // locate the symbol. A 15-module code becomes 76 pixels square.
        int n = natural.getWidth(), margin = 8, size = n * 4 + 2 * margin;
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFFFFFFFF;
        for (int y = 0; y < n * 4; y++)
            for (int x = 0; x < n * 4; x++)
                if (natural.get(x / 4, y / 4)) pixels[(y + margin) * size + x + margin] = 0xFF000000;
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)));
        assertEquals("STAGE 12", new AztecReader().decode(image).getText());
    }

    @Test
    public void refusesOtherFormats() {
        // Only the format is at fault here, since the text and size are valid.
        assertThrows(IllegalArgumentException.class,
                () -> new AztecWriter().encode("x", BarcodeFormat.QR_CODE, 10, 10));
    }
}
