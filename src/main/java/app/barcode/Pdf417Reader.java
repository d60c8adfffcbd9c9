/*
 * Adapts the ZXing PDF417 detector and scanning decoder to the Reader interface, returning only
 * the first barcode found. decodeAll detects barcode corner points, then decodes each set of
 * points. It sizes the codeword search from the x-distances that minSpan and maxSpan compute, and
 * wraps each decoded result with its error-correction level and any PDF417 metadata. The class
 * keeps no state, so reset has nothing to clear.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements Reader {

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        // multiple is false, so the detector is asked for a single barcode and result[0] is the
        // one returned.
        Result[] result = decodeAll(image, hints, false);
        // A null or empty array, or a null first entry, throws NotFoundException instead of
        // returning null.
        if (result == null || result.length == 0 || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result[0];
    }

    private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType,?> hints,
                                              boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<>();
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            // Each points entry holds eight corner points; indices 4 to 7 go to the decoder as the
            // top-left, bottom-left, top-right and bottom-right corners, followed by the minimum
            // and maximum codeword widths built from all eight.
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(),
                    points[4],
                    points[5],
                    points[6],
                    points[7],
                    minSpan(points),
                    maxSpan(points));
            Result result = new Result(decoderResult.getText(),
                    decoderResult.getRawBytes(),
                    points,
                    BarcodeFormat.PDF_417);
            // The error-correction level is stored for every result, while the extra metadata
            // below is stored only when the decoder produced one.
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // The cast accepts only null or a PDF417ResultMetadata; any other type throws
            // ClassCastException.
            PDF417ResultMetadata metadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (metadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, metadata);
            }
            results.add(result);
        }
        // Yields an empty array when detectorResult.getPoints() has no entries.
        return results.toArray(new Result[results.size()]);
    }

    /**
     * Largest of four x-distances: points 0 to 4 and 1 to 5 as measured, points 6 to 2 and 7 to 3
     * scaled by 17/18 with integer division. Example: distances 36, 36, 40 and 40 become 36, 36,
     * 37 and 37, so the result is 37.
     */
    private static int maxSpan(ResultPoint[] points) {
        return Math.max(Math.max(pointDistance(points[0], points[4]),
                (pointDistance(points[6], points[2]) * 17) / 18),
                Math.max(pointDistance(points[1], points[5]),
                        (pointDistance(points[7], points[3]) * 17) / 18));
    }

    /**
     * A missing point counts as 0, so that pair never raises the maximum. The distance is the
     * absolute difference of getX() values, truncated to int.
     */
    private static int pointDistance(ResultPoint a, ResultPoint b) {
        return a == null || b == null ? 0 : (int) Math.abs(a.getX() - b.getX());
    }

    /**
     * Uses the same four pairings as maxSpan but takes the minimum; with the distances 36, 36, 40
     * and 40 from that example it returns 36.
     */
    private static int minSpan(ResultPoint[] points) {
        return Math.min(Math.min(pointDistanceOrMax(points[0], points[4]),
                (pointDistanceOrMax(points[6], points[2]) * 17) / 18),
                Math.min(pointDistanceOrMax(points[1], points[5]),
                        (pointDistanceOrMax(points[7], points[3]) * 17) / 18));
    }

    /**
     * Returns Integer.MAX_VALUE for a missing point, so an unscaled pair with a missing point
     * never becomes the minimum.
     */
    private static int pointDistanceOrMax(ResultPoint a, ResultPoint b) {
        return a == null || b == null ? Integer.MAX_VALUE : (int) Math.abs(a.getX() - b.getX());
    }

    @Override
    public void reset() {
    }

}
