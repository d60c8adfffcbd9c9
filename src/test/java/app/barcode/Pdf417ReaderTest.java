/*
 * Checks Pdf417Reader against images made by ZXing's PDF417Writer: a rendered code must decode to
 * its text, format and error-correction level, and an empty image must fail.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;

public class Pdf417ReaderTest {

    /**
     * Paints set matrix bits black and the rest white into ARGB pixels; a null matrix gives an
     * all-white image of the given size.
     */
    private static BinaryBitmap image(BitMatrix matrix, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix != null && matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    @Test
    public void decodesTextAndErrorCorrectionLevel() throws Exception {
        String text = "TRX-123456 Pulsa 10.000";
        // The writer may return a matrix that differs from the requested 400 by 150, so the image
        // is sized from the matrix itself.
        BitMatrix matrix = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 400, 150);

        Result result = new Pdf417Reader().decode(image(matrix, matrix.getWidth(), matrix.getHeight()));

        assertEquals(text, result.getText());
        assertEquals(BarcodeFormat.PDF_417, result.getBarcodeFormat());
        // Only the presence of the level is checked, since its value depends on the writer's
        // defaults.
        assertNotNull(result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
    }

    @Test(expected = NotFoundException.class)
    public void blankImageIsNotFound() throws Exception {
        // A 200 by 100 white image holds no code, so decode must throw NotFoundException rather
        // than return an empty result.
        new Pdf417Reader().decode(image(null, 200, 100));
    }
}
