package app.editor.shape.tool;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 경량 터치 핸들러 — ACTION_DOWN / ACTION_MOVE / ACTION_UP / ACTION_CANCEL
 * 을 직접 다룹니다.
 *
 * <ul>
 *   <li>{@code onDown(event)} — 터치 다운 시 발화.
 *   <li>{@code onMove(event, Δx, Δy)} — 수평/수직 슬롭을 넘을 때만 발화.
 *   <li>{@code onLongPressTick} — 이동 없이 800ms 동안 누르고 있으면
 *       {@link View#post(Runnable)}을 통해 한 번 발화.
 *   <li>{@code onLongPress} — 이동이나 롱프레스 없이 손을 뗄 때(탭) 발화.
 * </ul>
 */
public class TouchHandler {

    // =========================================================================================
    // 콜백 규약
    // =========================================================================================
    public interface TouchListener {
        /** 터치 다운 순간 발화. */
        void onDown(MotionEvent event);

        /**
         * 수평/수직 슬롭을 넘을 때만 발화.
         * @param deltaX (current.x − origin.x)의 절대값
         * @param deltaY (current.y − origin.y)의 절대값
         */
        void onMove(MotionEvent event, float deltaX, float deltaY);

        /** 이동 없이 800ms 동안 누르고 있으면 한 번 발화.
         *  CountDownTimer 가 끝난 뒤 {@code View.post(Runnable)}을 거쳐 실행됩니다. */
        void onLongPressTick();

        /** 롱프레스와 이동 없이 손을 뗐을 때(탭) 발화. */
        void onLongPress();
    }

    // =========================================================================================
    // 필드
    // =========================================================================================
    public View view;                // UI 동기화를 위한 Post 용 View
    public TouchListener listener;
    public CountDownTimer longPressTimer = null;
    public boolean longPressFired = false;

    /**
     * Position of the last ACTION_DOWN. Every move delta is measured from here, not from the
     * previous move, so small moves add up until they pass the slop.
     */
    public float downX, downY;
    public boolean moved = false;
    public int touchSlop;

    // =========================================================================================
    // 생성자
    // =========================================================================================
    public TouchHandler(View view, TouchListener listener) {
        this.view = view;
        this.listener = listener;
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        // The slop is in pixels scaled for screen density. The check uses a strict >, so a drift
        // of exactly touchSlop pixels does not count as a move.
        touchSlop = vc.getScaledTouchSlop();
    }

    // =========================================================================================
    // 터치 이벤트 처리
    // =========================================================================================
    public boolean onTouch(MotionEvent event) {
        // This switches on getAction(), not getActionMasked(), so secondary-pointer events carry
        // index bits, match no case and fall through to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = event.getX();
                downY = event.getY();
                startLongPress();
                if (listener != null) listener.onDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Absolute values drop the direction. Listeners get only the distance along each
                // axis from the down point.
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                // 오직 임계값(슬롭)을 넘을 때만 취소 및 발화합니다.
                if (dx > touchSlop || dy > touchSlop) {
                    cancelLongPress();
                    // The flag stays set until UP, CANCEL or the next DOWN, so a finger that
                    // returns inside the slop still cannot produce a tap.
                    moved = true;
                    if (listener != null) listener.onMove(event, dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // cancelLongPress()가 플래그를 초기화하므로 먼저 읽어 둡니다.
                boolean longPressed = longPressFired;
                cancelLongPress();
                if (!longPressed && !moved) {
                    // [소비 규약] 롱프레스가 발화되지 않고, 움직임이 없다면 단일 탭(Tap)으로 간주합니다.
                    if (listener != null) listener.onLongPress();
                }
                cancelLongPress();
                moved = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without onLongPress, even when nothing moved.
                cancelLongPress();
                moved = false;
                return true;
            default:
                return true;
        }
    }

    public final void cancelLongPress() {
        longPressFired = false;
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    public final void startLongPress() {
        // 롱프레스가 이미 발화된 상태라면 다시 시작하지 않습니다.
        if (longPressFired) return;
        cancelLongPress();
        
        // The long press fires after 800 ms in total. onTick is empty, so the 100 ms interval has
        // no visible effect.
        longPressTimer = new CountDownTimer(800, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The flag is set before the post, so an UP handled before the posted callback
                // runs still sees it and skips the tap.
                longPressFired = true;
                // 콜백은 뷰의 메시지 큐를 거쳐 UI 스레드에서 실행됩니다.
                view.post(() -> {
                    if (listener != null) listener.onLongPressTick();
                });
            }
        }.start();
    }
}
