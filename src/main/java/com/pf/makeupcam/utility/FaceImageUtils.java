/*
 * Cuts the region around a detected face out of a bitmap into a new bitmap whose aspect ratio
 * approaches 172:211. getFaceImage maps the face rect through rotateLandmarkRect and hands it to
 * cropFaceRect. cropFaceRect may first widen the rect by margins, then recomputes one side toward
 * that ratio. getFaceImage finally draws that region of the source into a bitmap of the same size.
 * No state is kept between calls.
 */
package com.pf.makeupcam.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.engine.FaceData;

public class FaceImageUtils {
    public static Bitmap getFaceImage(Bitmap sourceBitmap, FaceData face, UIImageOrientation sourceImageOrientation, boolean bEnlargeFaceArea)
    {
        // Copy of the face with its rectangle in the frame of the source image's orientation, so
        // the crop below is taken where the face is in that frame; with ImageRotate0 the face rect
        // is copied edge for edge.
        FaceData facedata = new FaceData(face.faceIndex);
        // Quarter-turn orientations, flipped or not, swap the sizes passed to rotateLandmarkRect,
        // because those branches turn y values into x values. After the swap each mirrored x is
        // taken against the bitmap's width and each mirrored y against its height.
        boolean bSwapSize = sourceImageOrientation == UIImageOrientation.ImageRotate90 || sourceImageOrientation == UIImageOrientation.ImageRotate270
                || sourceImageOrientation == UIImageOrientation.ImageRotate90AndFlipHorizontal || sourceImageOrientation == UIImageOrientation.ImageRotate270AndFlipHorizontal;
        facedata.setFaceRect(rotateLandmarkRect(bSwapSize ? sourceBitmap.getHeight() : sourceBitmap.getWidth(), bSwapSize ? sourceBitmap.getWidth() : sourceBitmap.getHeight(),
                face.getFaceRect(), sourceImageOrientation));

        Rect faceRect = new Rect(facedata.getFaceRect().getLeft(), facedata.getFaceRect().getTop(), facedata.getFaceRect().getRight(), facedata.getFaceRect().getBottom());
        Log.debug("FaceUtils"," getFaceImage with faceRect " + faceRect + " source width " + sourceBitmap.getWidth() + " height " + sourceBitmap.getHeight() + " bEnlargeFaceArea " + bEnlargeFaceArea);
        // 172 and 211 only set the target aspect ratio; the output bitmap has the cropped rect's
        // own size, not 172x211.
        Rect destRect = cropFaceRect(faceRect, 172, 211, sourceBitmap.getWidth(), sourceBitmap.getHeight(), bEnlargeFaceArea);

        Canvas canvas = new Canvas();
        // Taken from the crop, so rect below matches destRect in size and drawBitmap copies the
        // pixels at scale 1 instead of resampling.
        int newWidth =  destRect.right - destRect.left;
        int newHeight = destRect.bottom - destRect.top;
        RectF rect = new RectF(0.0f, 0.0f, (float)newWidth, (float)newHeight);

        Bitmap faceBitmap = Bitmaps.create(newWidth, newHeight, sourceBitmap.getConfig());
        canvas.setBitmap(faceBitmap);
        canvas.drawBitmap(sourceBitmap, destRect, rect, new Paint());
        return faceBitmap;
    }

