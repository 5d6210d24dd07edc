package app.ui.sheet.dialog;

/**
 * Marker type. Every use casts it to BottomMenuDialog, so any other implementation fails at those
 * casts.
 */
public interface SheetCallback {
}
