/*
 * Builds the paints, bitmaps and icons the game draws with, together with the layout numbers they
 * come from: card size, the x positions of four card slots and the x positions of the work piles.
 * Nearly every size is derived from mCardHeight, a sixth of the screen height, or from
 * mBorderMargin, a fortieth of the card height, so all parts scale together. The constructor must
 * set mScreenWidth and mCardWidth before it calls setWorkpileCount, because that method reads
 * both. setWorkpileCount can run again later, and the three fields it writes are the only ones not
 * declared final.
 */
package com.evrilio.a234;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public class DrawingResources {
    final int mScreenWidth;
    final int mScreenHeight;
    final float mCardHeight;
    final float mCardWidth;
    /**
     * Left edge x of each of the four card slots, filled once in the constructor.
     */
    final float[] mCardPosX;
    /**
     * Rewritten together with mWorkPilesScale and mWorkPilePosX by setWorkpileCount. After each
     * call, mWorkPilePosX has exactly mWorkPilesCount entries.
     */
    int mWorkPilesCount;
    final float mMarginY;
    final Paint mBackgroundPaint;
    final Paint mCardBorder;
    final Paint mCardBackground;
    final Paint mCardFont;
    /**
     * Indexed by suit in the load order spades, hearts, clubs, diamonds. The big bitmaps are 70%
     * of the card width and the small ones 30%.
     */
    final Bitmap[] mBigSuitBitmap = new Bitmap[4];
    final Bitmap[] mSmallSuitBitmap = new Bitmap[4];
    final Paint mCardIndicatorBorder;
    final Paint mCardIndicatorBackground;
    final Paint mCardIndicatorFont;
    final Paint mBackcardBackground;
    float mWorkPilesScale;
    float[] mWorkPilePosX;
    final float mBorderMargin;
    final Paint mWorkpileBorder;
    final Paint mHighlightBorder;
    final Paint mTimeFont;
    final Bitmap[] mFireworkBitmap = new Bitmap[3];
    final Paint mFireworkPaint;
    final Paint mFireworkPointPaint;
    final Paint mFadePaint;
    final Paint mUndoBackground;
    final Drawable mUndoIcon;
    final Paint mMenuButtonBackground;
    final Drawable mMenuButtonIcon;
    final Bitmap[] mStarBitmap = new Bitmap[8];
    final Paint mStarPaint;
    final Paint mTutorialFont;
    final float mTutorialFontMargin;
    final Paint mTutorialPathPaint;

    @SuppressWarnings("deprecation")
    DrawingResources(Context context, int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;

        // Adjust card position
        mCardHeight = mScreenHeight / 6;
        // mCardHeight comes from an integer division, so 1920 px gives exactly 320 and 1925 px
        // also gives 320. The width keeps an 8:11 ratio: 320 * 8 / 11 ≈ 232.7.
        mCardWidth = mCardHeight * 8 / 11;
        mCardPosX = new float[4];
        // Free width is split into seven equal gaps: two before the first card, one between each
        // pair of cards and two after the last. For 1080 px and 232.7 px cards, a gap is about
        // 21.3, giving x ≈ 42.6, 296.6, 550.6 and 804.7.
        for (int i = 0; i < 4; i++) {
            mCardPosX[i] = (mScreenWidth - mCardWidth * 4) / 7 * (i + 2) + i * mCardWidth;
        }
        // Must follow the mCardWidth assignment because the method divides by it. The game starts
        // with six piles.
        setWorkpileCount(6);
        mMarginY = mCardHeight / 6;

        // Create paint elements

            // Background
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        // Radial gradient centred horizontally at five sixths of the height, with a radius of two
        // thirds of the height. CLAMP keeps the outer colour beyond that radius.
        mBackgroundPaint.setShader(new RadialGradient(mScreenWidth / 2.0f, 5.0f * mScreenHeight / 6.0f, 2.0f * mScreenHeight / 3.0f, 0xff4caf50, 0xff2e7d32, Shader.TileMode.CLAMP));

            // Card
        mCardBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardBorder.setStyle(Paint.Style.STROKE);
        // The stroke is 1/60 of the card height, about 5.3 px for a 320 px card.
        mCardBorder.setStrokeWidth(mCardHeight / 60);
        mCardBorder.setColor(0xff000000);
        mCardBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardBackground.setStyle(Paint.Style.FILL);
        mCardBackground.setColor(0xffffffff);
        mCardFont = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardFont.setTextSize(mCardHeight / 4);
        // The typeface is loaded once and shared by the card font and the indicator font.
        Typeface cardFontTypeFace = ResourcesCompat.getFont(context, R.font.noto_serif);
        mCardFont.setTypeface(cardFontTypeFace);
        mCardFont.setColor(0xff000000);
        // Suits
        int[] suitsId = {
                R.drawable.spades,
                R.drawable.hearts,
                R.drawable.clubs,
                R.drawable.diamonds
        };
        for (int i = 0; i < 4; i++) {
            Bitmap decodedSuit = BitmapFactory.decodeResource(context.getResources(), suitsId[i]);
            // The height keeps the source aspect ratio. A 100x120 source on a 232.7 px card
            // becomes 162x195 big and 69x83 small, after each value is truncated to int.
            mBigSuitBitmap[i] = Bitmap.createScaledBitmap(decodedSuit,
                    (int) (mCardWidth * 0.7f), (int) (decodedSuit.getHeight() * mCardWidth * 0.7f / decodedSuit.getWidth()), true);
            mSmallSuitBitmap[i] = Bitmap.createScaledBitmap(decodedSuit,
                    (int) (mCardWidth * 0.3f), (int) (decodedSuit.getHeight() * mCardWidth * 0.3f / decodedSuit.getWidth()), true);
        }

            // Card indicator
        mCardIndicatorBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardIndicatorBorder.setStyle(Paint.Style.STROKE);
        mCardIndicatorBorder.setStrokeWidth(mCardHeight / 60);
        // Alpha 0xa0 makes the indicator border and text partly transparent, and the background
        // below uses the fainter 0x50.
        mCardIndicatorBorder.setColor(0xa0000000);
        mCardIndicatorBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardIndicatorBackground.setStyle(Paint.Style.FILL);
        mCardIndicatorBackground.setColor(0x50ffffff);
        mCardIndicatorFont = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardIndicatorFont.setTextSize(mCardHeight / 4);
        mCardIndicatorFont.setTypeface(cardFontTypeFace);
        mCardIndicatorFont.setColor(0xa0000000);

            // Back of the card
        mBackcardBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackcardBackground.setStyle(Paint.Style.FILL);
        mBackcardBackground.setColor(0xff2962ff);

            // Workpile
        mBorderMargin = mCardHeight / 40;
        // mBorderMargin is 8 px for a 320 px card. The work pile stroke is half of it (4 px) and
        // the highlight stroke 1.5 times it (12 px).
        mWorkpileBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWorkpileBorder.setStyle(Paint.Style.STROKE);
        mWorkpileBorder.setStrokeWidth(mBorderMargin / 2.0f);
        mWorkpileBorder.setColor(0xffffffff);

            // Highlight border
        mHighlightBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightBorder.setStyle(Paint.Style.STROKE);
        mHighlightBorder.setStrokeWidth(mBorderMargin * 1.5f);
        mHighlightBorder.setColor(0xd0ffff00);

            // Timer font
        Typeface timeFontTypeFace = ResourcesCompat.getFont(context, R.font.noto_serif);
        mTimeFont = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeFont.setTypeface(timeFontTypeFace);
        mTimeFont.setTextSize(mCardHeight / 6);
        mTimeFont.setColor(0xffffffff);

            // Fireworks bitmap
        mFireworkBitmap[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.firework1),
                (int) (mBorderMargin * 6), (int) (mBorderMargin * 6), true);
        // Like the first, each firework bitmap is stretched to a square six border margins wide,
        // 48 px for an 8 px margin, whatever shape its source has.
        mFireworkBitmap[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.firework2),
                (int) (mBorderMargin * 6), (int) (mBorderMargin * 6), true);
        mFireworkBitmap[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.firework3),
                (int) (mBorderMargin * 6), (int) (mBorderMargin * 6), true);

            // Firework paint
        mFireworkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFireworkPaint.setStyle(Paint.Style.STROKE);
        mFireworkPaint.setColor(0xffffffff);
            // Firework point paint
        mFireworkPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFireworkPointPaint.setStyle(Paint.Style.STROKE);
        mFireworkPointPaint.setColor(0xffffffff);
        // Round caps make short strokes drawn with this paint appear as dots.
        mFireworkPointPaint.setStrokeCap(Paint.Cap.ROUND);

            // Fade paint
        mFadePaint = new Paint();
        mFadePaint.setStyle(Paint.Style.FILL);
        mFadePaint.setColor(0xff000000);

            // Undo
        mUndoBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUndoBackground.setStyle(Paint.Style.FILL);
        mUndoBackground.setColor(0x1affffff);
        float density = context.getResources().getDisplayMetrics().density;
        // Passing a null theme loads the drawable without theme attributes.
        mUndoIcon = context.getResources().getDrawable(R.drawable.ic_undo, null);
        // A 48 dp square placed 44 dp from the left, reaching 6 dp past screenHeight.
        mUndoIcon.setBounds(
                (int) (44.0f * density), (int) (screenHeight - 42.0f * density),
                (int) (92.0f * density), (int) (screenHeight + 6.0f * density));
        // SRC_ATOP paints the grey only where the icon already has pixels, so the icon keeps its
        // shape.
        mUndoIcon.setColorFilter(0xffb0b0b0, PorterDuff.Mode.SRC_ATOP);

            // Menu button
        mMenuButtonBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMenuButtonBackground.setStyle(Paint.Style.FILL);
        mMenuButtonBackground.setColor(0xff2e7d32);
        mMenuButtonIcon = context.getResources().getDrawable(R.drawable.ic_up_arrow, null);
        // 72 dp wide, centred horizontally, spanning 14 dp to 38 dp below screenHeight.
        mMenuButtonIcon.setBounds((int) ((screenWidth - 72.0f * density) / 2.0f), (int) (screenHeight + 14.0f * density),
                (int) ((screenWidth + 72.0f * density) / 2.0f), (int) (screenHeight + 38.0f * density));

            // Star bitmap
        mStarBitmap[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.star1),
                (int) (mBorderMargin * 8), (int) (mBorderMargin * 8), true);
        // Like the first star, every star bitmap is a square eight border margins wide, 64 px for
        // an 8 px margin.
        mStarBitmap[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.star2),
                (int) (mBorderMargin * 8), (int) (mBorderMargin * 8), true);
        mStarBitmap[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.star3),
                (int) (mBorderMargin * 8), (int) (mBorderMargin * 8), true);
        mStarBitmap[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.star4),
                (int) (mBorderMargin * 8), (int) (mBorderMargin * 8), true);
        mStarBitmap[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.star5),
                (int) (mBorderMargin * 8), (int) (mBorderMargin * 8), true);
        mStarBitmap[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.star6),
                (int) (mBorderMargin * 8), (int) (mBorderMargin * 8), true);
        mStarBitmap[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.star7),
                (int) (mBorderMargin * 8), (int) (mBorderMargin * 8), true);
        mStarBitmap[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.star8),
                (int) (mBorderMargin * 8), (int) (mBorderMargin * 8), true);

            // Star paint
        mStarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStarPaint.setStyle(Paint.Style.STROKE);
        mStarPaint.setColor(0xffd8ffff);

            // Tutorial font
        mTutorialFont = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTutorialFont.setTextSize(21.0f * density);
        mTutorialFont.setTypeface(timeFontTypeFace);
        mTutorialFont.setColor(0xffffffff);
        // Horizontal margin kept on each side of a tutorial line.
        mTutorialFontMargin = 12.0f * density;
        Rect bounds = new Rect();
        // This fixed sentence is measured as the width reference for tutorial text.
        mTutorialFont.getTextBounds("o movimento clicando no botão abaixo.", 0, "o movimento clicando no botão abaixo.".length(), bounds);
        float fontSize = 22.0f * density;
        // The text size shrinks by one pixel per pass until the sentence fits inside the screen
        // width minus both margins. If it already fits at 21 dp, the loop does not run.
        while (bounds.width() > mScreenWidth - mTutorialFontMargin * 2.0f) {
            fontSize -= 1.0f;
            mTutorialFont.setTextSize(fontSize);
            mTutorialFont.getTextBounds("o movimento clicando no botão abaixo.", 0, "o movimento clicando no botão abaixo.".length(), bounds);
        }

            // Tutorial path paint
        mTutorialPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTutorialPathPaint.setStyle(Paint.Style.STROKE);
        mTutorialPathPaint.setColor(0xd0ffff00);
        // The stroke is three border margins, 24 px for an 8 px margin.
        mTutorialPathPaint.setStrokeWidth(mBorderMargin * 3.0f);
        mTutorialPathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Sizes and spaces count work piles across the screen width, keeping the gaps on the same
     * pattern as the card slots. The result is written to the three non-final fields.
     */
    void setWorkpileCount(int count) {
        mWorkPilesCount = count;

        // Adjusting workpiles scale and position
        mWorkPilesScale = Math.min(1.0f, mScreenWidth * 0.8f / (mCardWidth * mWorkPilesCount));
        mWorkPilePosX = new float[mWorkPilesCount];
        // count + 3 gaps: two at each end and count - 1 between piles. In the example, (1080 -
        // 864) / 9 = 24.
        float margin = (mScreenWidth - mCardWidth * mWorkPilesCount * mWorkPilesScale) / (mWorkPilesCount + 3);
        for (int i = 0; i < mWorkPilesCount; i++) {
            // In the example this gives 48, 216, 384, 552, 720 and 888. The last pile ends at
            // 1032, leaving two margins before the right edge.
            mWorkPilePosX[i] = margin * 2 + i * (mCardWidth * mWorkPilesScale + margin);
        }
    }
}
