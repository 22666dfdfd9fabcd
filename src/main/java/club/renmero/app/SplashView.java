/*
 * Draws an animated splash screen entirely in onDraw, timed by uptime milliseconds elapsed since
 * construction rather than by animators. Each frame derives an entry progress t and an eased z
 * from that time, paints background, grid, rotating wheel, ripple rings, logo with halo, text and
 * a progress bar, then requests the next frame. onSizeChanged must run before anything sized is
 * drawn, since it sets the center, radii, bar bounds and the position-dependent shaders. Once
 * setReady marks it ready, or the maximum time passes, the whole view fades out and OnDone is
 * posted.
 */
package club.renmero.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

/**
 * 品牌开屏：暗色网格背景上缓慢旋转的水轮与三圈金色环波，
 * 中央是带呼吸光晕的 logo，下方标题、副标题与进度条；
 * 就绪且展示够时长后渐隐退场。
 */
public class SplashView extends View {

    /**
     * Callback run through post after the fade completes, at most once per view.
     */
    public interface OnDone { void onSplashDone(); }

    private static final long ENTER_MS  = 1500; // 浮现动画时长
    private static final long MIN_SHOW  = 1700; // 最短展示
    private static final long MAX_SHOW  = 9000; // 兜底
    private static final long FADE_MS   = 420;  // 渐隐

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    private Bitmap logo;
    /**
     * Geometry in pixels: dp is the display density, cx/cy the center, and wheelR/logoHalf scale
     * with the shorter side; all but dp stay zero until the first onSizeChanged.
     */
    private float dp = 1f, w, h, cx, cy, logoHalf, wheelR;
    private long startAt = 0L;
    private boolean ready = false;
    private boolean fading = false;
    private boolean notified = false;
    private long fadeAt = 0L;
    private OnDone done;

    public SplashView(Context c) { super(c); init(); }

    private void init() {
        dp = getResources().getDisplayMetrics().density;
        // Timing origin for every animation phase, taken at construction, so time before the view
        // is attached already counts toward the entry and minimum-show durations.
        startAt = SystemClock.uptimeMillis();

        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0xFF0A0A0F);

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(Math.max(1, dp * 0.8f));
        gridPaint.setColor(0xFFD4A853);

        wheelPaint.setStyle(Paint.Style.FILL);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(Math.max(1, dp * 1.2f));
        ringPaint.setColor(0xFFD4A853);

