package com.talrerel.osmose.android.util.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * J28 (scan), as far as the scan screen's parts are built: the preview starts the camera once a
 * start is requested and its surface exists, and the code the camera sees reaches the trackers.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSourcePreviewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetPicture() {
        System.clearProperty(CameraSource.PICTURE_PROPERTY);
    }

    @Test
    public void theCameraStartsWithTheSurfaceAndItsCodeIsRead() throws Exception {
        String link = "osmose://open?deepLinkType=datasheet_opening&catalogId=1&furnitureId=4";
        File picture = folder.newFile("qr.png");
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", picture);
        System.setProperty(CameraSource.PICTURE_PROPERTY, picture.getAbsolutePath());

        Context context = RuntimeEnvironment.getApplication();
        List<String> read = new ArrayList<>();
        BarcodeDetector detector = new BarcodeDetector.Builder(context).build();
        detector.setProcessor(new MultiProcessor.Builder<Barcode>(barcode -> new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode item) {
                read.add(item.rawValue);
            }
        }).build());
        CameraSourcePreview preview = new CameraSourcePreview(context);
        preview.cameraSource = new CameraSource.Builder(context, detector).setAutoFocusEnabled(true).build();
        preview.startRequested = true;

        // No surface yet: nothing starts.
        preview.startIfReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read.isEmpty());
        assertTrue(preview.startRequested);

        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, read.size());
        assertEquals(link, read.get(0));
        assertTrue(!preview.startRequested);
    }
}
