/*
 * Holds enums for bound side, scroll direction and page-opening side. ScrollDirection converts
 * between its constants and numeric codes in both directions. getScrollCode maps UP_TO_DOWN,
 * DOWN_TO_UP, LEFT_TO_RIGHT and RIGHT_TO_LEFT to 1 through 4, and get maps those codes back. Code
 * 0 is resolved to a horizontal direction from a given bound side.
 */
package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>共通定数クラス</b>.
 */
public class Const {
    /**
     * <b>境界方向用Enum</b></p>
     */
    public enum BoundDirection {
        /** 左 */
        LEFT,
        /** 右 */
        RIGHT;
    }

    /**
     * <b>スクロール方向用Enum</b></p>
     */
    public enum ScrollDirection {
        /** 上→下 */
        UP_TO_DOWN,
        /** 下→上 */
        DOWN_TO_UP,
        /** 左→右 */
        LEFT_TO_RIGHT,
        /** 右→左 */
        RIGHT_TO_LEFT;

        /**
         * スクロール方向のBINファイル格納定数を取得.
         * @param direction スクロール方向
         * @return bin定数
         */
        public static byte getScrollCode(ScrollDirection direction) {
            int code;
            // Switching on a null direction throws NullPointerException; the default branch cannot
            // be reached by any of the four constants.
            switch(direction) {
            case UP_TO_DOWN:
                code = 1;
                break;
            case DOWN_TO_UP:
                code = 2;
                break;
            case LEFT_TO_RIGHT:
                code = 3;
                break;
            case RIGHT_TO_LEFT:
                code = 4;
                break;
            default:
                code = -1;
                break;
            }
            // The narrowing cast leaves 1 to 4 unchanged, and -1 stays -1 as a byte.
            return (byte)code;
        }

        /**
         * データから方向を取得.
         * @param direction 方向
         * @param boundDirection 方向が0のときに使う境界方向
         * @return 方向
         */
        public static ScrollDirection get(int direction, BoundDirection boundDirection) {
            ScrollDirection scrollDirection = null;
            switch(direction) {
            // For code 0 the bound side decides: LEFT gives LEFT_TO_RIGHT, RIGHT gives
            // RIGHT_TO_LEFT, and a null bound leaves the result null.
            case 0:
                if (boundDirection == BoundDirection.LEFT) {
                    scrollDirection = LEFT_TO_RIGHT;
                } else if (boundDirection == BoundDirection.RIGHT) {
                    scrollDirection = RIGHT_TO_LEFT;
                }
                break;
            case 1:
                scrollDirection = UP_TO_DOWN;
                break;
            case 2:
                scrollDirection = DOWN_TO_UP;
                break;
            case 3:
                scrollDirection = LEFT_TO_RIGHT;
                break;
            case 4:
                scrollDirection = RIGHT_TO_LEFT;
                break;
            // Any code outside 0 to 4 returns null, so callers have to handle a null result.
            default:
                break;
            }

            return scrollDirection;
        }
    }

    /**
     * <b>ページ開き方Enum</b></p>
     */
    public enum StartPagePosition {
        /** 左 */
        LEFT,
        /** 右 */
        RIGHT;
    }
}