        titlePaint.setColor(0xFFF3E4C2);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.create(
                Typeface.DEFAULT, Typeface.BOLD));
        titlePaint.setTextSize(17 * dp);
        titlePaint.setLetterSpacing(0.1f);

        subPaint.setColor(0xFF8C8577);
        subPaint.setTextAlign(Paint.Align.CENTER);
        subPaint.setTextSize(9.5f * dp);
        subPaint.setLetterSpacing(0.2f);

        barBgPaint.setStyle(Paint.Style.FILL);
        barBgPaint.setColor(0xFFD4A853);
        barBgPaint.setAlpha(28);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(0xFFD4A853);

        logo = BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo);
        setLayerType(LAYER_TYPE_NONE, null);
    }

    /**
     * Requesting a frame lets the exit check in onDraw see the new flag on the next draw.
     */
    public void setReady(boolean r) { ready = r; postInvalidateOnAnimation(); }
    public void setOnDone(OnDone d) { done = d; }

    @Override
    protected void onSizeChanged(int nw, int nh, int ow, int oh) {
        super.onSizeChanged(nw, nh, ow, oh);
        w = nw; h = nh; cx = w / 2f; cy = h / 2f;
        // 58% of the shorter side, so on a 1080×1920 screen the wheel radius is about 626 px and
        // reaches past the left and right edges.
        wheelR = Math.min(w, h) * 0.58f;
        logoHalf = Math.min(w, h) * 0.10f;

        // The shaders bake in the center coordinates, so they are rebuilt whenever the size
        // changes.
        haloPaint.setShader(new RadialGradient(cx, cy,
                Math.max(92 * dp, logoHalf * 2f),
                new int[]{0x7AD4A853, 0x33D4A853, 0x00D4A853},
                new float[]{0f, 0.42f, 1f}, Shader.TileMode.CLAMP));
        bgPaint.setShader(new RadialGradient(cx, cy, Math.max(w, h) * 0.72f,
                new int[]{0xFF151B2C, 0xFF0C0F18, 0xFF08080C},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        wheelPaint.setShader(new SweepGradient(cx, cy,
                new int[]{0x00D4A853, 0x55D4A853, 0x12E8943A, 0x00D4A853},
                new float[]{0f, 0.28f, 0.58f, 1f}));
        // The bar spans the middle 42% of the width at 84.5% of the height and is 2.2 dp tall; its
        // half-height becomes the corner radius in onDraw.
        barRect.set(w * 0.29f, h * 0.845f, w * 0.71f, h * 0.845f + 2.2f * dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - startAt;
        float t = Math.min(1f, elapsed / (float) ENTER_MS);
        // Ease-out quadratic: t = 0.5 gives z = 1 - 0.25 = 0.75, so motion is quick early and
        // settles toward 1.
        float z = 1f - (1f - t) * (1f - t);

        canvas.drawRect(0, 0, w, h, bgPaint);

        // 笔墨网格淡入
        float gv = w % (44 * dp); float gh = h % (44 * dp);
        // Starting at half the leftover remainder centers the grid: with w = 1080 and dp = 3 the
        // spacing is 132 and the remainder 24, so lines begin at x = 12. Grid alpha reaches full
        // strength at t ≈ 0.56.
        if (44 * dp > 10) {
            gridPaint.setAlpha((int) (Math.min(1f, t * 1.8f) * 17.85f));
            for (float x = gv / 2f; x < w; x += 44 * dp) canvas.drawLine(x, 0, x, h, gridPaint);
            for (float y = gh / 2f; y < h; y += 44 * dp) canvas.drawLine(0, y, w, y, gridPaint);
        }

        // 缓慢旋转的水轮
        wheelPaint.setAlpha((int) (76.5f * z));
        canvas.save();
        // 0.045 degrees per millisecond is one full turn every 8 seconds; save/restore keeps the
        // rotation off later drawing.
        canvas.rotate(elapsed * 0.045f, cx, cy);
        canvas.drawCircle(cx, cy, wheelR, wheelPaint);
        canvas.restore();

        // 环波：三圈金色涟漪
        if (elapsed > 260) {
            long rt = elapsed - 260;
            for (int i = 0; i < 3; i++) {
                // Rings are a third of a 2400 ms cycle apart; at rt = 1200 the phases are 0.5,
                // 0.83 and 0.17. Each ring grows outward from 40 dp, fades as its phase nears 1,
                // then wraps back to the inside.
                float phase = ((rt / 2400f) + i / 3f) % 1f;
                float radius = 40 * dp + phase * Math.min(w, h) * 0.42f;
                int alpha = (int) ((1f - phase) * 86.7f * z);
                ringPaint.setAlpha(Math.max(0, alpha));
                canvas.drawCircle(cx, cy, radius, ringPaint);
            }
        }

        // logo 与光晕
        if (logo != null) {
            float bloom = 1f + (float) Math.sin(elapsed / 540f) * 0.022f;
            // Logo size pulses by ±2.2% and grows from 94% to full size as z goes from 0 to 1.
            float half = logoHalf * bloom * (0.94f + 0.06f * z);
            // 光晕呼吸
            haloPaint.setAlpha((int) (158.1f * z *
                    (0.80f + 0.2f * (float) Math.sin(elapsed / 660f))));
            canvas.drawCircle(cx, cy, Math.max(92 * dp, logoHalf * 2f), haloPaint);
            // logo 淡入
            float a = Math.min(1f, t * 1.3f);
            logoPaint.setAlpha((int) (255 * a));
            RectF dst = new RectF(cx - half, cy - half, cx + half, cy + half);
            canvas.drawBitmap(logo, null, dst, logoPaint);
        }

        // 标题与副标题：晚一拍现
        float tt = Math.max(0f, (t - 0.30f) / 0.70f);
        int ta = (int) (255 * tt);
        titlePaint.setAlpha(ta);
        subPaint.setAlpha(ta);
        canvas.drawText("OKNC", cx, cy + logoHalf + 40 * dp, titlePaint);
        canvas.drawText("生态APP · 内置钱包", cx, cy + logoHalf + 58 * dp, subPaint);

        // 进度条：金色细线走完
        if (barRect.width() > 1) {
            float bh = barRect.height() / 2f;
            canvas.drawRoundRect(barRect, bh, bh, barBgPaint);
            float pf = Math.min(1f, elapsed / 2200f);
            barPaint.setAlpha(216);
            RectF fill = new RectF(barRect.left, barRect.top,
                    barRect.left + barRect.width() * pf, barRect.bottom);
            canvas.drawRoundRect(fill, bh, bh, barPaint);
        }

        // 退场判定
        if (!fading && elapsed >= ENTER_MS && elapsed >= MIN_SHOW && (ready || elapsed >= MAX_SHOW)) {
            fading = true; fadeAt = now;
        }
        if (fading) {
            float ft = (now - fadeAt) / (float) FADE_MS;
            // Fades the whole view, not just this drawing, from opaque to transparent over
            // FADE_MS.
            setAlpha(1f - Math.min(1f, ft));
            if (ft >= 1f && !notified) {
                notified = true;
                final OnDone d = done;
                // The notified flag limits the callback to one delivery; posting runs it outside
                // the draw pass, and any exception it throws is swallowed.
                post(new Runnable() { public void run() { if (d != null) try { d.onSplashDone(); } catch (Throwable ignored) {} } });
            } else {
                postInvalidateOnAnimation();
            }
            return;
        }
        postInvalidateOnAnimation();
    }
}
