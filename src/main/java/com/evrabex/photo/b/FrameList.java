/*
 * Keeps the app's fixed catalog of frame drawables as one static list, built once in a static
 * initializer the first time the class is used. Each entry wraps a drawable resource id in a
 * FrameItem, and BitmapUtil.getFrameItems copies those ids, in list order, into ImageItem objects
 * for display. The list is shared by every caller for the life of the process, and emptyFrames is
 * a separate constant that holds null.
 */
package com.evrabex.photo.b;

import anniversary.picture.frames.R;

import com.evrabex.photo.main.collageFunction.sticker.FrameItem;

import java.util.ArrayList;
import java.util.List;

public class FrameList {
    /**
     * Holds null, not an empty list, so any code that reads it has to test for null before
     * iterating.
     */
    public static final List<FrameItem> emptyFrames = null;
    /**
     * Only the reference is final; the ArrayList itself can still be changed, and any change shows
     * up in every later getFrameItems result.
     */
    public static final List<FrameItem> frames = new ArrayList<>();

    static {
        // The add order fixes each frame's index: index 0 is frame 001 and index 31 is frame 032,
        // 32 entries in all.
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_001));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_002));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_003));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_004));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_005));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_006));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_007));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_008));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_009));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_010));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_011));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_012));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_013));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_014));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_015));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_016));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_017));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_018));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_019));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_020));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_021));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_022));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_023));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_024));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_025));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_026));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_027));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_028));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_029));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_030));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_031));
        frames.add(new FrameItem(R.drawable.frame_anniversary_photo_frame_032));
    }
}