    /**
     * Returns a new Rect and never changes faceRect, since all edits go to the copy. After the
     * optional margins, one dimension is recomputed from the other so the ratio approaches
     * destWidth:destheight.
     */
    private static Rect cropFaceRect(Rect faceRect, int destWidth, int destheight, int srcWidth, int srcHeight, boolean bEnlargeFaceArea) {
        Rect inputRect = new Rect(faceRect);
        if (bEnlargeFaceArea)
        {
            // Both margins are integer divisions done before the float conversion, so a 201-wide
            // face gives marginX 50. Example: face 100,200 to 300,400 in a large image becomes
            // 50,100 to 350,400. Left and top clamp at 0 and right at srcWidth, while the bottom
            // gets no margin, only the clamp to srcHeight.
            float marginX = faceRect.width() / 4;
            float marginY = faceRect.height() / 2;

            int newLeftX = (int) (faceRect.left - marginX > 0 ? faceRect.left - marginX : 0);
            int newRightX = (int) (faceRect.right + marginX < srcWidth ? faceRect.right + marginX : srcWidth);
            int newTopY = (int) (faceRect.top - marginY > 0 ? faceRect.top - marginY : 0);
            int newBottomY = (int) (faceRect.bottom < srcHeight ? faceRect.bottom : srcHeight);

            inputRect.left = newLeftX;
            inputRect.right = newRightX;
            inputRect.top = newTopY;
            inputRect.bottom = newBottomY;
        }

        int faceRectWidth =  inputRect.right - inputRect.left;
        int faceRectHeight = inputRect.bottom - inputRect.top;

        float destRatio = (float)destWidth / (float)destheight;
        float faceRectRatio = (float)faceRectWidth / (float)faceRectHeight;

        // destRatio is below 1 for a 172x211 target, so any rect wider than tall also lands here.
        // Its width is cut to height times destRatio and kept centred, while rects narrower than
        // destRatio are widened about their centre, left held at 0 or more. Example: 400x300
        // becomes 244 wide, with left moving in by 78.
        if (faceRectRatio <= destRatio || (faceRectRatio > destRatio && faceRectRatio > 1.0f && destRatio < 1.0f))
        {
            // extend x
            int newWidth = (int)(faceRectHeight * destRatio);
            // The test uses the current left, before recentring. If left plus the new width ends
            // before srcWidth, that width is used; otherwise the width stays and the height is
            // derived from it.
            if (inputRect.left + newWidth < srcWidth)
            {
                // For a narrow rect newWidth exceeds faceRectWidth, so the half-difference is
                // negative and left moves out. Example: left 50, 100 wide and 200 tall gives
                // newWidth 163. The half-difference of -31.5 truncates to -31, so left is 19 and
                // right is 182.
                inputRect.left = Math.max(0, inputRect.left + (int)((faceRectWidth - newWidth) / 2d));
                inputRect.right = inputRect.left + newWidth;
            }
            else
            {
                int newHeight = (int)(faceRectWidth / destRatio);
                inputRect.bottom = inputRect.top + newHeight;
            }
        }
        else if (faceRectRatio > destRatio) {
            // extend y
            int newHeight = (int)(faceRectWidth / destRatio);

            // Only ratios above destRatio and no greater than 1 reach this branch. Example:
            // 300x300 gives newHeight (int)(300 / 0.815) = 368. If top + 368 is under srcHeight,
            // only the bottom moves.
            if (inputRect.top + newHeight < srcHeight)
                inputRect.bottom = inputRect.top + newHeight;
            else
            {
                // cut from middle to make ratio the same
                int newWidth = (int)(faceRectHeight * destRatio);
                // Same 300x300 example when the height does not fit: newWidth is 244, so left
                // moves right by 28, trimming both sides evenly.
                inputRect.left = inputRect.left + (int)((faceRectWidth - newWidth) / 2d);
                inputRect.right = inputRect.left + newWidth;
            }
        }

        return inputRect;
    }

