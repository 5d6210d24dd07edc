package app.dialog;

/**
 * The third kind of dialog that an ItemListDialog can answer, found by type 7.
 */
public class OtherDialog extends BaseDialog {
    @Override
    public int getType() {
        return 7;
    }
}
