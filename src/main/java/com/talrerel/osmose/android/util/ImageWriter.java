/*
 * Writes images to JPEG files. savePixmapAsJpeg turns a libGDX RGBA8888 Pixmap into an Android
 * ARGB bitmap, optionally flipped top to bottom. It then scales the bitmap to the given bounds and
 * writes it at quality 92 through a libGDX FileHandle, returning the file, or null on bad input or
 * failure. saveBitmapAsJpeg writes an existing Bitmap at quality 85 and returns compress's success
 * flag.
 */
package com.talrerel.osmose.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class ImageWriter {
    public static File savePixmapAsJpeg(Pixmap pixmap, File directory, String fileName, boolean flipVertically, int maxHeight, int maxWidth) {
        File savedFile = null;
        // Missing arguments give null, but a format other than RGBA8888 throws, because the
        // conversion below assumes four bytes per pixel.
        if (pixmap == null || directory == null || fileName == null) {
            return null;
        }
        if (!pixmap.getFormat().equals(Pixmap.Format.RGBA8888)) {
            throw new IllegalArgumentException("Unsupported pixmap format : " + pixmap.getFormat());
        }
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        File outputFile = new File(directory + "/" + fileName);
        try {
            int width = pixmap.getWidth();
            int height = pixmap.getHeight();
            int[] colors = new int[(width * height)];
            // When flipping, writing starts at the last row and moves up, so the first source row
            // lands at the bottom; e.g. with height 3 the rows fill in the order 2, 1, 0.
            int row = flipVertically ? height - 1 : 0;
            int rowStep = flipVertically ? -1 : 1;
            int rowOffset = row * width;
            ByteBuffer pixels = pixmap.getPixels();
            // Rewinding makes the copy start at the beginning of the buffer, wherever its position
            // was left.
            pixels.rewind();
            byte[] bytes = new byte[pixels.remaining()];
            pixels.get(bytes);
            int column = 0;
            int byteIndex = 0;
            // Converts RGBA bytes into opaque ARGB colors, row by row
            while (byteIndex < bytes.length - 3) {
                // Red moves to bits 16–23 and green to bits 8–15, blue stays in the low byte, and
                // alpha is forced to 0xFF. The masks clear the sign bits that byte promotion
                // spreads. E.g. bytes 0x80, 0x40, 0x20 give 0xFF804020.
                colors[column + rowOffset] = (bytes[byteIndex + 2] & 255) | -16777216 | ((bytes[byteIndex] << 16) & 16711680) | ((bytes[byteIndex + 1] << 8) & 65280);
                int nextColumn = column + 1;
                if (nextColumn == width) {
                    int nextRow = row + rowStep;
                    rowOffset = nextRow * width;
                    row = nextRow;
                    column = 0;
                } else {
                    column = nextColumn;
                }
                byteIndex += 4;
            }
            Bitmap sourceBitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
            Bitmap outputBitmap;
            // If neither bound is positive there is no scaling, and the converted bitmap is
            // written as it is.
            if (maxHeight <= 0 && maxWidth <= 0) {
                outputBitmap = sourceBitmap;
            } else {
                int fittedHeight;
                int fittedWidth;
                // The width bound gives a candidate that keeps the aspect ratio; e.g. 800x600 with
                // maxWidth 400 gives 400x300.
                if (maxWidth != 0) {
                    fittedHeight = maxWidth * height / width;
                    fittedWidth = maxWidth;
                } else {
                    fittedWidth = width;
                    fittedHeight = height;
                }
                int outputHeight = maxHeight;
                int outputWidth;
                // The height bound gives a second candidate, which wins only when maxWidth is set
                // and it is strictly smaller in both directions. Continuing the example with
                // maxHeight 200: 800*200/600 = 266, and since 200 < 300 and 266 < 400 the output
                // is 266x200.
                if (maxHeight != 0) {
                    outputWidth = width * maxHeight / height;
                    if (maxWidth == 0 || maxHeight >= fittedHeight || outputWidth >= fittedWidth) {
                        outputHeight = fittedHeight;
                        outputWidth = fittedWidth;
                    }
                } else {
                    outputHeight = fittedHeight;
                    outputWidth = fittedWidth;
                }
                outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                float scaledWidth = outputWidth;
                float scaleX = scaledWidth / sourceBitmap.getWidth();
                float scaledHeight = outputHeight;
                float scaleY = scaledHeight / sourceBitmap.getHeight();
                float centerX = scaledWidth / 2.0F;
                float centerY = scaledHeight / 2.0F;
                Matrix matrix = new Matrix();
                // The bitmap is scaled about the output centre and drawn centred on that same
                // point, so it stretches to fill outputWidth x outputHeight.
                matrix.setScale(scaleX, scaleY, centerX, centerY);
                Canvas canvas = new Canvas(outputBitmap);
                canvas.setMatrix(matrix);
                // FILTER_BITMAP_FLAG turns on bilinear filtering while scaling.
                canvas.drawBitmap(sourceBitmap, centerX - sourceBitmap.getWidth() / 2, centerY - sourceBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
                sourceBitmap.recycle();
            }
            // write(false) opens the file to overwrite rather than append, and the finally block
            // closes the stream even if compress throws.
            OutputStream outputStream = new FileHandle(outputFile).write(false);
            try {
                outputBitmap.compress(Bitmap.CompressFormat.JPEG, 92, outputStream);
            } finally {
                outputStream.close();
            }
            outputBitmap.recycle();
            // The file is returned only if it exists after writing; any exception along the way is
            // printed and turns into null.
            if (outputFile.exists()) {
                savedFile = outputFile;
            }
            return savedFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parentFile = file.getParentFile();
        // Only the immediate parent is created (mkdir, not mkdirs), so a missing grandparent
        // directory makes this return false.
        if (!parentFile.exists() && !parentFile.mkdir()) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // The result is compress()'s own success flag, and the finally block closes the stream
            // whatever happens.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
