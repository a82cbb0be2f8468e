// Stand-in for play-services-vision's com.google.android.gms.vision.barcode.BarcodeDetector (not
// served here): decoding is handed on to ZXing (com.google.zxing:core), which finds one code in
// the frame's picture.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {}

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        RGBLuminanceSource source = new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), frame.getArgb());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            int format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.QR_CODE : Barcode.ALL_FORMATS;
            // Only one code, at key 0, is found here, and non-QR formats become ALL_FORMATS; the
            // library finds several and keeps each format.
            found.put(0, new Barcode(format, result.getText()));
        } catch (NotFoundException e) {
            // No code in this picture.
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {}

        /**
         * Formats are ignored, unlike the library.
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
