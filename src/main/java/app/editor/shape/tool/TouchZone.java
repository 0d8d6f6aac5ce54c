package app.editor.shape.tool;

/**
 * 터치 영역.
 *
 * <pre>
 *
 *  LEFT_TOP    ━━━━━━  TOP   ━━━━━━  RIGHT_TOP
 *  LEFT       ┃                     ┃   RIGHT
 *  LEFT_BOTTOM ━━━━━━ BOTTOM ━━━━━━  RIGHT_BOTTOM
 *             OUTSIDE          INSIDE
 *
 * </pre>
 */
public enum TouchZone {
    /**
     * Four edges, then four corners. OUTSIDE and INSIDE are the non-edge results.
     */
    LEFT, TOP, RIGHT, BOTTOM,
    LEFT_TOP, RIGHT_TOP,
    LEFT_BOTTOM, RIGHT_BOTTOM,
    /** 영역 외부. */
    OUTSIDE,
    /** 영역 내부 (엣지가 아닌 곳). */
    INSIDE,
}
