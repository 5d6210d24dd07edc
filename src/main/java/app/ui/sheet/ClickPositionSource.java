/*
 * Supplies a first item position and a click's raw screen coordinates.
 */
package app.ui.sheet;

public interface ClickPositionSource {
    int getFirstItemPosition();

    int getClickRawX();

    int getClickRawY();
}
