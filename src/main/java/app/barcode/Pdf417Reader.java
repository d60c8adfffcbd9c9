package app.barcode;

import b6.b_2;

import i5.c_2;
import i5.d_2;
import i5.e_2;
import i5.f_2;
import i5.j_2;
import i5.l_2;
import i5.n_2;
import i5.o_2;
import i5.p_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements l_2 {

    @Override
    public n_2 a(c_2 image, Map<e_2,?> hints)
            throws d_2, f_2, j_2 {
        // The multiple flag is false here, and only the first result is returned.
        n_2[] result = decodeAll(image, hints, false);
        // A null or empty array, or a null first entry, throws j_2.a() instead of returning null.
        if (result == null || result.length == 0 || result[0] == null) {
            throw j_2.a();
        }
        return result[0];
    }

    private static n_2[] decodeAll(c_2 image, Map<e_2,?> hints,
                                              boolean multiple) throws d_2, f_2, j_2 {
        List<n_2> results = new ArrayList<>();
        b_2 detectorResult = b6.a_2.b(image, hints, multiple);
        // Each points array holds at least eight entries, and indices 4 to 7 are read below.
        for (p_2[] points : detectorResult.b()) {
            m5.e_2 decoderResult = z5.j_2.i(detectorResult.a(),
                    points[4],
                    points[5],
                    points[6],
                    points[7],
                    minSpan(points),
                    maxSpan(points));
            n_2 result = new n_2(decoderResult.h(),
                    decoderResult.e(),
                    points,
                    i5.a_2.PDF_417);
            result.h(o_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
            // The cast accepts only null or a Pdf417Metadata; any other type throws
            // ClassCastException.
            Pdf417Metadata metadata = (Pdf417Metadata) decoderResult.d();
            if (metadata != null) {
                result.h(o_2.PDF417_EXTRA_METADATA, metadata);
            }
            results.add(result);
        }
        // Yields an empty array when detectorResult.b() has no entries.
        return results.toArray(new n_2[results.size()]);
    }

    /**
     * Largest of four distances, with the 6-2 and 7-3 pairs scaled by 17/18 using integer
     * division; for example, 36 becomes 34.
     */
    private static int maxSpan(p_2[] points) {
        return Math.max(Math.max(pointDistance(points[0], points[4]),
                (pointDistance(points[6], points[2]) * 17) / 18),
                Math.max(pointDistance(points[1], points[5]),
                        (pointDistance(points[7], points[3]) * 17) / 18));
    }

    /**
     * A missing point counts as 0, so that pair never raises the maximum. The distance is the
     * absolute difference of c() values, truncated to int.
     */
    private static int pointDistance(p_2 a, p_2 b) {
        return a == null || b == null ? 0 : (int) Math.abs(a.c() - b.c());
    }

    private static int minSpan(p_2[] points) {
        return Math.min(Math.min(pointDistanceOrMax(points[0], points[4]),
                (pointDistanceOrMax(points[6], points[2]) * 17) / 18),
                Math.min(pointDistanceOrMax(points[1], points[5]),
                        (pointDistanceOrMax(points[7], points[3]) * 17) / 18));
    }

    /**
     * A missing point yields Integer.MAX_VALUE instead of 0, the counterpart of pointDistance for
     * the minimum span.
     */
    private static int pointDistanceOrMax(p_2 a, p_2 b) {
        return a == null || b == null ? Integer.MAX_VALUE : (int) Math.abs(a.c() - b.c());
    }

    @Override
    public void b() {
    }

}
