package app.ui.sheet;

/**
 * Supplies the first item position and the raw screen coordinates of a click.
 */
public interface ClickPositionSource {
    int getFirsItemPosition();

    int getClickRawX();

    int getClickRawY();
}
