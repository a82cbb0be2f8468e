package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.camera.CameraSourcePreview;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** J28: the scanner reads a QR code from the camera's picture and opens its link. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetPicture() {
        System.clearProperty(CameraSource.PICTURE_PROPERTY);
    }

    @Test
    public void aScannedQrCodeOpensItsLink() throws Exception {
        String link = "osmose://open?deepLinkType=category_opening&categoryId=2";
        File picture = folder.newFile("qr.png");
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", picture);
        System.setProperty(CameraSource.PICTURE_PROPERTY, picture.getAbsolutePath());

        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        CameraSourcePreview preview = activity.findViewById(R.id.fragment_barcode_preview);
        // The camera starts once the preview's surface exists.
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getDataString());
        assertTrue(opened.getBooleanExtra("LinkInternalOpeningKey", false));
    }
}