    /**
     * Mirrors and swaps the edges for each orientation case, using width and height as the
     * extents. A mirrored edge is size - 1 - coordinate and is taken from the opposite source
     * edge. So left stays below right, and top below bottom, whenever the source rect had them so.
     */
    public static FaceRect rotateLandmarkRect(long width, long height, FaceRect sourceLandmarkRect, UIImageOrientation imageOrientation) {
        FaceRect rotateLandmarkRect = new FaceRect();
        // The == tests before the null check cannot fail on null, so a null orientation also gets
        // an unchanged copy.
        if (imageOrientation == UIImageOrientation.ImageRotate0 || imageOrientation == UIImageOrientation.ImageUnknownOrientation || imageOrientation == null) {
            rotateLandmarkRect.setLeft(sourceLandmarkRect.getLeft());
            rotateLandmarkRect.setTop(sourceLandmarkRect.getTop());
            rotateLandmarkRect.setRight(sourceLandmarkRect.getRight());
            rotateLandmarkRect.setBottom(sourceLandmarkRect.getBottom());
        } else if (imageOrientation == UIImageOrientation.ImageRotate90) {
            rotateLandmarkRect.setLeft((int)height - sourceLandmarkRect.getBottom()- 1);
            rotateLandmarkRect.setTop(sourceLandmarkRect.getLeft());
            rotateLandmarkRect.setRight((int)height - sourceLandmarkRect.getTop()- 1);
            rotateLandmarkRect.setBottom(sourceLandmarkRect.getRight());
        } else if (imageOrientation == UIImageOrientation.ImageRotate180) {
            rotateLandmarkRect.setLeft((int)width - sourceLandmarkRect.getRight()- 1);
            rotateLandmarkRect.setTop((int)height - sourceLandmarkRect.getBottom()- 1);
            rotateLandmarkRect.setRight((int)width - sourceLandmarkRect.getLeft()- 1);
            rotateLandmarkRect.setBottom((int)height - sourceLandmarkRect.getTop()- 1);
        } else if (imageOrientation == UIImageOrientation.ImageRotate270) {
            rotateLandmarkRect.setLeft(sourceLandmarkRect.getTop());
            rotateLandmarkRect.setTop((int)width - sourceLandmarkRect.getRight()- 1);
            rotateLandmarkRect.setRight(sourceLandmarkRect.getBottom());
            rotateLandmarkRect.setBottom((int)width - sourceLandmarkRect.getLeft()- 1);
        } else if (imageOrientation == UIImageOrientation.ImageFlipHorizontal) {
            rotateLandmarkRect.setLeft((int)width - sourceLandmarkRect.getRight()- 1);
            rotateLandmarkRect.setTop(sourceLandmarkRect.getTop());
            rotateLandmarkRect.setRight((int)width - sourceLandmarkRect.getLeft()- 1);
            rotateLandmarkRect.setBottom(sourceLandmarkRect.getBottom());
        } else if (imageOrientation == UIImageOrientation.ImageFlipVertical) {
            rotateLandmarkRect.setLeft(sourceLandmarkRect.getLeft());
            rotateLandmarkRect.setTop((int)height - sourceLandmarkRect.getBottom()- 1);
            rotateLandmarkRect.setRight(sourceLandmarkRect.getRight());
            rotateLandmarkRect.setBottom((int)height - sourceLandmarkRect.getTop()- 1);
        } else if (imageOrientation == UIImageOrientation.ImageRotate90AndFlipHorizontal) {
            rotateLandmarkRect.setLeft(sourceLandmarkRect.getTop());
            rotateLandmarkRect.setTop(sourceLandmarkRect.getLeft());
            rotateLandmarkRect.setRight(sourceLandmarkRect.getBottom());
            rotateLandmarkRect.setBottom(sourceLandmarkRect.getRight());
        } else if (imageOrientation == UIImageOrientation.ImageRotate270AndFlipHorizontal) {
            rotateLandmarkRect.setLeft((int)height - sourceLandmarkRect.getBottom()- 1);
            rotateLandmarkRect.setTop((int)width - sourceLandmarkRect.getRight()- 1);
            rotateLandmarkRect.setRight((int)height - sourceLandmarkRect.getTop()- 1);
            rotateLandmarkRect.setBottom((int)width - sourceLandmarkRect.getLeft()- 1);
        }
        // An orientation matching no branch returns the FaceRect as constructed, with no edge set
        // here.
        return rotateLandmarkRect;
    }

}
