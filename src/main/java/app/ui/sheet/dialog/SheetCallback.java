package app.ui.sheet.dialog;

/**
 * Hears the sheet's actions: 0 after setup, 1 on dismiss, 2 anchored, 3 expanded.
 */
public interface SheetCallback {
    void handleMenuAction(BottomSheetDialog dialog, int action);
}
